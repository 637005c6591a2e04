/*
 * Holds one draft row's child views, looked up once by id when the holder is built so each bind
 * can set them directly. The adapter casts card's layout params to RelativeLayout.LayoutParams and
 * rewrites margins, width and height of card and rootLayout on every bind.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class DraftListHolder extends DraftBoxBaseHolder {

    public SimpleDraweeView thumbnail;
    public TextView description;
    public TextView timeText;
    public RelativeLayout card;
    public ImageView deleteIcon;
    public RelativeLayout rootLayout;

    public DraftListHolder(View v) {
        super(v);
        thumbnail = (SimpleDraweeView) v.findViewById(R.id.sdv_draft_cover);
        description = (TextView) v.findViewById(R.id.tv_draft_des);
        timeText = (TextView) v.findViewById(R.id.tv_draft_time);
        card = (RelativeLayout) v.findViewById(R.id.layout_draft_card);
        deleteIcon = (ImageView) v.findViewById(R.id.iv_delete_draft);
        rootLayout = (RelativeLayout) v.findViewById(R.id.layout_root);
    }
}
