/*
 * Fragment hosting a tabbed ViewPager whose page count and tab icons come from TAB_ICONS, which
 * has three entries. onCreate builds the page list and a ScreenSlidePagerAdapter over it using the
 * child fragment manager. onCreateView then inflates the layout and stores the tab bar's bottom
 * padding in the fragment arguments. Finally it sets the adapter on the pager and links a
 * TabPageIndicator to it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.IconPagerAdapter;
import com.oblarel.view.customview.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SpotExploreFragment extends BaseFragment {
    private List<Fragment> fragments;
    private Bundle args;
    private FragmentPagerAdapter pagerAdapter;
    private SpotActivity spotActivity;

    private static final int[] TAB_ICONS = new int[] { R.drawable.btn_tabbar_explore_trip, R.drawable.btn_tabbar_explore_photo, R.drawable.btn_tabbar_explore_live };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is written to in onCreateView, so this fragment must be created
        // with arguments set.
        args = getArguments();
        fragments = createFragmentList();
        // The cast requires the host Activity to be a SpotActivity.
        spotActivity = (SpotActivity)getActivity();
        // The child fragment manager nests the pages under this fragment rather than the Activity.
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.spot_explore_fragment, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        RelativeLayout rlExploreTabbar = (RelativeLayout) rootView.findViewById(R.id.rlExploreTabbar);
        // The tab bar's bottom padding is stored under the key "paddingTop" in this fragment's own
        // arguments bundle.
        args.putInt("paddingTop", rlExploreTabbar.getPaddingBottom());
        pager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // The indicator takes each tab's icon from the pager's adapter through
        // IconPagerAdapter.getIconResId.
        indicator.setViewPager(pager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the codes. No result is acted on here.
        Logger.e("onActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns a new list with no fragments added.
     */
    private List<Fragment> createFragmentList() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        return fragments;
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private List<Fragment> fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Looks up the page in the list handed to the constructor by its position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from TAB_ICONS.length, so every position from 0 to 2 has an icon.
            return TAB_ICONS.length;
        }

        @Override
        public int getIconResId(int index) {
            // index must be 0 to 2, matching TAB_ICONS.
            return TAB_ICONS[index];
        }

    }
}
