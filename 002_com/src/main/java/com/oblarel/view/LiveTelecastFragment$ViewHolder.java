package com.oblarel.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;

/**
 * Holder for one feed row's views, with no behaviour of its own. Nothing here checks that the
 * three comment arrays have equal lengths; whoever fills them must size them alike.
 */
class LiveTelecastFragment$ViewHolder {
   TextView nameText;
   TextView timeText;
   EllipsizingTextView contentText;
   TextView locationText;
   ImageView avatarImage;
   TextView tripNameText;
   RelativeLayout photoLayout;
   ImageView photoImage;
   ImageView followImage;
   TextView recommendText;
   TextView commentText;
   ProgressBar photoProgress;
   TextView commentCountText;
   RelativeLayout commentsLayout;
   LinearLayout commentListLayout;
   RelativeLayout[] commentItemLayouts;
   TextView[] commentTexts;
   ImageView[] commentAvatarImages;
   TextView moreCommentsText;
   View dividerView;
   ImageView recommendImage;
   ImageView commentImage;
   LinearLayout recommendLayout;
   LinearLayout commentButtonLayout;
}
