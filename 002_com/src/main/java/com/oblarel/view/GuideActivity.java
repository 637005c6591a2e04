package com.oblarel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.oblarel.R;

/**
 * The user page's one-time guide: tells how the page's card is dragged, and closes on a tap.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_guide);
        findViewById(R.id.guideLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
