package com.oblarel.view;

import android.app.AlertDialog;
import android.view.View;

/**
 * Accept button of the pending dialog.
 */
class AMapUserInfoActivity$3$1 implements View.OnClickListener {
	final AMapUserInfoActivity$3 handler;
	private final AlertDialog dialog;

	AMapUserInfoActivity$3$1(AMapUserInfoActivity$3 handler, AlertDialog dialog) {
		this.handler = handler;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View paramView) {
		// Progress is shown before request 11 is sent; the handler's arg1 11 branch dismisses it.
		handler.activity.showProgressDialog();
		handler.activity.netUserManager.addToBlacklist(handler.activity.userId,	handler.activity.netEventListener, 11);
		dialog.cancel();
	}
}
