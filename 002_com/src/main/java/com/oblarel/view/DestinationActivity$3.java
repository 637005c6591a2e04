package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;

class DestinationActivity$3 implements HttpTask.EventListener {
	final DestinationActivity activity;

	DestinationActivity$3(final DestinationActivity activity) {		
		this.activity = activity;
	}

	public void onStart(final int taskId) {

	}

	/**
	 * For requestType 0, a separate -1 message is sent first. A new Message is then needed,
	 * because a sent Message must not be reused.
	 */
	public void onReturnValues(final String responseText,
			final int statusCode, final int requestType) {
		Message msg = new Message();
		if (requestType == 0) {
			msg.arg1 = -1;
			this.activity.uiHandler.sendMessage(msg);
			msg = new Message();
		}

		msg.arg1 = statusCode;

		// Only status 0 with requestType 200 carries a parsed list. The handler detects it by arg2
		// == 1.
		if (statusCode == 0 && requestType == 200) {
			msg.arg2 = 1;
			msg.obj = BeanFactory.parseDestinations(responseText);
		}
		this.activity.uiHandler.sendMessage(msg);
	}

	public void onReturnBytes(final byte[] bytes, final int statusCode,
			final int requestType) {

	}
}
