package com.oblarel.view.base;

import android.app.Activity;

/**
 * Base of the app's plain screens. Several of them run as tabs inside OblaRelActivity (an
 * ActivityGroup), so they reach the host through getParent().
 */
public class BaseActivity extends Activity {
}
