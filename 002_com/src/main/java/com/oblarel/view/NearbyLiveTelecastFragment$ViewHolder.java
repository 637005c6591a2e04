/*
 * Plain holder for the child views of one feed row, including the cover, avatar, text, counts,
 * footer and tag views. It has no methods, so the code that uses it fills and reads the
 * package-private fields.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;

class NearbyLiveTelecastFragment$ViewHolder {
    ImageView avatarView;
    ImageView badgeView;
    RelativeLayout bottomLayout;
    TextView commentCountView;
    ImageView coverImage;
    EllipsizingTextView contentView;
    TextView durationView;

    LinearLayout footerLayout;
    TextView likeCountView;
    RelativeLayout likeLayout;

    TextView locationView;
    TextView nameView;
    ProgressBar progressBar;
    ImageView playIcon;
    TextView shareCountView;
    TextView statusView;
    TextView timeView;
    LinearLayout actionLayout;
    ImageView thumbnail;
    LinearLayout tagLayout;
    /**
     * These are three arrays for tag slots. Nothing here sizes or fills them, so they stay null
     * until assigned.
     */
    RelativeLayout[] tagLayouts;
    ImageView[] tagIcons;
    TextView[] tagViews;
    View divider;
}
