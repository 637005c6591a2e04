/*
 * Holds references to widgets, such as text, image, progress, layout and button views, in
 * package-visible fields with no logic of its own, so whatever code assigns and reads them decides
 * their use.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;

class LiveTelecastFragment$ViewHolder {
   TextView timeText;
   TextView commentCountText;
   EllipsizingTextView contentText;
   TextView titleText;
   ImageView thumbImage;
   TextView likeCountText;
   RelativeLayout coverLayout;
   ImageView coverImage;
   ImageView followButton;
   TextView viewCountText;
   TextView durationText;
   ProgressBar progressBar;
   TextView statusText;
   RelativeLayout actionLayout;
   LinearLayout infoLayout;
   /**
    * These three arrays are never created or sized here, so each stays null until assigned.
    */
   RelativeLayout[] imageLayouts;
   TextView[] imageTexts;
   ImageView[] imageViews;
   TextView footerText;
   View divider;
   ImageView avatarImage;
   ImageView shareButton;
   LinearLayout leftPanel;
   LinearLayout rightPanel;
}
