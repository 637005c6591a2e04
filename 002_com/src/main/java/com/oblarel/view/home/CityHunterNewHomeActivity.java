/*
 * Hosts a single home fragment and passes activity results and back presses on to it. The fragment
 * is looked up by the tag "home" before one is created, so a recreated activity reuses the
 * fragment that the FragmentManager restored instead of adding a second one. A back press goes to
 * the fragment first. If the fragment does not handle it, the press goes to the parent activity
 * when there is one, and otherwise to the default handling.
 */
package com.oblarel.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.utility.Utility;
import com.oblarel.view.OblaRelActivity;

/**
 * Hosts the city-hunter home fragment. It may run inside OblaRelActivity as a child activity,
 * which is why it checks getParent().
 */
public class CityHunterNewHomeActivity extends BaseActivity {

    /**
     * Set in addHomeFragment and used to forward results and back presses.
     */
    private CityHunterNewHomeFragment homeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_activity);
        addHomeFragment();
    }

    private void addHomeFragment() {
        homeFragment = (CityHunterNewHomeFragment) getFragmentManager().findFragmentByTag("home");
        if (homeFragment != null) {
            return;
        }
        homeFragment = CityHunterNewHomeFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.container, homeFragment, "home").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When embedded in OblaRelActivity, resuming tells the parent it may show its splash.
        if (getParent() != null && getParent() instanceof OblaRelActivity) {
            ((OblaRelActivity) (getParent())).showSplashIfReady();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the fragment exists.
        if (Utility.isNotNull(homeFragment)) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!Utility.isNotNull(homeFragment) || !homeFragment.handleBackPress()) {
            Activity parentAc = getParent();
            if (parentAc != null) {
                parentAc.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

}
