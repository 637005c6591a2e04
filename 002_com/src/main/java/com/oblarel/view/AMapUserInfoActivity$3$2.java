package com.oblarel.view;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel button of the pending dialog. It only closes the dialog and sends no request.
 */
class AMapUserInfoActivity$3$2 implements View.OnClickListener {
	final AMapUserInfoActivity$3 handler;
	private final AlertDialog dialog;

	AMapUserInfoActivity$3$2(AMapUserInfoActivity$3 handler, AlertDialog dialog) {
		this.handler = handler;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View paramView) {
		dialog.cancel();
	}
}
