/*
 * Shows a list of strings in a title-less custom Dialog with an optional title and a cancel button
 * that dismisses it. The constructor builds the whole view and an adapter holding a copy of the
 * given values; the add, remove and indexOf methods then edit that copy and refresh the list. Row
 * clicks go to the listener passed to setOnItemClick, and show and dismiss act only when the
 * dialog's showing state calls for it.
 */
package com.oblarel.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopDialog {
    private Dialog dialog;
    private ListView listView;
    private Context context;
    private PopDialogNewAdapter adapter;

    /**
     * Same as the four-argument constructor with canCancelable set to true.
     */
    public PopDialog(Context context, String title, String[] values) {
        this(context, title, values, true);
    }

    public PopDialog(Context context, String title, String[] values, boolean canCancelable) {
        this.context = context;
        dialog = new Dialog(context, R.style.customerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; the dialog takes it as its content view below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pop_dialog_new, null);
        TextView titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        TextView cancelView = (TextView) itemView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // dismiss does not run the OnCancelListener given to setCancelListener, only the
                // dismiss listener.
                dialog.dismiss();
            }
        });
        listView = (ListView) itemView.findViewById(R.id.lvItem);
        // list width: screen width minus four 16dp margins
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // For example, if dpToPx gives 48px for 16dp, a 1080px-wide screen yields 1080 - 192 =
        // 888px.
        int width = wm.getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(this.context, 16) * 4;
        Logger.debug("popDialog", "width = " + width);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.width = width;
        listView.setLayoutParams(lp);
        // set title
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        dialog.setContentView(itemView);
        // The adapter copies the values, so later edits never touch the caller's array; a null
        // array throws NullPointerException here.
        adapter = new PopDialogNewAdapter(values);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void show(){
        // Calling show on a dialog that is already visible does nothing.
        if (!dialog.isShowing()) {
            VdsAgent.showDialog(dialog);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void dismiss(){
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void removeItem(int index) {
        // Indexes at or beyond the current item count are ignored.
        if (index < adapter.getCount()) {
            adapter.items.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /** Removes the first item with this text, if there is one. */
    public void removeItem(String item) {
        if (adapter.items.remove(item)) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addItem(String item) {
        // Appends at the end; duplicate texts are allowed.
        adapter.items.add(item);
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public int indexOf(String objects) {
        // The loop does not stop at a match, so the last matching index is returned, or -1 if
        // none; with items a, b, a, indexOf("a") is 2.
        int index = -1;
        for(int i=0,n=adapter.items.size(); i<n; ++i) {
            if (adapter.items.get(i).equals(objects)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The adapter's getItem always returns null, so a listener should use the position, or the
     * clicked row's tag, which getView sets to the item's text.
     */
    public void setOnItemClick(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Holds a mutable copy of the strings, which the outer class edits directly through items
     * before calling notifyDataSetChanged.
     */
    private class PopDialogNewAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();

        public PopDialogNewAdapter(String[] values) {
            items.addAll(Arrays.asList(values));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.first_item_pop_dialog_new, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvItem);
            String object = items.get(position);
            // The row's tag holds its text so click listeners can read it from the clicked view.
            convertView.setTag(object);
            textView.setText(object);
            return convertView;
        }
    }
}
