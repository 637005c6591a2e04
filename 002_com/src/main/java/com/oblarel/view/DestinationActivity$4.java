package com.oblarel.view;

import android.view.View;

class DestinationActivity$4 implements View.OnClickListener {
	final DestinationActivity activity;

	DestinationActivity$4(final DestinationActivity activity) {		
		this.activity = activity;
	}

	/**
	 * Opens the search overlay. hideSearch undoes both steps.
	 */
	public void onClick(final View v) {
		this.activity.searchInput.setCursorVisible(true);
		this.activity.searchLayout.setVisibility(View.VISIBLE);
	}
}
