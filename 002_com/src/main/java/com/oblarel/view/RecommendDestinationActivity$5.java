package com.oblarel.view;

import android.view.View;

import com.oblarel.utility.Utility;

/**
 * Share button; passes the stored host activity to Utility.share.
 */
class RecommendDestinationActivity$5 implements View.OnClickListener {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$5(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Utility.share(this.activity.hostActivity);
	}
}
