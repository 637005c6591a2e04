/*
 * Hosts the hot live list screen: onCreate inflates the layout, binds the click handlers, then
 * places the list fragment in the content frame. The explanation label opens the video instruction
 * screen and the back icon closes this one.
 */
package com.oblarel.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.view.base.BaseCompatActivity;

public class HotActivityLiveActivity extends BaseCompatActivity {
    private HotActivityLiveFragment hotLiveFragment;
    public static void startHotActivityLiveActivity(Context context){
        context.startActivity(new Intent(context,HotActivityLiveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_activity_live);
        // Binding must follow setContentView, because the binder looks up the clicked views in the
        // inflated layout.
        ButterKnife.bind(this);
        initFragment();
    }

    public void initFragment() {

        // The existing fragment is looked up first because the framework re-adds fragments after
        // recreation, and adding again would stack a second list in the same frame.
        hotLiveFragment = (HotActivityLiveFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
        if (hotLiveFragment == null) {
            hotLiveFragment = HotActivityLiveFragment.newInstance();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.contentFrame, hotLiveFragment);
            ft.commit();
        }
    }

    @OnClick(R.id.tv_explanation)
    public void onExplanationTextviewClick(View view) {
        VideoInstructionActivity.startVideoInstructionActivity(this);
    }

    @OnClick(R.id.iv_back)
    public void onBackButtonClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
