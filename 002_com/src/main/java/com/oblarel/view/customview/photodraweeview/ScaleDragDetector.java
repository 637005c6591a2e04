/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an
 * OnScaleDragGestureListener. Each event goes first to a ScaleGestureDetector, which calls back
 * into onScale and onScaleEnd. Next, the tracked pointer is updated, and then the drag and fling
 * logic runs on that pointer. A drag starts once movement from the last touch point reaches the
 * touch slop. While dragging, a VelocityTracker collects moves, and at ACTION_UP a fling is
 * reported if either axis reaches the system minimum speed. Pointer id and index, last position,
 * dragging flag and tracker persist between events of one gesture and are reset at ACTION_DOWN.
 */
package com.oblarel.view.customview.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Minimum speed in pixels per second, on either axis, that a drag must have at ACTION_UP to
     * end in onFling; taken from ViewConfiguration, scaled for the screen density.
     */
    private final float minFlingVelocity;
    /**
     * Compared with the straight-line distance from the last touch point, not with each axis
     * separately.
     */
    private final float touchSlop;
    private final OnScaleDragGestureListener listener;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Obtained at each ACTION_DOWN, then recycled and set to null at ACTION_UP or ACTION_CANCEL,
     * so it is null outside a gesture; this is why every use is null-checked.
     */
    private VelocityTracker velocityTracker;
    /**
     * Reset only at ACTION_DOWN, so after ACTION_UP isDragging() still reports the finished
     * gesture's value.
     */
    private boolean isDragging;

    /**
     * Position of the active pointer at the last reported drag step, at the down event or at a
     * pointer switch; each move's delta is measured from here.
     */
    float lastTouchX;
    float lastTouchY;

    /**
     * -1 means no pointer is tracked; activePointerIndex is that pointer's index in the current
     * event and is recomputed for every event, because indexes shift as pointers come and go.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public ScaleDragDetector(Context context, OnScaleDragGestureListener listener) {
        scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // 触摸的最小滑动距离
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A NaN or infinite factor is not forwarded; returning false tells the
        // ScaleGestureDetector the event was not handled, so it keeps accumulating span until a
        // usable factor arrives.
        float scaleFactor = detector.getScaleFactor();
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale and onScaleEnd for this
        // gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    private float getActiveX(MotionEvent ev) {
        // Reads the tracked pointer's X; if the indexed lookup throws, for example when
        // findPointerIndex left -1, it falls back to the event's first pointer.
        try {
            return MotionEventCompat.getX(ev,
                    activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so isScaling reflects this event. Pointer
        // bookkeeping must run before handleTouchAction so the coordinates read there come from
        // the right index. Every event is reported as consumed.
        scaleDetector.onTouchEvent(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        handlePointerChange(action, ev);

        handleTouchAction(action, ev);
        return true;
    }

    private void handlePointerChange(int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev,
                        pointerIndex);

                // If the lifted pointer was the tracked one, tracking moves to index 1 when index
                // 0 lifted and to index 0 otherwise. lastTouchX/Y are reset to the new pointer's
                // position so the next delta does not jump by the distance between fingers.
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev,
                            newPointerIndex);
                    lastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
        }

        // With no tracked pointer (after UP or CANCEL) the lookup uses pointer id 0; the result is
        // -1 if that id is absent, which getActiveX/getActiveY then fall back from.
        activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                activePointerId != -1 ? activePointerId : 0);
    }

    private void handleTouchAction(int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A fresh tracker for each gesture, with the down event as its first sample.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                // Example with touchSlop 8: dx 6 and dy 8 give a length of 10, which starts a
                // drag. Until then lastTouchX/Y stay at the down point, so the first onDrag
                // carries the whole distance moved, slop included.
                final float dx = x - lastTouchX, dy = y - lastTouchY;

                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math
                            .sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // While dragging, each move is reported as a delta and becomes the new reference;
                // only dragging moves feed the velocity tracker.
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            // A cancel recycles the tracker without reporting a fling.
            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A fling is considered only if the gesture became a drag; the up event's position
                // becomes the fling origin.
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);

                        // Compute velocity within the last 1000ms
                        velocityTracker.addMovement(ev);
                        // 1000 gives velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker
                                .getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity,
                        // perform a fling
                        if ((Math.max(Math.abs(vX),
                                Math.abs(vY)) >= minFlingVelocity)) {
                            // The listener receives negated velocities: a finger moving right at
                            // 1200 px/s, with minFlingVelocity 150, yields an X velocity of -1200.
                            listener.onFling(lastTouchX, lastTouchY, -vX,
                                    -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    // Recycled whether or not a fling fired; the next ACTION_DOWN obtains a new
                    // one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
    }

}
