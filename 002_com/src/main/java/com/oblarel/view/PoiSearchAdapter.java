/*
 * Renders one row per POI search result and reports row taps to the controller. PoiUi passes the
 * result list in through setData, which redraws the list. getView reuses a recycled row when one
 * is given and fills the category icon, name, address and check mark from the NetPoi at that
 * position.
 */
package com.oblarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.view.display.ViewHolder;

import java.util.List;

/**
 * Adapter for poi search results
 */
public class PoiSearchAdapter extends BaseAdapter {
    private List<NetPoi> searchPois;
    private Context context;
    private IPoiUiController controller;

    public PoiSearchAdapter(Context context, IPoiUiController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * Keeps the caller's list itself, not a copy, so items appended to that list later show up on
     * the next notifyDataSetChanged without calling this again.
     */
    public void setData(List<NetPoi> pois) {
        searchPois = pois;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be drawn before any search has returned.
        return searchPois == null ? 0 : searchPois.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.poi_list_item, parent, false);
        }
        final ImageView categoryLogo = ViewHolder.get(convertView, R.id.poi_category);
        ImageView itemChecked = ViewHolder.get(convertView, R.id.poi_item_check);
        TextView poiName = ViewHolder.get(convertView, R.id.poi_name);
        TextView poiAddr = ViewHolder.get(convertView, R.id.poi_address);
        final NetPoi netPoi = searchPois.get(position);
        // A category with no icon in the map falls back to the icon stored under key 1000.
        if (Category.getChoosePoiIcons().get(netPoi.category) == null) {
            categoryLogo.setImageResource(
                    Category.getChoosePoiIcons().get(1000));
        } else {
            categoryLogo.setImageResource(
                    Category.getChoosePoiIcons().get(netPoi.category));
        }
        poiName.setText(netPoi.name);
        poiAddr.setText(netPoi.address);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the item is
        // checked.
        itemChecked.setVisibility(netPoi.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // The listener is set on every bind because a recycled row would otherwise report the
        // NetPoi it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCheckSearchPoi(netPoi);
            }
        });
        return convertView;
    }
}
