/*
 * Screen that hosts a ChooseEventFragment under a title bar and moves on to LifeStoryActivity once
 * the fragment holds a selection. onCreate sets the layout, fills the title and right-button text
 * from the bound strings, then adds the fragment. The fragment reports through showNextStep
 * whether the next-step button should show, and nextStep reads the fragment's productType and
 * productId.
 */
package com.oblarel.view.discovery;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.life.LifeStoryActivity;

public class ChooseEventActivity extends BaseActivity implements ChooseEventFragment.RequestBackListener{
    @BindString(R.string.discovery_your_experienced_event)
    String titleStr;
    @BindString(R.string.discovery_next_step)
    String rightBtnStr;

    @Bind(R.id.tvTitle)
    protected TextView tvTitle;
    @Bind(R.id.tvRightButton)
    protected TextView tvRightButton;

    private ChooseEventFragment discoveryFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_with_title);
        tvTitle.setText(titleStr);
        tvRightButton.setText(rightBtnStr);
        discoveryFragment = ChooseEventFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.content_layout, discoveryFragment).commit();
    }

    @OnClick(R.id.btnBack)
    protected void backPressed() {
        onBackPressed();
    }

    @OnClick(R.id.tvRightButton)
    protected void nextStep() {
        // -1 marks a missing value, and both values must be set or the click does nothing; for
        // example, productType 2 with productId -1 leaves the user on this screen.
        if (discoveryFragment.productType != -1 && discoveryFragment.productId != -1) {
            LifeStoryActivity.launchWithProductType(this, String.valueOf(discoveryFragment.productType), String.valueOf(discoveryFragment.productId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showNextStep(final boolean isShow) {
        // runOnUiThread lets the fragment call this from any thread, since the visibility change
        // must run on the main thread; GONE also frees the button's space.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvRightButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

    }
}
