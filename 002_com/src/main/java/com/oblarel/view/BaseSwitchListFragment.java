/*
 * Hosts two vertically scrolling lists as the two pages of a ViewPager, with a switch and two tab
 * labels that each select a page, and leaves data loading to subclasses through loadLeftPage and
 * loadRightPage. onCreateView inflates the root layout. onActivityCreated then builds both page
 * views, wires layout managers, pull-to-refresh and end-of-list scroll listeners, and links the
 * switch, tabs and pager so that choosing a page with any of them updates the others. The page
 * counters and loading flags are shared with subclasses: the base resets a page to 0 on refresh
 * and reads both values before loading more, but never advances or sets them itself.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.SwitchButtonView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 双向list基类
 */
@Instrumented
public abstract class BaseSwitchListFragment extends Fragment {

    /**
     * Set by onCreateView and read by initViews, so views can only be looked up after the
     * fragment's view exists.
     */
    protected View rootView;
    protected ViewPager viewPager;
    protected SwitchButtonView switchButton;
    protected ImageButton backButton;
    /**
     * Holds the left view at index 0 and the right view at index 1, and the adapter serves these
     * same two instances for every page request.
     */
    private List<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    protected TextView tabReceive;
    protected TextView tabSend;

    protected RecyclerView leftRecyclerView;
    protected RecyclerView rightRecyclerView;
    private LinearLayoutManager leftLayoutManager;
    private LinearLayoutManager rightLayoutManager;
    protected SwipeRefreshLayout leftRefreshLayout;
    protected SwipeRefreshLayout rightRefreshLayout;
    protected LinearLayout leftEmptyLayout;
    protected LinearLayout rightEmptyLayout;
    protected RelativeLayout leftLayout;
    protected RelativeLayout rightLayout;

    /**
     * Next page to request for each list; a refresh resets it to 0, and a value of -1 stops the
     * scroll listener from asking for more.
     */
    protected int leftPage = 0;
    protected int rightPage = 0;
    /**
     * Read before each scroll-triggered load, so a subclass that sets it while a request is in
     * flight prevents fast scrolling from firing the same page load twice.
     */
    protected boolean leftLoading = false;
    protected boolean rightLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container because the framework adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_base_switch_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before initViews, which appends both page views to it.
        pageViews = new ArrayList<>();
        initViews();

