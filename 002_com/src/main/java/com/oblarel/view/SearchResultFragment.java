/*
 * Shows product and user search results as two ViewPager pages with two tab labels. It also acts
 * as a SearchFragmentCallback for its child pages, forwarding every query and event to the
 * callback it holds, which is set by setCallback or by onAttach. Tab clicks and page swipes both
 * restyle the tabs; page 0 reports onSearchFinished and page 1 reports onSearchStarted. The pages
 * are created in onActivityCreated, so reloadData only works after that.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.trello.rxlifecycle.components.RxFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends RxFragment implements SearchFragment.SearchFragmentCallback {

    private SearchFragment.SearchFragmentCallback callback;
    private SearchProductFragment productFragment;
    private SearchUserFragment userFragment;
    private ViewPager viewPager;
    private TextView firstTab;
    private TextView secondTab;

    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that implements the callback replaces any callback set earlier through
        // setCallback.
        if (activity instanceof SearchFragment.SearchFragmentCallback) {
            callback = (SearchFragment.SearchFragmentCallback) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_search_result, container, false);
        viewPager = (ViewPager) resultView.findViewById(R.id.viewpager);
        firstTab = (TextView) resultView.findViewById(R.id.tab_first);
        secondTab = (TextView) resultView.findViewById(R.id.tab_second);
        // Listeners are bound only after both tab views have been looked up from the inflated
        // layout.
        bindTabClicks();
        return resultView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void bindTabClicks() {
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                viewPager.setCurrentItem(0);
                firstTab.setBackgroundResource(R.drawable.shape_search_tab_bg);
                secondTab.setBackgroundResource(R.drawable.transparent);
                firstTab.setSelected(true);
                secondTab.setSelected(false);
                // Selecting the first tab reports onSearchFinished. If the page actually changes,
                // onPageSelected below repeats the same styling and report.
                callback.onSearchFinished();
            }
        });
        // The first tab starts selected to match the pager's initial page 0.
        firstTab.setSelected(true);
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                viewPager.setCurrentItem(1);
                firstTab.setBackgroundResource(R.drawable.transparent);
                secondTab.setBackgroundResource(R.drawable.shape_search_tab_bg);
                firstTab.setSelected(false);
                secondTab.setSelected(true);
                callback.onSearchStarted();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Fragment> fragments = new ArrayList<>();
        // The product page gets this fragment as its callback, so its lookups pass through the
        // relay methods below. The user page gets the held callback directly.
        productFragment = SearchProductFragment.showError();
        productFragment.setCallback(this);
        fragments.add(productFragment);
        userFragment = SearchUserFragment.newInstanceWithCallback(callback);
        fragments.add(userFragment);
        AdapterFragment adapterFragment = new AdapterFragment(getFragmentManager(), fragments);
        viewPager.setAdapter(adapterFragment);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    firstTab.setBackgroundResource(R.drawable.shape_search_tab_bg);
                    secondTab.setBackgroundResource(R.drawable.transparent);
                    firstTab.setSelected(true);
                    secondTab.setSelected(false);
                    // Calls this fragment's own relay methods, which forward to the held callback.
                    onSearchFinished();
                } else {
                    firstTab.setBackgroundResource(R.drawable.transparent);
                    secondTab.setBackgroundResource(R.drawable.shape_search_tab_bg);
                    firstTab.setSelected(false);
                    secondTab.setSelected(true);
                    onSearchStarted();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each relay method forwards straight to callback and throws a NullPointerException if no
     * callback was set.
     */
    @Override
    public String getKeyword() {
        return callback.getKeyword();
    }

    @Override
    public double getLatitude() {
        return callback.getLatitude();
    }

    @Override
    public double getLongitude() {
        return callback.getLongitude();
    }

    @Override
    public String getTrackTag() {
        return callback.getTrackTag();
    }

    @Override
    public String getCityName() {
        return callback.getCityName();
    }

    @Override
    public void onSearchFinished() {
        callback.onSearchFinished();
    }

    @Override
    public void onSearchStarted() {
        callback.onSearchStarted();
    }

    public void setCallback(SearchFragment.SearchFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Depends on onActivityCreated having created both pages; calling it earlier would find null
     * fields.
     */
    public void reloadData() {
        productFragment.reloadFromStart();
        userFragment.showError();
    }

    public class AdapterFragment extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public AdapterFragment(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is just the simple class name of each page's fragment.
            return fragments.get(position).getClass().getSimpleName();
        }
    }
}
