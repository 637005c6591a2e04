/*
 * Hosts SelectTripFragment in R.id.frame_layout, built from the trip and is_go_preview extras the
 * launchers set, and returns to the calling fragment for a result. Back closes the screen with an
 * upward push animation.
 */
package com.oblarel.life;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;

public class SelectTripActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trip);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addTripFragment();
        }
        Utility.setStatusBarColor(this);
    }

    private void addTripFragment() {
        Intent intent = getIntent();
        // Preview defaults to true when the extra is missing.
        boolean isGoPreview = intent.getBooleanExtra("is_go_preview", true);
        NetTrip trip = null;
        // Without a trip extra the fragment receives a null trip.
        if (intent.hasExtra("trip")) {
            trip = intent.getParcelableExtra("trip");
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.down_in, R.anim.down_out).add(R.id.frame_layout,
                SelectTripFragment.newInstance(trip, isGoPreview), "SelectTripFragment").commit();
    }

    public static void launch(Fragment fragment, NetTrip trip, int requestCode, boolean
            isGoPreview) {
        // A detached fragment has no activity, so nothing is launched and no result ever arrives.
        if(fragment.getActivity() != null){
            Intent intent = new Intent(fragment.getActivity(), SelectTripActivity.class);
            intent.putExtra("trip", trip);
            intent.putExtra("is_go_preview", isGoPreview);
            // Started from the fragment, so the result goes to that fragment's onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void launch(Fragment fragment, int requestCode, boolean isGoPreview) {
        // Same launch with no trip, so the screen starts without a preselected trip.
        launch(fragment, null, requestCode, isGoPreview);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing animation replaces the default one.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }
}
