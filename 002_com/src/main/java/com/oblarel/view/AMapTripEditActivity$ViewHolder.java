/*
 * Holds the child views of one amap_trip_edit_item row. The adapter stores it as the row's tag so
 * that recycled rows skip the findViewById lookups.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;
import com.facebook.drawee.view.SimpleDraweeView;

class AMapTripEditActivity$ViewHolder {
    ImageView dateIcon;
    ImageView dividerView;
    SimpleDraweeView photoView;
    TextView dateLabel;
    EllipsizingTextView titleText;
    TextView timeText;
    TextView subtitleText;
    ImageView categoryIcon;
    TextView poiNameText;
    TextView durationText;
    RelativeLayout poiLayout;
    ImageView syncIcon;
    ProgressBar syncProgress;
}
