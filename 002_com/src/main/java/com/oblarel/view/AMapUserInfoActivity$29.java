/*
 * Opens FriendListActivity on the fans list, with the title taken from R.string.fans, then logs a
 * usermain/fanlist TCAgent event.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$29 implements View.OnClickListener {
	final AMapUserInfoActivity activity;

	AMapUserInfoActivity$29(AMapUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity.mapActivity,
				FriendListActivity.class);
		// The activity's mode is sent as "type" (0 stays 0, anything else becomes 1), while "mode"
		// is fixed at 1, the counterpart of the 0 used for the followings list.
		if (activity.mode == 0)
			intent.putExtra("type", 0);
		else
			intent.putExtra("type", 1);
		intent.putExtra("mode", 1);
		intent.putExtra("userId", activity.userId);
		intent.putExtra("title", activity.getString(R.string.fans));
		activity.startActivity(intent);
		TCAgent.onEvent(activity, activity.getString(R.string.tcevent_usermain),
				activity.getString(R.string.tcevent_fanlist));
	}
}
