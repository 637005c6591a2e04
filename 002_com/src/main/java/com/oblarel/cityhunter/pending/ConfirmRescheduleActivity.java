/*
 * Hosts ConfirmRescheduleFragment in content_layout and forwards activity results to
 * OpenActivityForResultHelper. That helper calls the listener the fragment registered when it
 * opened a detail screen. The helper's listeners are cleared when the activity is destroyed.
 */
package com.oblarel.cityhunter.pending;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;

public class ConfirmRescheduleActivity extends BaseActivity {
    private ConfirmRescheduleFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_reschedule_activity);
        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is added only when none is found, which avoids stacking two.
        fragment = (ConfirmRescheduleFragment) getFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment == null) {
            fragment = new ConfirmRescheduleFragment();
            getFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        }
    }

    /**
     * Wired to the button by the generated ViewBinder, which calls this package-visible method.
     */
    @OnClick(R.id.btnBack)
    protected void onBtnBack() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers results to the fragment's resultListener.
        OpenActivityForResultHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registered listeners so the helper no longer holds callbacks into this
        // activity's fragment.
        OpenActivityForResultHelper.getInstance(this).clearListeners();
    }
}
