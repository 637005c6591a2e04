/*
 * Builds a banner from a LoopViewPager and a row of dot ImageViews laid over the pager's bottom
 * edge inside a RelativeLayout. The pager's adapter must be a CBPageAdapter; after it is set or
 * its data changes, setPageIndicator and notifyDataSetChanged rebuild the dots, and each page
 * selection repaints them from the adapter's real position. Auto-turning is a Runnable that
 * reposts itself on this view every turningTime milliseconds while turning is set. A touch pauses
 * and then resumes it, and detaching from the window removes it.
 */
package com.oblarel.view.customview.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.view.customview.banner.adapter.CBPageAdapter;
import com.oblarel.view.customview.banner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: a looping pager of pictures that turns by itself every few seconds (a touch pauses
 * it), with a row of dots telling which picture shows.
 */
public class ConvenientBanner extends RelativeLayout {
    private final LoopViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Empty until setPageIndicator is called; index 0 is the normal dot drawable and index 1 the
     * current one, so buildIndicator shows nothing with fewer than two.
     */
    private int[] indicatorIds = new int[0];
    private long turningTime;
    private boolean turning;
    /**
     * Set once startTurning has run; from then on a touch pauses turning and lifting the finger
     * restarts it with the last turningTime.
     */
    private boolean canTurn;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Turns one page forward only when there is more than one real item; with a looping
            // adapter the pager sees many repeats, so +1 runs past the last real item on to the
            // first.
            if (turning && viewPager.getAdapter() != null && viewPager.getAdapter().getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            // Reposts even when nothing turned, so turning goes on once items arrive; stopTurning
            // clears the flag and removes the callback to end the loop.
            if (turning) {
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new LoopViewPager(context);
        // The pager needs an id so the indicator's ALIGN_BOTTOM rule can refer to it.
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_BOTTOM, viewPager.getId());
        indicatorParams.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The current dot follows the pager only through this callback.
                updateIndicator();
            }
        });
    }

    public LoopViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shows one dot a picture, drawn with the first drawable, and the current one with the
     * second. Without two drawables no dots show.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds == null ? new int[0] : pageIndicatorIds;
        buildIndicator();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Only an adapter that is already set receives the listener, so call this after
        // LoopViewPager.setAdapter or the listener is lost.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().setOnItemClickListener(onItemClickListener);
        }
        return this;
    }

    /** Shows the adapter's new data from its first picture. */
    public void notifyDataSetChanged() {
        CBPageAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // Jumps without animation back to the start position, e.g. 3 looping items start at 3 *
        // 150 = 450, which is real item 0.
        viewPager.setCurrentItem(adapter.getStartPosition(), false);
        buildIndicator();
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removing any pending task first keeps a second call from running two loops at once.
        stopTurning();
        turningTime = autoTurningTime;
        turning = true;
        canTurn = true;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Lifting, cancelling or leaving restarts the timer, so the next turn waits a full
        // turningTime after the touch ends.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            if (canTurn) {
                startTurning(turningTime);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (canTurn) {
                stopTurning();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task once the view leaves the window.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        dots.clear();
        CBPageAdapter adapter = viewPager.getAdapter();
        // With no adapter or without both drawables the dots stay empty, and that makes
        // updateIndicator do nothing.
        if (indicatorIds.length < 2 || adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getRealCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            dots.add(dot);
            indicatorLayout.addView(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (dots.isEmpty() || viewPager.getAdapter() == null) {
            return;
        }
        // Maps the pager position back to the data index, e.g. position 452 with 3 items gives 452
        // % 3 = 2, so the third dot gets drawable 1.
        int current = viewPager.getAdapter().toRealPosition(viewPager.getCurrentItem());
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    /**
     * The banner's pager. Its adapter is always a {@link CBPageAdapter}; a looping one starts in
     * the middle of its repeated pages.
     */
    public static class LoopViewPager extends ViewPager {

        public LoopViewPager(Context context) {
            super(context);
        }

        public void setAdapter(CBPageAdapter adapter, boolean canLoop) {
            adapter.setCanLoop(canLoop);
            super.setAdapter(adapter);
            // Jumps to the adapter's start position without animation; this has to come after
            // super.setAdapter so the pager already knows the page count.
            setCurrentItem(adapter.getStartPosition(), false);
        }

        @Override
        public CBPageAdapter getAdapter() {
            return (CBPageAdapter) super.getAdapter();
        }
    }
}
