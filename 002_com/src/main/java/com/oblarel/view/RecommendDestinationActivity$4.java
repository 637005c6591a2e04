package com.oblarel.view;

import android.view.View;

/**
 * Back button: closes the screen with the exit animation, then may offer quick registration.
 */
class RecommendDestinationActivity$4 implements View.OnClickListener {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$4(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
		this.activity.overridePendingTransition(0, 2130968605);
		this.activity.showQuickRegisterDialog();
	}
}
