package com.oblarel.view.wish;

import android.app.Activity;
import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.base.BaseActivity;

/**
 * The "discovery" tab of OblaRelActivity: the user's wish lists (WishFragment). It runs as a child
 * activity of the tab host, so back and the splash go through getParent().
 */
public class WishActivity extends BaseActivity {

    private WishFragment wishFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);
        wishFragment = WishFragment.showError();
        getFragmentManager().beginTransaction().add(R.id.content_layout, wishFragment, "wish").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As the home tab does: resuming tells the tab host it may show its splash.
        if (getParent() instanceof OblaRelActivity) {
            ((OblaRelActivity) getParent()).showSplashIfReady();
        }
    }

    @Override
    public void onBackPressed() {
        Activity parent = getParent();
        if (parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
