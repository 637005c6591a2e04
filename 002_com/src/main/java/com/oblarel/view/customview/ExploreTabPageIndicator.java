/*
 * Draws a row of equal-width icon tabs for a ViewPager and keeps the selected tab in step with the
 * current page. setViewPager binds the indicator as the pager's page-change listener and builds
 * one tab for each adapter page. Page events mark the matching tab selected and are then passed on
 * to an optional outside listener. A tap on a tab moves the pager, and a tap on the tab already
 * shown is reported to the reselect listener instead. Each tab can show a small badge.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;

public class ExploreTabPageIndicator extends LinearLayout implements PageIndicator {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private Runnable pendingRunnable;
    ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    ExploreTabPageIndicator.OnTabReselectedListener reselectedListener;
    int maxTabWidth;
    private int selectedIndex;
    private boolean isBackground = false;

    public ExploreTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExploreTabPageIndicator(Context context) {
        this(context, null);
    }

    public void setOnTabReselectedListener(ExploreTabPageIndicator.OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * A runnable pending while detached is posted on attach and removed again on detach, so it
     * only runs while the view is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingRunnable != null) {
            post(pendingRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingRunnable != null) {
            removeCallbacks(pendingRunnable);
        }
    }

    private void addTab(int index, int iconResId) {
        ExploreTabPageIndicator.TabView tabView = new ExploreTabPageIndicator.TabView(getContext());
        tabView.position = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);

        if (iconResId != 0) {
            tabView.setImageResource(iconResId);
        }

        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        // The tabs are synced before the outside listener sees the new page.
        setCurrentItem(arg0);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(arg0);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager twice does nothing, and a previously bound pager has its listener
        // cleared first so it no longer drives this indicator.
        if (viewPager == view) {
            return;
        }

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            // The tabs are built from the adapter's page count, so binding a pager without an
            // adapter is refused.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs();
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    /**
     * Rebuilds every tab from the adapter, so it needs to be called again when the page count
     * changes.
     */
    public void populateTabs() {
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter)adapter;
        }

        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            // An adapter that is not an IconPagerAdapter yields tabs without icons.
            int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            addTab(i, iconResId);
        }

        // Keeps the selection inside the new tab range; for example, a selectedIndex of 4 with 3
        // pages becomes 2.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int arg0) {
        // setCurrentItem throws until setViewPager has run, and populateTabs calls it too.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = arg0;
        viewPager.setCurrentItem(arg0);

        int tabCount = getChildCount();

        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            boolean isSelected = (i == arg0);
            child.setSelected(isSelected);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             ExploreTabPageIndicator.TabView tabView = (ExploreTabPageIndicator.TabView)view;
             // When the tap selects a new page, the pager's own callback runs onPageSelected,
             // which updates the tabs; only a tap on the current page reaches the reselect
             // listener.
             int oldSelected = viewPager.getCurrentItem();
             int newSelected = tabView.getPosition();
             viewPager.setCurrentItem(newSelected);
             if (oldSelected == newSelected && reselectedListener != null) {
                 reselectedListener.onTabReselected(newSelected);
             }
         }
    };

    public void setTabNewMsg(int index, boolean isNew) {
        // index must name an existing tab, because the child is cast and used directly.
        ExploreTabPageIndicator.TabView childView = (ExploreTabPageIndicator.TabView)getChildAt(index);
        childView.setShowNewMsg(isNew);
    }

    /**
     * Lays out a centered icon with a badge to its right; the badge is hidden until
     * setShowNewMsg(true).
     */
    class TabView extends RelativeLayout {
        int position;
        private ImageView iconView;
        private ImageView badgeView;

        public TabView(Context context) {
            super(context, null);

            iconView = new ImageView(getContext());
            badgeView = new ImageView(getContext());
            badgeView.setImageResource(R.drawable.badge_point);

            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // The fixed id 1 is what the badge's RIGHT_OF rule below refers to.
            iconView.setId(1);

            LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(RelativeLayout.RIGHT_OF, 1);
            badgeParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.explore_spot_badge_margin_left);
            badgeView.setVisibility(View.GONE);

            addView(iconView, params);
            addView(badgeView, badgeParams);

        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // When maxTabWidth is set and the first pass comes out wider, the tab is measured
            // again at exactly that width.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public void setImageResource(int iconResId) {
            iconView.setImageResource(iconResId);
        }

        public void setShowNewMsg(boolean isShowNewMsg) {
            if (isShowNewMsg) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }

        public int getPosition() {
            return position;
        }
    }
}
