/*
 * A screen that sets the activity_me layout as its content after BaseActivity's own setup.
 */
package com.oblarel.view;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.base.BaseActivity;

public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
    }
}
