/*
 * Fills a four-column grid of icon buttons from NetSpotTools items, drawing divider lines between
 * cells. Each icon's drawable and enabled state come from the item's type code and whether its url
 * is empty. A cell hides its right divider in the last column and its bottom divider in the last
 * row, except that a single row keeps it. The click listener given to the constructor is shared by
 * all icons and finds the item in the icon's tag.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.net.bean.NetSpotTools;

import java.util.List;

public class DestinationPlaceTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NetSpotTools> items;
    /**
     * Must match the column count of the grid this adapter feeds; the row count below also divides
     * by 4.
     */
    public final int columns = 4;

    public DestinationPlaceTypeAdapter(Context context, View.OnClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list and redraws; until this is called the count is 0.
     */
    public void setItem(List<NetSpotTools> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs setItem to have been called; while items is null, getCount reports 0, so no
        // position is requested.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poi_title, parent,
                    false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivPoiToolBg);
            holder.rightLine = convertView.findViewById(R.id.ivRightLine);
            holder.bottomLine = convertView.findViewById(R.id.ivBottomLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NetSpotTools item = (NetSpotTools) getItem(position);
        // Example: positions 3 and 7 give (3+1)%4 == 0 and (7+1)%4 == 0, so the fourth cell of
        // each row loses its right line.
        if ((position + 1) % columns == 0) {
            holder.rightLine.setVisibility(View.GONE);
        } else {
            holder.rightLine.setVisibility(View.VISIBLE);
        }
        // Example: 6 items give ceil(1.5) = 2 rows. Positions 4 and 5 fall in row 4/4+1 = 2, the
        // last, so their bottom line is hidden, while positions 0 to 3 keep it.
        int rows = (int) Math.ceil(getCount() / 4.0);
        // With a single row the bottom line stays visible even though that row is the last.
        if (rows == 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            int currentRow = position / columns + 1;
            if (currentRow == rows) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }

        holder.iconView.setBackgroundResource(getTypeBackground(item.type,item.url));
        // Types 7, 4, 1 and 5 with an empty url are disabled, the same cases that get the press
        // drawables in getTypeBackground. item.type must not be null because equals is called on
        // it.
        if (item.type.equals("7") && TextUtils.isEmpty(item.url) || item.type.equals("4") && TextUtils.isEmpty(item.url) ||
                item.type.equals("1") && TextUtils.isEmpty(item.url) || item.type.equals("5") && TextUtils.isEmpty(item.url)) {
            holder.iconView.setEnabled(false);
        } else {
            holder.iconView.setEnabled(true);
        }
        if (clickListener != null) {
            // The tag carries the item so the shared listener knows which tool was tapped.
            holder.iconView.setTag(item);
            holder.iconView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    private int getTypeBackground(String type, String url) {
        // Type 7 with a url falls through to the default drawable, and types 2, 3 and 6 ignore the
        // url.
        if (type.equals("7") && TextUtils.isEmpty(url)) {
            return R.drawable.btn_can_not_miss_press;
        } else if (type.equals("2")) {
            return R.drawable.btn_destination_place;
        } else if (type.equals("4")) {
            return TextUtils.isEmpty(url) ? R.drawable.btn_theme_press : R.drawable.btn_spot_theme;
        } else if (type.equals("3")) {
            return R.drawable.btn_best_trip;
        } else if (type.equals("1")) {
            return TextUtils.isEmpty(url) ? R.drawable.btn_overview_press : R.drawable.btn_spot_overview;
        } else if (type.equals("5")) {
            return TextUtils.isEmpty(url) ? R.drawable.btn_spot_sale_press : R.drawable.btn_spot_sale;
        } else if (type.equals("6")) {
            return R.drawable.btn_spot_route_maps;
        } else {
            return R.drawable.btn_can_not_miss;
        }
    }

    class ViewHolder {
        public ImageView iconView;
        public View rightLine;
        public View bottomLine;
    }

    private View.OnClickListener clickListener;
}
