/*
 * Holds one tip row's child views so the adapter can bind a recycled row without looking them up
 * again; owner keeps the adapter that created it.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.view.customview.FlowLayout;

class SpotTipsFragment$ShowTipsAdapter$ViewHolder {
	
	   public ImageView avatarImage;
		public FlowLayout tagsLayout;
		public TextView contentText;
		public TextView likeButton;
		public TextView nameText;
		public TextView timeText;
		final SpotTipsFragment$ShowTipsAdapter owner;
	
	    SpotTipsFragment$ShowTipsAdapter$ViewHolder(SpotTipsFragment$ShowTipsAdapter spottipsadapter) {
	        owner = spottipsadapter;
		}
}
