/*
 * Lets the user drag downward on a view to pull its parent container taller, then springs the
 * container back to its resting height on release. Touches arrive through the view's touch
 * listener or through dispatchTouchEvent, and both go to the same handler. A GestureDetector turns
 * finger moves into onScroll, which passes the raw vertical movement, divided by 1.5, to
 * adjustHeight. adjustHeight sets the container's layout height, with originalHeight as the floor
 * and maxHeight as the cap. On ACTION_UP a ResizeAnimation shrinks the container back to
 * originalHeight, while a DragView whose header is busy suppresses the release and touch-down
 * handling.
 */
package com.oblarel.view.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.oblarel.utility.Logger;
import com.oblarel.view.animation.ResizeAnimation;

public class DropView {

    private View view;
    private View container;
    private int maxHeight;
    private int originalHeight;
    private GestureDetector gestureDetector;
    private Animation resizeAnimation;
    /**
     * True while a drag holds the container above originalHeight; it is cleared on release and by
     * collapse.
     */
    public boolean expanded;

    /**
     * Last screen Y of the finger; 0 means there is no reference yet, so the next onScroll only
     * records the position.
     */
    private int lastRawY;
    private DropGestureListener gestureListener;
    private DragView dragView;
    private OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public interface OnClickListener {
        public void onClick();
    }

    public DropView(View view) {
        this.view = view;
        // All resizing applies to this parent, not to the dragged view, so the parent must be a
        // View.
        container = (View) view.getParent();
        gestureListener = new DropGestureListener();
        gestureDetector = new GestureDetector(view.getContext(), gestureListener);
        Logger.debug("debug", "new DropView");
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A value below 1 means no resting height is known yet, so the first touch reads
                // it from the touched view.
                if (originalHeight < 1) {
                    setChangeView(v);
                }
                // The detector sees every event first, so scrolls and taps are still detected when
                // a busy header makes the handler return early.
                gestureDetector.onTouchEvent(event);
                if (dragView != null && dragView.isHeaderBusy()) {
                    return true;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    expanded = false;
                    Logger.debug("debug", "action up---------------");
                    int width = container.getWidth();
                    // The animation takes 1.5 ms per pixel above the resting height: at 500 px
                    // with a resting height of 300 px it runs 300 ms. At or below the resting
                    // height the duration is not positive and nothing animates.
                    int duration = (int) ((container.getHeight() - originalHeight) * 1.5);
                    if (duration > 0) {
                        resizeAnimation = new ResizeAnimation(container,
                                width,
                                container.getHeight(),
                                width,
                                originalHeight);
                        resizeAnimation.setInterpolator(new DecelerateInterpolator());
                        resizeAnimation.setDuration(duration);
                        container.startAnimation(resizeAnimation);
                    }
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    Logger.debug("debug", "action down---------------");
                    // A new touch stops any running spring-back, so the drag continues from the
                    // container's current height.
                    if (resizeAnimation != null) {
                        container.clearAnimation();
                    }
                    lastRawY = (int) event.getRawY();
                }
                return true;
            }
        };
        this.view.setOnTouchListener(touchListener);
    }

    /**
     * Lets a host forward events into the same handling; the listener returns true for every
     * event.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.debug("debug", "-------------------------------touch");
        return touchListener.onTouch(view, ev);
    }

    private void adjustHeight(int distanceY) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height += distanceY;
        // Example: resting 300, height 300, finger moves 60 px down, onScroll passes 40, height
        // becomes 340 and expanded turns true.
        if (layoutParams.height < originalHeight) {
            layoutParams.height = originalHeight;
            expanded = false;
        } else {
            expanded = true;
        }
        Logger.e("layout height = " + layoutParams.height + "; maxHeight = " + maxHeight + "; originalHeight = " + originalHeight);
        // The cap is applied after expanded is set, so a drag held at the cap still counts as
        // expanded. maxHeight stays 0 until setMaxHeight runs, and with 0 this line caps the
        // height at 0.
        if (layoutParams.height > maxHeight) {
            layoutParams.height = maxHeight;
        }
        if (layoutParams.height < 0) {
            layoutParams.height = 0;
        }
        // Setting the minimum height as well keeps measurement from reporting less than the
        // dragged height.
        container.setMinimumHeight(layoutParams.height);
        container.requestLayout();
    }

    public void setMaxHeight(int max) {
        Logger.e("max height = " + maxHeight + "; set max = " + max);
        // Scales by half the display density: 600 at density 3.0 gives 900 px, and at density 2.0
        // it stays 600.
        maxHeight = (int) (max * (view.getResources().getDisplayMetrics().density / 2));
        Logger.e("set max height " + maxHeight);
    }

    public void setChangeView(View view) {
        this.view = view;
        // A view not yet laid out reports height 0, which leaves the resting height unknown, so
        // the next touch reads it again.
        originalHeight = view.getHeight();
        Logger.e("dropDownView view height = " + originalHeight);
    }

    public void setViewHeight(int originalHeight){
        this.originalHeight=originalHeight;
    }

    /** Ends a pull at once: the container goes back to its own height with no animation. */
    public void collapse() {
        expanded = false;
        container.clearAnimation();
        if (originalHeight > 0) {
            container.getLayoutParams().height = originalHeight;
            container.requestLayout();
        }
    }

    private class DropGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Ignores the detector's distanceY in favour of raw screen coordinates, so a downward
            // move is positive and grows the container.
            if (lastRawY != 0) {
                distanceY = (e2.getRawY() - lastRawY);
                Logger.debug("debug", "distanceY = " + distanceY);
                adjustHeight((int) (distanceY / 1.5));
            }
            lastRawY = (int) e2.getRawY();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called without a null check, so a listener must be set before any tap.
            clickListener.onClick();
            return false;
        }


    }

    public void setDragView(DragView dragView) {
        this.dragView = dragView;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

}
