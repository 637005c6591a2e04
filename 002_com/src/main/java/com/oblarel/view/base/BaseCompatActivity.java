package com.oblarel.view.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that use the support library's AppCompat theme and fragments.
 */
public class BaseCompatActivity extends AppCompatActivity {
}
