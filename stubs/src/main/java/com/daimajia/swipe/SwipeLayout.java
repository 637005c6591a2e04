/* Stand-in for daimajia's SwipeLayout (not served): a swipe-to-reveal row. The surface is its last child; the view
   given to addDrag for the left edge lies under the surface and shows when the surface is dragged right, staying
   where it is while the surface moves (lay-down mode). Let go past half of that view's width, the row opens, else
   it closes; listeners hear each change. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown
    }

    public enum DragEdge {
        Left
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.LayDown;
    private View leftView;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** The view under the surface on that edge; one that isn't a child yet is put under the surface. */
    public void addDrag(DragEdge edge, View child) {
        if (child.getParent() != this) {
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            addView(child, 0);
        }
        leftView = child;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth, boolean notify) {
        settle(true, notify);
    }

    public void close(boolean smooth, boolean notify) {
        settle(false, notify);
    }

    private View surface() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != leftView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int revealWidth() {
        return leftView == null ? 0 : leftView.getWidth();
    }

    private void settle(boolean toOpen, boolean notify) {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(toOpen ? revealWidth() : 0);
        }
        if (toOpen != open) {
            open = toOpen;
            if (notify) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    if (open) {
                        listener.onOpen(this);
                    } else {
                        listener.onClose(this);
                    }
                }
            }
        }
    }

    /** Starts a drag once the finger has gone further sideways than the touch slop, and more sideways than down. */
    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!dragging && leftView != null && surface() != null && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void down(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        View surface = surface();
        downOffset = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    float offset = Math.max(0, Math.min(revealWidth(), downOffset + event.getX() - downX));
                    surface().setTranslationX(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(surface().getTranslationX() > revealWidth() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }
}