        leftLayoutManager = new LinearLayoutManager(getActivity());
        leftLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        leftRecyclerView.addOnScrollListener(leftScrollListener);
        // Pull-to-refresh restarts the left list from page 0.
        leftRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                leftPage = 0;
                loadLeftPage(leftPage);
            }
        });

        rightLayoutManager = new LinearLayoutManager(getActivity());
        rightLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        rightRecyclerView.addOnScrollListener(rightScrollListener);
        rightRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rightPage = 0;
                loadRightPage(rightPage);
            }
        });

        // Open maps to the right page (index 1) and closed maps to the left page (index 0).
        switchButton.setOnSwitchListener(new SwitchButtonView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SwitchButtonView btn, boolean open) {
                if (open) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        // Starts in the closed position to match the left page.
        switchButton.setChecked(false);

        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Only selection matters here; pushing the new position back into the switch and tabs
        // keeps all three controls in step after a swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    switchButton.setChecked(false);
                } else {
                    switchButton.setChecked(true);
                }
                selectTab(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the receive tab, which belongs to the left page.
        selectTab(true);
    }

    /**
     * The two tabs are mutually exclusive: receive belongs to the left page and send to the right.
     */
    private void selectTab(boolean isLeftTab) {
        tabReceive.setSelected(isLeftTab);
        tabSend.setSelected(!isLeftTab);
    }

    protected abstract void loadLeftPage(int page);

    protected abstract void loadRightPage(int page);

    /**
     * Loads more only while scrolling down (dy > 0) and once the last visible row is within the
     * final two items. For example, with 20 items getItemCount() - 2 is 18, so row 18 or 19 on
     * screen triggers loadLeftPage with the current leftPage. Upward scrolls are ignored, as are a
     * page of -1 and an active load.
     */
    private RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (leftLayoutManager.findLastVisibleItemPosition() >= leftLayoutManager.getItemCount() - 2
                    && dy > 0) {
                if (leftPage != -1 && !leftLoading) {
                    loadLeftPage(leftPage);
                }
            }
        }
    };
    /**
     * Mirrors the left listener for the right list, using rightPage and rightLoading.
     */
    private RecyclerView.OnScrollListener rightScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (rightLayoutManager.findLastVisibleItemPosition() >= rightLayoutManager.getItemCount() - 2
                    && dy > 0) {
                if (rightPage != -1 && !rightLoading) {
                    loadRightPage(rightPage);
                }
            }
        }
    };

    /**
     * Posting to the view's message queue applies the change on the UI thread on a later pass, so
     * it can be called from a load callback running on another thread.
     */
    public void showRefreshingLeft(final boolean refreshing) {
        leftRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                leftRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Same deferred update for the right list's refresh indicator.
     */
    public void showRefreshingRight(final boolean refreshing) {
        rightRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                rightRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Detaches the scroll listeners; the null checks cover a fragment destroyed before
     * onActivityCreated assigned the lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (leftRecyclerView != null) {
            leftRecyclerView.removeOnScrollListener(leftScrollListener);
        }
        if (rightRecyclerView != null) {
            rightRecyclerView.removeOnScrollListener(rightScrollListener);
        }
    }

    /**
     * Both page views are inflated with no parent because the pager adapter adds and removes them
     * later. Each list's widgets are found inside its own page view, while the pager, tabs, switch
     * and back button come from rootView.
     */
    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vpager_evaluation);

        View leftView = LayoutInflater.from(getActivity()).inflate(R.layout.item_evaluation_left, null);
        leftRefreshLayout = (SwipeRefreshLayout) leftView.findViewById(R.id.base_refresh_layout_left);
        leftRecyclerView = (RecyclerView) leftView.findViewById(R.id.base_list_left);
        leftEmptyLayout = (LinearLayout) leftView.findViewById(R.id.empty_layout_left);
        leftLayout = (RelativeLayout) leftView.findViewById(R.id.layout_left);

        tabReceive = (TextView) rootView.findViewById(R.id.tab_receive);
        tabSend = (TextView) rootView.findViewById(R.id.tab_send);

        View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.item_evaluation_right, null);
        rightRefreshLayout = (SwipeRefreshLayout) rightView.findViewById(R.id.base_refresh_layout_right);
        rightRecyclerView = (RecyclerView) rightView.findViewById(R.id.base_list_right);
        rightEmptyLayout = (LinearLayout) rightView.findViewById(R.id.empty_layout_right);
        rightLayout = (RelativeLayout) rightView.findViewById(R.id.layout_right);

        switchButton = (SwitchButtonView) rootView.findViewById(R.id.switchButtonView);

        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes the host only while the fragment is still attached, so a click arriving
                // after detachment does nothing.
                if (getActivity() != null && isAdded()) {
                    getActivity().finish();
                }
            }
        });

        tabReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                viewPager.setCurrentItem(0);
            }
        });

        tabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                viewPager.setCurrentItem(1);
            }
        });

        // Order matters: index 0 must be the left view and index 1 the right view to match the
        // tab, switch and scroll mappings.
        pageViews.add(leftView);
        pageViews.add(rightView);
    }

    /**
     * Serves the two prebuilt page views directly, so the object returned by instantiateItem is
     * the view itself and isViewFromObject reduces to an identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing only detaches the view; the same instance is added back later with its list
            // and scroll state kept.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * These lifecycle overrides forward hidden, pause, resume and visibility changes to VdsAgent
     * after the framework call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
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
}
