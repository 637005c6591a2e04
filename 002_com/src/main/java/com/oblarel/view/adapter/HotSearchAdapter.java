/*
 * Lists search history strings for an AdapterView, one row per string, and forwards taps to a
 * CleanCallback. Only the first row shows the history heading and the clear-history area. Tapping
 * a row's label passes that row's string to onSearch, and tapping the clear area calls
 * clearHistory. The callback is read at click time, so setCallback has to run before rows are
 * tapped.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so the count and rows follow this list's current contents the next time
     * the view asks for them.
     */
    private List<String> historyList;
    private CleanCallback callback;

    public HotSearchAdapter(Context context, List<String> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard view recycling: a row is inflated and its child views cached in a tag holder
        // only when no convertView is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_lable_name);
            holder.cleanContainer = (RelativeLayout) convertView.findViewById(R.id.tv_clean_history_container);
            holder.historyText = (TextView) convertView.findViewById(R.id.tv_history_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(historyList.get(position));
        // Visibility is set in both branches because a recycled row that was once position 0 would
        // otherwise keep showing the clear area.
        if (position == 0) {
            holder.cleanContainer.setVisibility(View.VISIBLE);
        } else {
            holder.cleanContainer.setVisibility(View.GONE);
        }

        if (position == 0) {
            holder.historyText.setVisibility(View.VISIBLE);
        } else {
            holder.historyText.setVisibility(View.GONE);
        }
        // Each bind creates a listener that captures this position and replaces the listener from
        // the row's earlier use.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                callback.onSearch(historyList.get(position));
            }
        });

        holder.cleanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                callback.clearHistory();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView label, historyText;
        RelativeLayout cleanContainer;
    }

    public void setCallback(CleanCallback callback) {
        this.callback = callback;
    }

    public interface CleanCallback {
        void onSearch(String content);

        void clearHistory();
    }
}
