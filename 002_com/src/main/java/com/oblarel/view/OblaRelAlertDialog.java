/*
 * An AlertDialog that uses the R.style.CustomDialog theme unless a theme is passed in.
 */
package com.oblarel.view;

import android.app.AlertDialog;
import android.content.Context;

import com.oblarel.R;

public class OblaRelAlertDialog extends AlertDialog {

	public OblaRelAlertDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public OblaRelAlertDialog(Context context, int theme) {
		super(context, theme);
	}

}
