/*
 * Holds the views of one user row, finding each one by id once in the constructor so binding can
 * set the name, description, level, icon and avatar without repeated lookups.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FriendViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView aboutView;
    /**
     * A Fresco SimpleDraweeView, which is the view FrescoManager loads the avatar image into.
     */
    public SimpleDraweeView avatarView;
    public TextView levelView;
    public ImageView iconView;
    public FriendViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tvUserName);
        aboutView = (TextView) itemView.findViewById(R.id.tvUserAbout);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
        levelView = (TextView) itemView.findViewById(R.id.level_view);
        iconView = (ImageView) itemView.findViewById(R.id.v_icon);
    }
}
