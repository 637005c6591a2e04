package com.oblarel.view;

import com.oblarel.R;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

import java.util.List;

/**
 * Applies request results on the activity's thread. arg1 is the status, and arg2 == 1 means obj
 * holds the destination list.
 */
class DestinationActivity$2 extends Handler {
	final DestinationActivity activity;

	DestinationActivity$2(final DestinationActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(final Message msg) {
		// This only reports R.string.connection_error. The loading view stays up, so onResume
		// retries.
		if (msg.arg1 == -1) {
			Utility.showToast(this.activity.getApplicationContext(),
					R.string.connection_error);
		}

		if (msg.arg1 == 0) {
			if (msg.arg2 == 1) {
				final List<NetDestinationV2> netDV2 = (List<NetDestinationV2>) msg.obj;
				Logger.a("debug", "netDV2.count = " + netDV2.size());
				this.activity.adapter.items = netDV2;
				this.activity.adapter.notifyDataSetChanged();
			}

			// Any status 0 ends loading, even without a list, and the list then shows whatever
			// items it already had.
			this.activity.loadingView.stopLoading();
			this.activity.loadingView.setVisibility(View.GONE);
			this.activity.listView.setVisibility(View.VISIBLE);
		}
	};
}
