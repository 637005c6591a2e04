/*
 * Forwards any click to the activity's showTripsListener, passing tripsLayout rather than the
 * clicked view, so this view behaves like a tap on tripsLayout.
 */
package com.oblarel.view;

import android.view.View;

class AMapUserInfoActivity$19 implements View.OnClickListener {
	final AMapUserInfoActivity activity;

	AMapUserInfoActivity$19(AMapUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.showTripsListener.onClick(activity.tripsLayout);
	}
}
