/*
 * Pager adapter whose items are drawable resource ids, shown one per page as an image, with pages
 * reused through a holder stored in the view's tag.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblarel.R;

/**
 * 引导页 Adapter.
 */
public class GuideTripAdapter extends BasePagerAdapter<Integer> {
    class ViewHolder {
        ImageView icon;
    }

    /**
     * Passes null to the base constructor; the inflater and items used in getView are inherited
     * from BasePagerAdapter.
     */
    protected GuideTripAdapter() {
        super(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_guide_trip, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_guide_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each item is unboxed to an int, so every entry must be a non-null drawable resource id.
        int id = items.get(position);
        holder.icon.setImageResource(id);
        return convertView;
    }
}
