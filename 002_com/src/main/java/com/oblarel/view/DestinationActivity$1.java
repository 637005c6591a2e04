package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.oblarel.net.bean.NetDestinationV2;
import com.tendcloud.tenddata.TCAgent;

/**
 * Shared click handler for list rows. Gallery taps also reach it through MyOnitemclickLisenter.
 */
class DestinationActivity$1 implements View.OnClickListener {
	final DestinationActivity activity;

	DestinationActivity$1(final DestinationActivity activity) {	
		this.activity = activity;	
	}

	public void onClick(final View v) {
		// The row index comes from the tag under adapter.tagKey, set in getView. A view without
		// that tag cannot be handled here.
		final int position = ((Integer) v.getTag(activity.adapter.tagKey))
				.intValue();
		NetDestinationV2 data = (NetDestinationV2) activity.adapter.items
				.get(position);

		Intent intent = new Intent();
		intent.setClass(activity.hostActivity,
				RecommendDestinationActivity.class);
		intent.putExtra("id", data.id);
		intent.putExtra("type", data.type);
		intent.putExtra("name", data.name);

		activity.startActivity(intent);
		// The transition is set on the parent, so this handler needs the activity to have one.
		activity.getParent().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		TCAgent.onEvent(activity, activity.getString(R.string.koc_destination_item),
				data.name);
	}
}
