/*
 * Opens TravelAchievementsActivity with a "type" extra of 1 instead of the activity's mode, and
 * then logs a usermain/stripssegui TCAgent event.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$23 implements View.OnClickListener {
	final AMapUserInfoActivity activity;

	AMapUserInfoActivity$23(AMapUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity.mapActivity,
				TravelAchievementsActivity.class);
		// No "mode" extra is added here, so the started activity gets only "type" and "userId".
		intent.putExtra("type", 1);
		intent.putExtra("userId", activity.userId);
		activity.startActivity(intent);
		TCAgent.onEvent(activity, activity.getString(R.string.tcevent_usermain),
				activity.getString(R.string.tcevent_stripssegui));
	}
}
