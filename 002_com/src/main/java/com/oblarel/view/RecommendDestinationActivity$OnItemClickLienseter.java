/*
 * Opens the screen for a tapped recommendation image and records analytics events through TCAgent.
 * The tapped position is reduced modulo the image count, and the recommend-click event is logged
 * first. The image's contentType then picks a trip browser, a spot page, or nothing further.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblarel.R;
import com.oblarel.net.bean.NetDestinationV2;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class RecommendDestinationActivity$OnItemClickLienseter implements
		AdapterView.OnItemClickListener {
	/**
	 * Set by the owner to the same list its gallery adapter shows. It must hold at least one item
	 * before a click arrives, because its size is used as a divisor.
	 */
	public List images;
	final RecommendDestinationActivity activity;

	public RecommendDestinationActivity$OnItemClickLienseter(
			RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The looping gallery reports positions past the end. With 4 images, position 9 selects
		// index 1.
		NetDestinationV2.Image image = (NetDestinationV2.Image) this.images.get(position % this.images.size());
		TCAgent.onEvent(this.activity.hostActivity, this.activity
				.getString(R.string.tc_event_click_recommend), this.activity
				.getString(R.string.tc_label_recommend_image));

		switch (image.contentType) {
		// Trips open BrowseTripActivity with the trip and track ids and a custom transition, then
		// log the trip click.
		case 2:
			Intent tripIntent = new Intent();
			tripIntent.setClass(this.activity.hostActivity,
					BrowseTripActivity.class);
			tripIntent.putExtra("tripId", image.tripId);
			tripIntent.putExtra("trackId", image.trackId);
			this.activity.startActivity(tripIntent);
			this.activity.overridePendingTransition(
					R.anim.recommend_open_enter, R.anim.recommend_open_exit);
			TCAgent.onEvent(this.activity.hostActivity, this.activity
					.getString(R.string.tc_event_click_trip), this.activity
					.getString(R.string.tc_label_trip_from_recommend));
			break;
		// Places open SpotActivity with the id, name and type from the image's netPlace.
		case 3:
			Intent spotIntent = new Intent();
			spotIntent.setClass(this.activity.hostActivity,
					SpotActivity.class);
			spotIntent.putExtra("id", image.netPlace.id);
			spotIntent.putExtra("name", image.netPlace.name);
			spotIntent.putExtra("type", image.netPlace.type);
			this.activity.startActivity(spotIntent);

			TCAgent.onEvent(
					this.activity.hostActivity,
					this.activity
							.getString(R.string.tc_event_click_place),
					this.activity.getString(R.string.tc_label_place_from_recommend));
			break;
		// Any other contentType only logs the recommend click above.
		default:
			break;
		}

	}
}
