/*
 * Empty support-library FragmentActivity base that MainActivity extends, adding no behavior.
 */
package com.oblarel.touchwiz.view.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	
}
