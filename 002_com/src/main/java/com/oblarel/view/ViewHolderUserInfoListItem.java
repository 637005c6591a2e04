/*
 * Caches the child views of one trip entry in a RecyclerView list so an adapter can bind them
 * without repeated lookups. These are the cover image, name, date, day count, view, like and
 * comment counts, waypoints, two text lines, and the not-synced, lock and hot markers.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewHolderUserInfoListItem extends RecyclerView.ViewHolder {
    public View contentLayout;
    public SimpleDraweeView coverImage;
    public ImageView bgImage;
    public ImageView leftShadeImage;
    public ImageView hotImage;
    public TextView nameText;
    public TextView dateText;
    public TextView daysText;
    public TextView viewCountText;
    public TextView likeText;
    public TextView commentText;
    public TextView waypointsText;
    public TextView line1Text;
    public TextView line2Text;
    public ImageView notSyncImage;
    public ImageView lockImage;

    /**
     * Each lookup runs once per holder. An id missing from the layout leaves its field null, and a
     * view of another type makes its cast throw ClassCastException. contentLayout is kept as a
     * plain View, so any view type is accepted there.
     */
    public ViewHolderUserInfoListItem(View parent) {
        super(parent);
        contentLayout = parent.findViewById(R.id.content_layout);
        coverImage = (SimpleDraweeView) parent.findViewById(R.id.ivCover);
        bgImage = (ImageView) parent.findViewById(R.id.ivBg);
        leftShadeImage = (ImageView) parent.findViewById(R.id.ivLeftShade);
        hotImage = (ImageView) parent.findViewById(R.id.iv_hot);
        nameText = (TextView) parent.findViewById(R.id.tvName);
        dateText = (TextView) parent.findViewById(R.id.tvDate);
        daysText = (TextView) parent.findViewById(R.id.tvDays);
        viewCountText = (TextView) parent.findViewById(R.id.tv_view_count);
        likeText = (TextView) parent.findViewById(R.id.tv_like);
        commentText = (TextView) parent.findViewById(R.id.tv_comment);
        waypointsText = (TextView) parent.findViewById(R.id.tv_waypoints);
        line1Text = (TextView) parent.findViewById(R.id.tv_line1);
        line2Text = (TextView) parent.findViewById(R.id.tv_line2);
        notSyncImage = (ImageView) parent.findViewById(R.id.iv_not_sync);
        lockImage = (ImageView) parent.findViewById(R.id.iv_lock);
    }
}
