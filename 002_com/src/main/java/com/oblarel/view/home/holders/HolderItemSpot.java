/*
 * Looks up the cover, the user name, the description and the user avatar of one spot entry once,
 * for the spots adapter to fill on each bind.
 */
package com.oblarel.view.home.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

public class HolderItemSpot extends RecyclerView.ViewHolder {
    public SimpleDraweeView cover;
    public TextView userName;
    public TextView description;
    public CircleGifDraweeView userAvatar;
    public HolderItemSpot(View itemView) {
        super(itemView);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.home_spots_cover);
        userName = (TextView) itemView.findViewById(R.id.home_spots_user_name);
        description = (TextView) itemView.findViewById(R.id.home_spots_description);
        userAvatar = (CircleGifDraweeView) itemView.findViewById(R.id.home_spots_user_img);
    }
}
