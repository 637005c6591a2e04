/*
 * Hosts the trip list, the tip list or both for one point of interest in a pager, with the
 * "status" extra choosing which. readIntent copies the extras into fields before initViews builds
 * the pages, and bindListeners then keeps the page, the switch and the two tab labels in step. On
 * every resume, refreshTipFragment reloads the tips when the tip page is the one showing.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.MyViewPage;
import com.oblarel.view.customview.SwitchButtonView;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailsTripAndTipFragmentActivity extends BaseFragmentActivity {
    private TextView titleView;
    private SwitchButtonView switchButton;
    private TextView tripsTab;
    private TextView tipsTab;
    private MyViewPage viewPager;
    private List<Fragment> fragments;
    private String poiType;
    private String poiId;
    /**
     * Selects the page set: 1 is trips only, 2 is tips only, and 3 is both with a switch. It is -1
     * when the extra is missing, which adds no pages.
     */
    private int status;
    private String poiCategoryType;
    private String poiName;
    private String verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_poi_details_trip_and_tip_fragment_activity);
        readIntent();
        initViews();
        bindListeners();
        Utility.setStatusBarColor(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            poiType = intent.getStringExtra("type");
            poiId = intent.getStringExtra("id");
            status = intent.getIntExtra("status", -1);
            poiCategoryType = intent.getStringExtra("poi_category_type");
            poiName = intent.getStringExtra("name");
            verified = intent.getStringExtra("verified");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from another screen reloads the tip list if it is
        // visible.
        refreshTipFragment();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come from the fragments list filled in setupFragments, and the same instances
            // are returned each time.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initViews() {
        View parentView = findViewById(R.id.ll_all);
        parentView.setBackgroundColor(0xFF49BDCC);
        titleView = (TextView) findViewById(R.id.tvTitle);
        switchButton = (SwitchButtonView) findViewById(R.id.switchButtonView);
        tripsTab = (TextView) findViewById(R.id.tv_trips);
        tipsTab = (TextView) findViewById(R.id.tv_tips);
        viewPager = (MyViewPage) findViewById(R.id.vp_trip_and_tip);
        // setupFragments uses titleView, switchButton and the pager, so it runs after they are
        // found.
        setupFragments();
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        // Status 1 and 2 set a title and hold one page. Status 3 shows the switch and tab row
        // instead and puts trips at 0 and tips at 1, the indices that the listeners and
        // refreshTipFragment rely on.
        switch (status) {
            case 1:
                titleView.setText(getString(R.string.original));
                fragments.add(PoiDetailsTirpFragment.newInstance(poiType,poiId));
                break;
            case 2:
                titleView.setText(getString(R.string.comment));
                fragments.add(PoiDetailsTipFragment.newInstance(poiType, poiId, poiCategoryType, poiName, verified));
                break;
            case 3:
                switchButton.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_trip_and_tip).setVisibility(View.VISIBLE);
                fragments.add(PoiDetailsTirpFragment.newInstance(poiType, poiId));
                fragments.add(PoiDetailsTipFragment.newInstance(poiType, poiId, poiCategoryType, poiName, verified));
                updateTabColors(false);
                break;
        }
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }

    private void bindListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 holds trips and page 1 holds tips; the switch is checked when the tip
                // page is shown.
                boolean checked = false;
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        checked = true;
                        break;
                }
                switchButton.setChecked(checked);
                updateTabColors(checked);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        switchButton.setOnSwitchListener(new SwitchButtonView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SwitchButtonView switchBtnView, boolean isChecked) {
                // This is the other direction of the sync: the switch picks the page, so the two
                // stay aligned either way.
                if (isChecked) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
                updateTabColors(isChecked);
            }
        });
    }

    /**
     * 第二状态的Fragment需要刷新
     */
    public void refreshTipFragment() {
        // Skips calls made before initViews has set up the pager.
        if (null == viewPager) {
            return;
        }
        int position = -1;
        boolean isRefresh = false;
        // The tip page index depends on status: 0 when it is the only page and 1 alongside trips.
        // Under status 3 it reloads only if that page is current, and status 1 has no tip page.
        switch (status) {
            case 1:
                break;
            case 2:
                position = 0;
                isRefresh = true;
                break;
            case 3:
                position = 1;
                boolean isTip = viewPager.getCurrentItem() == position;
                if (isTip){
                    isRefresh = true;
                }
                break;
        }
        if (null != fragments && isRefresh && fragments.size()>position) {
            if (fragments.get(position) instanceof PoiDetailsTipFragment){
                PoiDetailsTipFragment tipFragment = (PoiDetailsTipFragment) fragments.get(position);
                if (null != tipFragment){
                    tipFragment.setIndex("0");
                    tipFragment.loadTips();
                }
            }
        }
    }

    /**
     * The selected tab gets 0xFF50BDCB and the other gets 0xFFFFFFFF; passing false highlights
     * trips.
     */
    private void updateTabColors(boolean isTipSelected) {
        tripsTab.setTextColor(isTipSelected ? 0xFFFFFFFF : 0xFF50BDCB);
        tipsTab.setTextColor(isTipSelected ? 0xFF50BDCB : 0xFFFFFFFF);
    }
}
