/*
 * Opens LikeActivity for the user shown on the profile, then records a usermain/userlikelist event
 * through TCAgent.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$25 implements View.OnClickListener {
	final AMapUserInfoActivity activity;

	AMapUserInfoActivity$25(AMapUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity.mapActivity,
				LikeActivity.class);
		// The activity's mode is reduced to 0 or 1: 0 stays 0 and any other value is sent as 1.
		if (activity.mode == 0)
			intent.putExtra("mode", 0);
		else
			intent.putExtra("mode", 1);
		intent.putExtra("userId", activity.userId);
		activity.startActivity(intent);
		// The event is logged after startActivity has been called.
		TCAgent.onEvent(activity, activity.getString(R.string.tcevent_usermain),
				activity.getString(R.string.tcevent_userlikelist));
	}
}
