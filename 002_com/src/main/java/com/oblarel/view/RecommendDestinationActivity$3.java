package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.Utility;

/**
 * Updates the download bar from service broadcasts that belong to this map.
 */
class RecommendDestinationActivity$3 extends BroadcastReceiver {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$3(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// A missing id extra gives -1, which is expected never to equal a real mapId.
				long downloadId = intent.getLongExtra("id", -1);
				if ((this.activity.routeMap != null) && (downloadId == this.activity.routeMap.netId))
					if ("com.oblarel.service.down_end".equals(action)) {
						// State 1 also makes later down_update broadcasts be ignored, so the
						// finished display is not overwritten.
						this.activity.downloadState = 1;
						this.activity.downloadBar.setVisibility(View.VISIBLE);

						this.activity.downloadIcon.setImageResource(2130838560);
						this.activity.statusText.setText(this.activity
								.getString(R.string.recommend_destination_download_finished));
						// Finished is drawn as the full 360.
						this.activity.progressBar
								.setProgress((int) (360 * this.activity.totalSize / this.activity.totalSize));

						this.activity.handler.postDelayed(
								new RecommendDestinationActivity$3$1(this), 500L);
					} else if (("com.oblarel.service.down_update".equals(action))
							&& (this.activity.downloadState != 1)) {
						// A missing current_size extra gives -1.
						this.activity.currentSize = intent.getLongExtra("current_size",
								-1L);
						this.activity.downloadBar.setVisibility(View.VISIBLE);
						this.activity.statusText.setText(this.activity.formatSize(this.activity.currentSize) + "/"
								+ (TextUtils.isEmpty(this.activity.getSizeLabel()) ? Utility.formatFileSize(this.activity.totalSize)
										: this.activity.getSizeLabel()));

						this.activity.progressBar
								.setProgress((int) (360 * this.activity.currentSize / this.activity.totalSize));
					}
			}
		}
	}
}
