/*
 * Backs a list of PhotoPoi entries, each a poi with the photos grouped under it, newest first and
 * unique by poi name. getView binds the name, the first photo's thumbnail, the photo count and
 * category images. It restores each row's padding from values read once from the layout, and the
 * last row takes activity.lastItemPaddingRight. A row plays a shake animation when it is bound at
 * a position beyond the furthest one shown so far.
 */
package com.oblarel.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.PhotoPoi;
import com.oblarel.net.bean.NetPoi;

import java.util.ArrayList;
import java.util.Iterator;

class TripPhotoToPoiActivity$PoiAdapter extends BaseAdapter {
    private TripPhotoToPoiActivity$PoiAdapter$ViewHolder holder;
    /**
     * The four padding fields hold the layout's own padding, read from the first inflated row, so
     * recycled rows can be reset after the last row's right padding was changed.
     */
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * The highest position bound so far; -1 lets position 0 animate on first display.
     */
    public int selectedPosition = -1;
    ArrayList<PhotoPoi> pois = new ArrayList<>();
    final TripPhotoToPoiActivity activity;

    TripPhotoToPoiActivity$PoiAdapter(TripPhotoToPoiActivity activity) {
        this.activity = activity;
    }

    /** Adds the poi at the top unless a poi with the same name is already listed. */
    public void add(PhotoPoi photoPoi)
    {
        // Both the new entry and every listed entry need a non-null poi whose name is non-null,
        // because names are compared with equals.
        Iterator<PhotoPoi> iterator = this.pois.iterator();
        boolean found = false;
        while (iterator.hasNext())
        {
            PhotoPoi existing = iterator.next();
            if (photoPoi.poi.name.equals(existing.poi.name))
            {
                found = true;
                break;
            }
        }
        if (!found)
            this.pois.add(0, photoPoi);
    }

    @Override
    public int getCount()
    {
        return this.pois != null ? this.pois.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(this.activity.context).inflate(R.layout.trip_photo_to_poi_place_item, null);
            this.holder = new TripPhotoToPoiActivity$PoiAdapter$ViewHolder(this);
            this.holder.title = (TextView)view.findViewById(R.id.trip_poi_name);
            this.holder.image = (ImageView)view.findViewById(R.id.trip_photo);
            this.holder.countText = (TextView)view.findViewById(R.id.tv_count);
            this.holder.countContainer = (RelativeLayout)view.findViewById(R.id.rl_count_container);
            this.holder.categoryBackground = (ImageView)view.findViewById(R.id.trip_location_icon);
            this.holder.categoryIcon = (ImageView)view.findViewById(R.id.trip_poi_category);
            view.setTag(this.holder);
            // A zero top padding means nothing has been captured yet; the values come from the
            // freshly inflated row before any setPadding call changes them.
            if (this.paddingTop == 0)
            {
                this.paddingLeft = view.getPaddingLeft();
                this.paddingRight = view.getPaddingRight();
                this.paddingTop = view.getPaddingTop();
                this.paddingBottom = view.getPaddingBottom();
            }
        }
        else
        {
            this.holder = (TripPhotoToPoiActivity$PoiAdapter$ViewHolder)view.getTag();
        }
        // Example: a first display of rows 0, 1 and 2 shakes each row. Scrolling back to row 1
        // does not shake it, because 1 is not greater than 2.
        if (position > this.selectedPosition)
        {
            view.startAnimation(AnimationUtils.loadAnimation(this.activity.context, R.anim.trip_shake));
            this.selectedPosition = position;
        }
        PhotoPoi photoPoi = this.pois.get(position);
        if (photoPoi.poi != null)
        {
            this.holder.title.setText(photoPoi.poi.name);
            this.holder.title.setVisibility(View.VISIBLE);
        }
        else
        {
            this.holder.title.setVisibility(View.GONE);
        }
        // Count and thumbnail are shown only for a named poi with at least one photo. Otherwise
        // the bitmap is cleared, so a recycled row does not keep the previous row's image.
        if (photoPoi.images.size() > 0 && photoPoi.poi != null)
        {
            this.holder.image.setImageBitmap(photoPoi.images.get(0).thumbnail);
            this.holder.countContainer.setVisibility(View.VISIBLE);
            this.holder.countText.setText("" + photoPoi.images.size());
            this.holder.categoryIcon.setBackgroundResource(getCategoryIcon(photoPoi.poi));
        }
        else
        {
            this.holder.image.setImageBitmap(null);
            this.holder.countContainer.setVisibility(View.GONE);
        }
        // the last item gets the extra right padding of the activity
        if (position == getCount() - 1)
            view.setPadding(this.paddingLeft, this.paddingTop, this.activity.lastItemPaddingRight, this.paddingBottom);
        else
            view.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        // The background is set for every row; a row whose poi is null gets the default
        // background.
        this.holder.categoryBackground.setBackgroundResource(getCategoryBackground(photoPoi.poi));
        return view;
    }

    private int getCategoryIcon(NetPoi poi)
    {
        // The category number is looked up as an Integer key in the icon map. A null poi or an
        // unmapped category falls back to the default icon.
        return poi != null && Category.getPoiIcons().containsKey(Integer.valueOf(poi.category))
                ? Category.getPoiIcons().get(Integer.valueOf(poi.category)).intValue() : R.drawable.trip_poi_icon_default;
    }

    private int getCategoryBackground(NetPoi poi)
    {
        // Same lookup as getCategoryIcon but in the map of choose-style icons, with the default
        // background as the fallback.
        return poi != null && Category.getChoosePoiIcons().containsKey(Integer.valueOf(poi.category))
                ? Category.getChoosePoiIcons().get(Integer.valueOf(poi.category)).intValue() : R.drawable.trip_poi_background_default;
    }
}
