/*
 * Hosts three order pages in a ViewPager behind a TabLayout: bookings to confirm, completions to
 * confirm, and guests to evaluate. Each tab carries a custom view with a count badge. The host
 * pushes order counts through the setters, which redraw the badges, and writes the public read
 * counts. A page reloads its list through its presenter only when its order count exceeds its read
 * count, either when the page is selected or when its already selected tab is tapped again. The
 * pager adapter records each page fragment by position so these methods can reach it. Every setter
 * and reload method needs onViewCreated to have run first, because each uses the badge views,
 * pager or adapter assigned there.
 */
package com.oblarel.cityhunter.pending;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

/**
 * 导游待处理订单Fragment
 */
@Instrumented
public class CityhunterHunterPendingFragment extends Fragment{
    /**
     * Kept from onCreate for inflating the root view and the tab views.
     */
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView bookingCountView;
    private TextView completeCountView;
    private TextView evaluateCountView;
    /**
     * Written from outside this class and compared with the matching order count to decide whether
     * a page is stale. Example: bookingOrderCount 4 and bookingReadCount 2 make selecting page 0
     * reload its list, while equal counts skip the reload.
     */
    public int bookingReadCount;
    public int completeReadCount;
    public int evaluateReadCount;
    /**
     * Set only through the setters below, which also show the value on the tab badge.
     */
    private int bookingOrderCount;
    private int completeOrderCount;
    private int evaluateOrderCount;
    private PendingOrderAdapter pagerAdapter;
    /**
     * Kept here because page 0 may not be current, or not yet instantiated, when the count
     * arrives. onPageSelected(0) forwards it later.
     */
    private int rescheduleCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(activity).inflate(R.layout.cityhunter_hunter_pending_fragment, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewPager does not call onPageSelected for its initial page, so the analytics event for
        // the default first tab is sent here, once per view creation.
        TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_pending_tab), getString(R.string.talking_data_cityhunter_hunter_booking_confirm_booking_default));
        tabLayout = (TabLayout) view.findViewById(R.id.tablayoutPending);
        viewPager = (ViewPager) view.findViewById(R.id.vpPending);
        // Pages go into this fragment's child fragment manager, so they are nested under this
        // fragment rather than under the activity.
        pagerAdapter = new PendingOrderAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, three in all. Each tab's default
        // view is then replaced by an inflated custom view holding a label and a badge.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            tab.setCustomView(tabView);
        }
        // The three badge TextViews are kept so the refresh methods can update them without
        // lookups. Tab indices 0, 1 and 2 match the adapter positions.
        bookingCountView = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tvOrderCount);
        completeCountView = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tvOrderCount);
        evaluateCountView = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tvOrderCount);
        // The custom views handle taps themselves. Tapping another tab moves the selected state
        // onto that tab's custom view, clears it from the other two and switches the pager.
        // Tapping the current tab instead reloads that page if its order count exceeds its read
        // count. Tabs 1 and 2 follow the same pattern.
        tabLayout.getTabAt(0).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (viewPager.getCurrentItem() == 0) {
                    if (bookingOrderCount > bookingReadCount) {
                        // The pager showing page 0 means instantiateItem has already recorded this
                        // fragment in the cache.
                        ConfirmBookingFragment fragment = (ConfirmBookingFragment) pagerAdapter.getCachedFragment(0);
                        fragment.presenter.loadList();
                    }
                } else {
                    tabLayout.getTabAt(1).getCustomView().setSelected(false);
                    tabLayout.getTabAt(2).getCustomView().setSelected(false);
                    tabLayout.getTabAt(0).getCustomView().setSelected(true);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        tabLayout.getTabAt(1).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (viewPager.getCurrentItem() == 1) {
                    if (completeOrderCount > completeReadCount) {
                        ConfirmCompleteFragment fragment = (ConfirmCompleteFragment) pagerAdapter.getCachedFragment(1);
                        fragment.presenter.loadList();
                    }
                } else {
                    tabLayout.getTabAt(0).getCustomView().setSelected(false);
                    tabLayout.getTabAt(2).getCustomView().setSelected(false);
                    tabLayout.getTabAt(1).getCustomView().setSelected(true);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        tabLayout.getTabAt(2).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (viewPager.getCurrentItem() == 2) {
                    if (evaluateOrderCount > evaluateReadCount) {
                        EvaluateGuestFragment fragment = (EvaluateGuestFragment) pagerAdapter.getCachedFragment(2);
                        fragment.presenter.loadList();
                    }
                } else {
                    tabLayout.getTabAt(0).getCustomView().setSelected(false);
                    tabLayout.getTabAt(1).getCustomView().setSelected(false);
                    tabLayout.getTabAt(2).getCustomView().setSelected(true);
                    viewPager.setCurrentItem(2);
                }
            }
        });
        // Runs on every page change, whether from a swipe or from setCurrentItem in a tab handler.
        // It logs an analytics event naming the page and reloads the page if it is stale.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_pending_tab), getString(R.string.talking_data_cityhunter_hunter_booking_confirm_booking));
                        // Page 0 is fetched before the count check because the reschedule
                        // forwarding below needs it whether or not a reload happens.
                        ConfirmBookingFragment fragment0 = (ConfirmBookingFragment) pagerAdapter.getCachedFragment(0);
                        if (bookingOrderCount > bookingReadCount) {
                            fragment0.presenter.loadList();
                        }
                        // The pending reschedule count reaches page 0 on every selection.
                        fragment0.setRescheduleCount(rescheduleCount);
                        break;
                    case 1:
                    TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_pending_tab), getString(R.string.talking_data_cityhunter_hunter_booking_confirm_complete));
                        if (completeOrderCount > completeReadCount) {
                            ConfirmCompleteFragment fragment = (ConfirmCompleteFragment) pagerAdapter.getCachedFragment(1);
                            fragment.presenter.loadList();
                        }
                        break;
                    case 2:
                        TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_pending_tab), getString(R.string.talking_data_cityhunter_hunter_booking_evaluate_guest));
                        if (evaluateOrderCount > evaluateReadCount) {
                            EvaluateGuestFragment fragment = (EvaluateGuestFragment) pagerAdapter.getCachedFragment(2);
                            fragment.presenter.loadList();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
    }

    /**
     * Stores the count and redraws the tab 0 badge at once. Valid only after onViewCreated has
     * assigned bookingCountView.
     */
    public void setBookingOrderCount(int bookingOrderCount) {
        this.bookingOrderCount = bookingOrderCount;
        refreshBookingBadge();
    }

    /**
     * The badge is shown, with the count as text, only for positive counts; zero or a negative
     * count hides it with GONE. Example: 7 shows "7", while 0 removes the badge from the layout.
     */
    public void refreshBookingBadge() {
        if (bookingOrderCount > 0) {
            bookingCountView.setVisibility(View.VISIBLE);
            bookingCountView.setText("" + bookingOrderCount);
        } else {
            bookingCountView.setVisibility(View.GONE);
        }
    }

    public void setCompleteOrderCount(int completeOrderCount) {
        this.completeOrderCount = completeOrderCount;
        refreshCompleteBadge();
    }

    /**
     * Same rule as the booking badge, applied to the tab 1 badge.
     */
    public void refreshCompleteBadge() {
        if (completeOrderCount > 0) {
            completeCountView.setVisibility(View.VISIBLE);
            completeCountView.setText("" + completeOrderCount);
        } else {
            completeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the count and redraws the tab 2 badge. Valid only after onViewCreated.
     */
    public void setEvaluateOrderCount(int evaluateOrderCount) {
        this.evaluateOrderCount = evaluateOrderCount;
        refreshEvaluateBadge();
    }

    /**
     * Example: a count of 3 arriving while page 2 is shown is only stored, and a later switch to
     * page 0 passes the 3 along in onPageSelected. If page 0 is current but not yet cached, the
     * value is likewise just stored.
     */
    public void setRescheduleCount(int rescheduleCount) {
        this.rescheduleCount = rescheduleCount;
        if (viewPager.getCurrentItem() == 0) {
            ConfirmBookingFragment fragment = (ConfirmBookingFragment) pagerAdapter.getCachedFragment(0);
            if (fragment != null) {
                fragment.setRescheduleCount(rescheduleCount);
            }
        }
    }

    /**
     * Same rule as the booking badge, applied to the tab 2 badge.
     */
    public void refreshEvaluateBadge() {
        if (evaluateOrderCount > 0) {
            evaluateCountView.setVisibility(View.VISIBLE);
            evaluateCountView.setText("" + evaluateOrderCount);
        } else {
            evaluateCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles pull-to-refresh on the page currently shown and leaves the other pages unchanged.
     * The refresh field name differs per page class.
     */
    public void setSwipeRefreshEnabled(boolean enable) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                ConfirmBookingFragment fragment0 = (ConfirmBookingFragment) pagerAdapter.getCachedFragment(0);
                fragment0.refreshLayout.setEnabled(enable);
                break;
            case 1:
                ConfirmCompleteFragment fragment1 = (ConfirmCompleteFragment) pagerAdapter.getCachedFragment(1);
                fragment1.swipeRefresh.setEnabled(enable);
                break;
            case 2:
                EvaluateGuestFragment fragment2 = (EvaluateGuestFragment) pagerAdapter.getCachedFragment(2);
                fragment2.refreshLayout.setEnabled(enable);
                break;
        }
    }

    /**
     * Reloads only if the completion page has been instantiated; otherwise the call does nothing.
     */
    public void reloadCompleteOrders() {
        if (pagerAdapter.getCachedFragment(1) != null) {
            ((ConfirmCompleteFragment)pagerAdapter.getCachedFragment(1)).presenter.loadList();
        }
    }

    /**
     * Reloads only if the evaluation page has been instantiated; otherwise the call does nothing.
     */
    public void reloadEvaluateOrders() {
        if (pagerAdapter.getCachedFragment(2) != null) {
            ((EvaluateGuestFragment)pagerAdapter.getCachedFragment(2)).presenter.loadList();
        }
    }

    /**
     * Emptying the cache makes getCachedFragment return null until the pager of a newly created
     * view instantiates the pages again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter.fragmentsByPosition.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Adapter for the three fixed pages. It also builds the custom tab views and keeps the page
     * fragments reachable by position.
     */
    class PendingOrderAdapter extends FragmentPagerAdapter {

        /**
         * Keyed by page position 0 to 2. Filled in instantiateItem and cleared in onDestroyView.
         */
        SparseArray<Fragment> fragmentsByPosition = new SparseArray<>();

        public PendingOrderAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The superclass either reuses a fragment already held by the fragment manager or creates
         * one through getItem. Recording the result after the call captures both cases.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        /**
         * Called by the superclass only when no fragment exists yet for the position, and each
         * call returns a new instance. Positions outside 0 to 2 give null, but getCount never
         * leads to them.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ConfirmBookingFragment();
                case 1:
                    return new ConfirmCompleteFragment();
                case 2:
                    return new EvaluateGuestFragment();
            }
            return null;
        }

        public Fragment getCachedFragment(int position) {
            return fragmentsByPosition.get(position);
        }

        /**
         * Because the superclass is not called, a page scrolled far off screen stays attached and
         * keeps its entry in fragmentsByPosition. The host methods can therefore still reach it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁已创建的页面
        }

        /**
         * Tab 0 starts selected to match the pager's initial page. The label is read from a string
         * array by position, so the array needs at least getCount() entries.
         */
        public View createTabView(int position) {
            View tabView = LayoutInflater.from(activity).inflate(R.layout.cityhunter_pendingorder_tab_item, null);
            TextView tvTab = (TextView) tabView.findViewById(R.id.tvTab);
            if (position == 0) {
                tabView.setSelected(true);
            }
            String[] tabStrings = getResources().getStringArray(R.array.city_hunter_pending_tab);
            tvTab.setText(tabStrings[position]);
            return tabView;
        }

        /**
         * Fixed at three pages. The click handlers, the badge lookups and getItem all rely on
         * positions 0 to 2.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }
}
