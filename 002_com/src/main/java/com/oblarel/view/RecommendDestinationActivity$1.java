package com.oblarel.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblarel.R;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.utility.Utility;

/**
 * Runs request results on the thread that created the activity. arg1 is the request code or -1 for
 * failure; arg2 == 1 means obj holds the parsed bean.
 */
class RecommendDestinationActivity$1 extends Handler {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$1(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.arg1 == -1)
			Utility.showToast(this.activity.getApplicationContext(), R.string.network_error);
		// After a failure the listener still sends a second message with the request code, so the
		// loading view is stopped either way.
		if ((message.arg1 == 0) || (message.arg1 == 3)) {
			if (message.arg2 == 1) {
				NetRecommendDestination destination = (NetRecommendDestination) message.obj;
				if (destination != null) {
					// Online types take the name from the response. Offline types keep the name
					// from the intent.
					if ((!this.activity.type.equals("offline_map")) && (!this.activity.type.equals("offline"))) {
						if (destination.skipObj != null) {
							this.activity.name = destination.skipObj.name;
							this.activity.statusText.setText(this.activity.getString(R.string.recommend_destination_go_to, this.activity.name));
						}
						this.activity.titleView.setText(destination.title);
					} else {
						this.activity.titleView.setText(this.activity.name);
					}
					this.activity.spotLayout.setVisibility(View.VISIBLE);
					if ((destination.items != null) && (destination.items.size() > 0)) {
						// The first item is moved into the header gallery and removed, so it is
						// not also shown as a list row.
						if ((!this.activity.type.equals("offline_map")) && (!this.activity.type.equals("offline"))) {
							this.activity.addHeaderGallery((NetRecommendDestination.Item) destination.items.get(0));
							destination.items.remove(0);
						}
						this.activity.adapter.data = destination;
						this.activity.listView.setAdapter(this.activity.adapter);
					}
				}
			}
			this.activity.loadingView.stopLoading();
			this.activity.loadingView.setVisibility(View.GONE);
			this.activity.listView.setVisibility(View.VISIBLE);
		}
	}
}
