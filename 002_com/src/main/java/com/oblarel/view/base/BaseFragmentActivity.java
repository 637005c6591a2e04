package com.oblarel.view.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support-library fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
