package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

class DestinationActivity$6 implements TextView.OnEditorActionListener {
	final DestinationActivity activity;

	DestinationActivity$6(final DestinationActivity activity) {		
		this.activity = activity;
	}

	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// Accepts the search action and unspecified actions. Empty text only closes the overlay.
		// SINGLE_TOP avoids stacking a second search screen on top of one already shown.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
			this.activity.hideSearch();
			final String key = this.activity.searchInput.getText().toString();
			if (!key.isEmpty()) {
				final Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity,
						SearchSpotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("KEY", key);
				this.activity.startActivity(intent);

				TCAgent.onEvent(this.activity.hostActivity,
						this.activity.getString(R.string.index_search_result));

			}
		}
		// Returns true for every action, so the editor's default handling never runs.
		return true;
	}
}
