package com.oblarel.view;

import android.view.View;

import com.oblarel.R;

/**
 * Runs 500 ms after a download ends. It hides the progress bar and shows the finished text.
 */
class RecommendDestinationActivity$3$1 implements Runnable {
	final RecommendDestinationActivity$3 receiver;

	RecommendDestinationActivity$3$1(RecommendDestinationActivity$3 receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		this.receiver.activity.downloadBar.setVisibility(View.GONE);

		this.receiver.activity.downloadIcon.setVisibility(View.GONE);
		this.receiver.activity.statusText.setText(this.receiver.activity
				.getString(R.string.destination_downloaded_text));
	}
}
