package com.oblarel.view;

import android.view.View;

class DestinationActivity$8 implements View.OnClickListener {
	final DestinationActivity activity;

	DestinationActivity$8(final DestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// A tap on the overlay background closes search.
		this.activity.hideSearch();
	}
}
