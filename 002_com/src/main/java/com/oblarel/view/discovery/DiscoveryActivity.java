/*
 * Discovery screen that shows a title bar and a DiscoveryFragment, and routes the add-spot tap
 * either to login or to ChooseEventActivity. onCreate keeps a single fragment across recreation.
 * onActivityResult passes results to the shared OpenActivityForResultHelper, and onDestroy clears
 * that helper's listeners. When this screen is embedded in a parent activity, back presses go to
 * the parent.
 */
package com.oblarel.view.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.utility.Utility;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;

public class DiscoveryActivity extends BaseActivity{
    @BindString(R.string.discovery_text)
    String titleStr;
    @Bind(R.id.rl_actionbar)
    RelativeLayout toolBar;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.appbarDiscovery)
    AppBarLayout appbarDiscovery;

    private DiscoveryFragment discoveryFragment;

    private AppBarLayout.LayoutParams toolBarParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_activity);
        Utility.hideStatusUnderSDK21(this);
        tvTitle.setText(titleStr);
        // The fragment is added into content_layout on first creation; after recreation the restored one is reused.
        if (savedInstanceState == null) {
            discoveryFragment = DiscoveryFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.content_layout, discoveryFragment).commit();
        } else {
            discoveryFragment = (DiscoveryFragment) getFragmentManager().findFragmentById(R.id.content_layout);
        }
        // The cast to AppBarLayout.LayoutParams holds only while rl_actionbar's layout params are
        // of that type, which an AppBarLayout parent gives; otherwise it throws
        // ClassCastException.
        toolBarParams = (AppBarLayout.LayoutParams) toolBar.getLayoutParams();

    }

    @OnClick(R.id.ivAddSpot)
    protected void addSpot() {
        // A user id of -1 is treated as not logged in, so the user goes to LoginActivity instead
        // of the event chooser.
        if(UserCenter.getInstance(getApplicationContext()).getUserId() == -1) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ChooseEventActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenActivityForResultHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenActivityForResultHelper.getInstance(this).clearListeners();

    }

    @Override
    public void onBackPressed() {
        // getParent is non-null when this activity runs as a child inside another activity, so the
        // parent decides what back does instead of this child finishing on its own.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
