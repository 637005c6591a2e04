package com.oblarel.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.R;
import com.oblarel.service.DownService;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

/**
 * Spot bar tap. In offline modes it drives download state 0 → 2 (start), 2 → 4 (pause), 4 → 2
 * (resume), and opens the map for 1 or 3. Otherwise it opens a detail screen.
 */
class RecommendDestinationActivity$6 implements View.OnClickListener {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$6(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if ((this.activity.type.equals("offline_map")) || (this.activity.type.equals("offline"))) {
			if (this.activity.downloadState == 0) {
				this.activity.routeMap.status = 2;
				// A new download is recorded with 400000 bytes already counted, matching
				// currentSize below.
				this.activity.routeMap.downloadProcess = 400000L;
				// The service is started only if the row insert returned a positive id.
				if (this.activity.offlineDbManager.insertRouteMap(this.activity.routeMap) > 0L) {
					this.activity.downloadBar.setVisibility(View.VISIBLE);
					this.activity.downloadIcon.setImageResource(2130838558);
					this.activity.downloadState = 2;
					this.activity.currentSize = 400000L;
					this.activity.statusText
							.setText(this.activity.formatSize(this.activity.currentSize)
									+ "/"
									+ (TextUtils.isEmpty(this.activity.getSizeLabel()) ? Utility
											.formatFileSize(this.activity.totalSize) : this.activity.getSizeLabel()));

					this.activity.progressBar
							.setProgress((int) (360 * this.activity.currentSize / this.activity.totalSize));

					Intent intent = new Intent();
					intent.setClass(this.activity.hostActivity, DownService.class);
					intent.setAction("com.oblarel.service.down_start");
					intent.putExtra("id", this.activity.routeMap.netId);
					this.activity.startService(intent);
				}
			} else if (this.activity.downloadState == 2) {
				this.activity.downloadIcon.setImageResource(2130838559);
				// The pause request goes to the service. The local state flips at once, without
				// waiting for a broadcast.
				this.activity.downloadState = 4;

				Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity, DownService.class);
				intent.setAction("com.oblarel.service.down_pause");
				intent.putExtra("id", this.activity.routeMap.netId);
				this.activity.startService(intent);

				Utility.showToast(this.activity.hostActivity, R.string.download_pause_button);
			} else if (this.activity.downloadState == 4) {
				this.activity.downloadIcon.setImageResource(2130838558);
				this.activity.downloadState = 2;
				Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity, DownService.class);
				intent.setAction("com.oblarel.service.down_start");
				intent.putExtra("id", this.activity.routeMap.netId);
				this.activity.startService(intent);
			} else if ((this.activity.downloadState == 1)
					|| (this.activity.downloadState == 3)) {
				Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity, OfflineMapActivity.class);
				intent.putExtra("offlineMapId", this.activity.routeMap.netId);
				intent.putExtra("title", this.activity.routeMap.name);
				this.activity.startActivity(intent);
			}
		} else {
			// Type "5" opens the POI detail screen with id and type as strings. Other types open
			// SpotActivity with the name too.
			if (this.activity.type.equals("5")) {
				Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity, DestinationPoiDetailActivity.class);
				intent.putExtra("id", this.activity.id + "");
				intent.putExtra("type", this.activity.type + "");
				this.activity.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity, SpotActivity.class);
				intent.putExtra("id", this.activity.id);
				intent.putExtra("type", this.activity.type);
				intent.putExtra("name", this.activity.name);
				this.activity.startActivity(intent);
			}
			// Logs two events through TCAgent after either navigation.
			TCAgent.onEvent(this.activity.hostActivity, this.activity.getString(R.string.tc_event_click_place),
					this.activity.getString(R.string.tc_label_place_from_recommend));
			TCAgent.onEvent(this.activity.hostActivity, this.activity.getString(R.string.tc_event_click_recommend),
					this.activity.getString(R.string.tc_label_recommend_spot_bar));
		}
	}
}
