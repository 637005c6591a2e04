/*
 * Lets the frame be dragged rightward by changing its own translation, and decides on release
 * whether it slides off or returns. onInterceptTouchEvent watches the children's gestures and
 * takes over once a rightward drag passes the touch slop; from then on, onTouchEvent moves the
 * frame. Both methods share the down position recorded at ACTION_DOWN. The listener is told only
 * after the slide-off animation ends.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that can be dragged to the right. Let go past a third of its width, it slides away and
 * tells its listener, which closes the page; let go sooner, it slides back.
 */
public class SlidingAroundView extends FrameLayout {
    /**
     * The duration in milliseconds of both the slide-off and the slide-back animations.
     */
    private static final int ANIM_DURATION = 200;

    public interface SlidingListener {
        void onSlidingFinish();
    }

    private final int touchSlop;
    private SlidingListener slidingListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlidingAroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Each new gesture starts undecided, so children keep receiving taps until a drag
                // is seen.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Only a drag to the right that is more sideways than up or down is taken.
                if (dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging left past the starting point never moves the frame
                // left of its place.
                setTranslationX(Math.max(0, ev.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: with a width of 900 px, a release at 350 px is past 300, so the frame
                // slides to 900 px and the listener fires. A release at 250 px returns the frame
                // to 0.
                if (getTranslationX() > getWidth() / 3f) {
                    animate().translationX(getWidth()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (slidingListener != null) {
                                slidingListener.onSlidingFinish();
                            }
                        }
                    }).start();
                } else {
                    animate().translationX(0).setDuration(ANIM_DURATION).start();
                }
                return true;
        }
        // Other actions, such as extra pointers going down or up, fall through to the default
        // handling.
        return super.onTouchEvent(ev);
    }
}
