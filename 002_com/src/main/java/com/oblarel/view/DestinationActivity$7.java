package com.oblarel.view;

import android.content.Intent;
import android.view.View;

class DestinationActivity$7 implements View.OnClickListener {
	final DestinationActivity activity;

	DestinationActivity$7(final DestinationActivity activity) {		
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Same as the keyboard path, but without SINGLE_TOP or an analytics event. Empty text only
		// closes the overlay.
		this.activity.hideSearch();
		final String key = this.activity.searchInput.getText().toString();
		if (!key.isEmpty()) {
			final Intent intent = new Intent();
			intent.setClass(this.activity.hostActivity,
					SearchSpotActivity.class);
			intent.putExtra("KEY", key);
			this.activity.startActivity(intent);
		}

	}
}
