/*
 * Looks up the views of one hunter card once: avatar, name, profession, comment, follow label,
 * container and two border views. An adapter can then fill them on each bind.
 */
package com.oblarel.view.home.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.CircleGifDraweeView;

public class HolderItemHunter extends RecyclerView.ViewHolder {
    /**
     * This field shadows the base class's itemView with the same view, and layout points to that
     * view too, so all three refer to the card's root.
     */
    public View itemView;
    public View layout;
    public CircleGifDraweeView avatar;
    public TextView name;
    public TextView profession;
    public TextView comment;
    public TextView follow;
    public RelativeLayout container;
    /**
     * Both borders are optional lookups; findViewById returns null if the inflated layout lacks
     * either id.
     */
    public View border, borderLeft;

    public HolderItemHunter(View itemView) {
        super(itemView);
        this.itemView = itemView;
        layout = itemView;
        avatar = (CircleGifDraweeView) itemView.findViewById(R.id.home_star_item_img);
        name = (TextView) itemView.findViewById(R.id.home_hunter_name);
        profession = (TextView) itemView.findViewById(R.id.profession);
        comment = (TextView) itemView.findViewById(R.id.home_hunter_comment);
        follow = (TextView) itemView.findViewById(R.id.follow);
        container = (RelativeLayout) itemView.findViewById(R.id.container);
        border = itemView.findViewById(R.id.border);
        borderLeft = itemView.findViewById(R.id.border_left);
    }

}
