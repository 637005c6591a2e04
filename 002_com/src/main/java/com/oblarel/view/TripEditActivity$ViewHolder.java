/*
 * Caches the child views of one trip_browse_item row so the adapter looks them up once, at
 * inflation, and reuses them when the row is recycled; the adapter fills the fields directly.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;
import com.facebook.drawee.view.SimpleDraweeView;

class TripEditActivity$ViewHolder {
    ImageView dateIcon;
    ImageView dividerView;
    SimpleDraweeView photoView;
    TextView dateText;
    TextView timeText;
    TextView subtitleText;
    EllipsizingTextView nameText;
    ImageView categoryIcon;
    TextView poiNameText;
    TextView poiAddressText;
    ImageView syncIcon;
    ProgressBar syncProgress;
    RelativeLayout poiLayout;

    TripEditActivity$ViewHolder() {

    }
}
