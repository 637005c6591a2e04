/*
 * Shows evaluations on two tabbed pages over a view pager: received comments at position 0 and
 * sent comments at position 1. Each page is an EvaluateFragment created from its type string. Tab
 * titles come from a string array resource indexed by page position, and the back button closes
 * the activity.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.view.base.BaseFragmentActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EvaluateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwitchAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hunter_evaluate_activity);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_evaluate);
        viewPager = (ViewPager) findViewById(R.id.vp_evaluate);
        adapter = new SwitchAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Must follow setAdapter so that the tabs are built from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(this);
    }

    /**
     * fragmentCache holds fragments by position. Entries are added when a page is instantiated and
     * removed in destroyItem.
     */
    class SwitchAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public SwitchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the fragment manager already holds instead of
            // calling getItem, so caching its return value records the fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 occur, because getCount returns 2.
            switch (position) {
                case 0:
                    return EvaluateFragment.newInstance("receivedcomments");
                case 1:
                    return EvaluateFragment.newInstance("sentcomments");
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The string array needs at least two entries, one for each page.
            return getResources().getStringArray(R.array.city_hunter_evaluate_tab)[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before closing. This listener is attached only
        // to the back button.
        VdsAgent.onClick(this, v);
        finish();
    }

    /**
     * Entry point for other screens; no extras are needed.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EvaluateActivity.class));
    }
}
