/*
 * Hosts the check-in fragment for one product and travel date taken from the launching intent,
 * with the product id defaulting to 0 when absent. The fragment is added only on first creation.
 * After recreation the fragment manager restores it, and it is looked up by its container id.
 * TCAgent is told of each pause and resume.
 */
package com.oblarel.cityhunter.checkin;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.base.BaseCompatActivity;
import com.tendcloud.tenddata.TCAgent;

public class CheckInActivity extends BaseCompatActivity {

    private CheckInFragment checkInFragment;
    private long productId;
    private String travelDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        productId = getIntent().getLongExtra("product_id", 0);
        travelDate = getIntent().getStringExtra("travel_date");

        if (savedInstanceState == null) {
            checkInFragment = CheckInFragment.newInstance(productId, travelDate);

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, checkInFragment).commit();
        } else {
            checkInFragment = (CheckInFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }
}
