/*
 * Turns a flat list of liked tracks into rows of three square thumbnails for the fragment's list
 * view. getCount sizes the list from the track count. getView inflates or recycles a row, then
 * maps each of its three slots to the absolute track index row*3+slot through getTrack. The
 * thumbnail height and the row's bottom padding are measured once on the first inflated row and
 * reused for every row after it. Each slot's view is tagged with its track index, which the
 * fragment's shared click listener reads to open the gallery at that photo.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.utility.Logger;
import com.facebook.drawee.view.SimpleDraweeView;

public class LikePhotosListFragment$LikeAdapter extends BaseAdapter {

    final LikePhotosListFragment fragment;
    public NetLikesPhotos netLikesPhotos;
    private int itemHeight;
    private LikePhotosListFragment$LikeAdapter$Holder holder;
    private int paddingBottom;
    private Bitmap placeholderBitmap;

    public LikePhotosListFragment$LikeAdapter(LikePhotosListFragment fragment) {
        this.fragment = fragment;
        this.itemHeight = 0;
        this.placeholderBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.bg_placeholder_square);
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last row still counts, e.g. 7 tracks give ceil(7/3) = 3 rows;
        // before any data is set the list has no rows.
        return this.netLikesPhotos != null?(int)Math.ceil((double)((float)this.netLikesPhotos.netTracks.size() / 3.0F)):0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Only new rows look up the three slots, wire their clicks and fix their size;
            // recycled rows skip this and take the holder from their tag.
            convertView = LayoutInflater.from(this.fragment.activity).inflate(R.layout.item_gallery, null);
            this.holder = new LikePhotosListFragment$LikeAdapter$Holder(this);
            this.holder.photoViews = new SimpleDraweeView[3];
            this.holder.photoViews[0] = (SimpleDraweeView)convertView.findViewById(R.id.item_photo1_iv);
            this.holder.photoViews[1] = (SimpleDraweeView)convertView.findViewById(R.id.item_photo2_iv);
            this.holder.photoViews[2] = (SimpleDraweeView)convertView.findViewById(R.id.item_photo3_iv);

            int i;
            for(i = 0; i < this.holder.photoViews.length; ++i) {
                this.holder.photoViews[i].setOnClickListener(this.fragment.itemClickListener);
            }

            LinearLayout.LayoutParams layoutParams;
            // The height is the screen width minus the row's side padding and twice the middle
            // slot's left margin, split three ways. For example 1080 px, 12 px padding on each
            // side and a 6 px margin give (1080 - 24 - 12) / 3 = 348 px.
            if(this.itemHeight == 0) {
                layoutParams = (LinearLayout.LayoutParams)this.holder.photoViews[1].getLayoutParams();
                int margin = layoutParams.leftMargin * 2;
                Logger.d("debug", "margin = " + margin);
                this.itemHeight = this.fragment.screenWidth - convertView.getPaddingLeft() - convertView.getPaddingRight() - margin;
                this.itemHeight /= 3;
            }

            for(i = 0; i < 3; ++i) {
                this.holder.photoViews[i].getLayoutParams().height = this.itemHeight;
            }

            // Stores the layout's own bottom padding before any setPadding call below changes it,
            // since a recycled row would report the changed value.
            if(this.paddingBottom == 0) {
                this.paddingBottom = convertView.getPaddingBottom();
            }

            convertView.setTag(this.holder);
        } else {
            this.holder = (LikePhotosListFragment$LikeAdapter$Holder)convertView.getTag();
        }

        int validCount;
        if(position == 0) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingRight(), convertView.getPaddingRight(), this.paddingBottom);
            validCount = 3;
        } else if(position == this.getCount() - 1 && !this.fragment.listView.pullLoadEnable) {
            validCount = this.netLikesPhotos.netTracks.size() % 3;
            validCount = validCount == 0?3:validCount;
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingLeft());
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), this.paddingBottom);
            validCount = 3;
        }

        for(int index = 0; index < 3; ++index) {
            // The tag is the absolute track index, e.g. row 2, slot 1 gives 7, which
            // ItemClickListener uses as the gallery start position.
            this.holder.photoViews[index].setTag(Integer.valueOf(position * 3 + index));
            if(index < validCount) {
                NetTrack track = this.getTrack(position, index);
                // Slots past the end of the list get null from getTrack and are made INVISIBLE
                // rather than GONE, so each slot keeps its space in the row.
                if(track != null) {
                    String url = track.photoSmall;
                    if(url != null && !url.isEmpty()) {
                        FrescoManager.load(url)
                                .placeholder(R.drawable.bg_placeholder_square)
                                .resize(this.holder.photoViews[index].getLayoutParams().width, this.holder.photoViews[index].getLayoutParams().height)
                                .into(this.holder.photoViews[index]);
                    }

                    this.holder.photoViews[index].setVisibility(View.VISIBLE);
                } else {
                    this.holder.photoViews[index].setVisibility(View.INVISIBLE);
                }
            } else {
                this.holder.photoViews[index].setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Returns null for any index past the end: with 7 tracks, row 2 slot 1 maps to 7, beyond the
     * last index 6. netLikesPhotos must be set before this is called.
     */
    public NetTrack getTrack(int position, int index) {
        int targetPosition = position * 3 + index;
        return targetPosition > this.netLikesPhotos.netTracks.size() - 1?null:this.netLikesPhotos.netTracks.get(targetPosition);
    }
}
