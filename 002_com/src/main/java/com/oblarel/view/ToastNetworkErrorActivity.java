/*
 * Shows the network-error toast in onCreate and finishes at once, so starting it only shows the
 * message and leaves no screen open.
 */
package com.oblarel.view;

import android.app.Activity;
import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.utility.Utility;

public class ToastNetworkErrorActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Utility.showToast(this, R.string.toast_error_network);
        finish();
	}
}
