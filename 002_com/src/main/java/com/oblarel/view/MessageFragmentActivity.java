/*
 * Shows its layout and puts one MessageFragment into the fl_message container.
 */
package com.oblarel.view;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.base.BaseFragmentActivity;

/**
 * The "message" tab of OblaRelActivity: hosts MessageFragment.
 */
public class MessageFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_fragment_activity);
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_message, new MessageFragment()).commit();
        }
    }
}
