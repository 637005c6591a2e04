/*
 * Shows a static about screen with a title, the app version and a back button: onCreate sets the
 * layout, then initViews fills the texts and initListeners wires the back button to close the
 * activity.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AboutMeActivity extends BaseCompatActivity {
    private final String homepageUrl = "http://www.tripjournal.example";
    private ImageButton backButton;
    private TextView titleView;
    private TextView versionView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about_me_activity);
        initViews();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_about_me);
        versionView = (TextView) findViewById(R.id.tvVersion);
        // The version name comes from Utility and is shown after a "V " prefix.
        versionView.setText("V " + Utility.getAppVersionName(this));

    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });
    }
}
