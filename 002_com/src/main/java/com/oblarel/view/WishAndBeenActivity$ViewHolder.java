/*
 * Caches one list row's name, bio and avatar views so a recycled row needs no fresh view lookups.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.TextView;

public class WishAndBeenActivity$ViewHolder {
	public TextView nameView;
	public TextView bioView;
	public ImageView avatarView;

	final WishAndBeenActivity activity;
	
	public WishAndBeenActivity$ViewHolder(WishAndBeenActivity activity) {
		this.activity = activity;
	}
}
