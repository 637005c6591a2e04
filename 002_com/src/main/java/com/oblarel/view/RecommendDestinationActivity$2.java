package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;

/**
 * Turns HTTP results into handler messages so the UI is updated by the handler.
 */
class RecommendDestinationActivity$2 implements HttpTask.EventListener {
	final RecommendDestinationActivity activity;

	RecommendDestinationActivity$2(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReturnBytes(byte[] values, int requestCode, int returnCode) {
	}

	@Override
	public void onReturnValues(String values, int requestCode, int returnCode) {
		Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode + "; values = " + values);
		Message message = new Message();
		if (returnCode != 200) {
			message.arg1 = -1;
			this.activity.handler.sendMessage(message);
			// The first message is already queued, so a new one is needed for the request code.
			message = new Message();
		}
		message.arg1 = requestCode;
		if ((requestCode == 0) && (returnCode == 200)) {
			message.arg2 = 1;
			message.obj = BeanFactory.parseRecommendDestination(values);
		}
		if ((requestCode == 3) && (returnCode == 200)) {
			message.arg2 = 1;
			message.obj = BeanFactory.parseRecommendDestination(values);
			// Keeps the raw JSON on routeMap so it is stored with the map when the download row is
			// inserted.
			this.activity.routeMap.route_map_summary = values;
		}
		this.activity.handler.sendMessage(message);
	}

	@Override
	public void onStart(int requestCode) {
	}
}
