package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class DestinationActivity$5 implements View.OnClickListener {
	final DestinationActivity activity;

	DestinationActivity$5(final DestinationActivity activity) {		
		this.activity = activity;
	}

	/**
	 * Opens the top destinations screen with the same slide transition as row clicks. The parent
	 * must exist for the transition, and the category event is recorded afterwards.
	 */
	public void onClick(final View v) {
		final Intent intent = new Intent();
		intent.setClass(this.activity.hostActivity,
				HotTripFragment.class);

		this.activity.startActivity(intent);
		this.activity.getParent().overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);

		TCAgent.onEvent(this.activity.hostActivity,
				this.activity.getString(R.string.index_category),
				this.activity.getString(R.string.top_destination));
	}
}
