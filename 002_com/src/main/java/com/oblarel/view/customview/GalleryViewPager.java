/*
 * Gates a ViewPager's paging on the state of an attached TouchImageView: the pager takes a gesture
 * when that view says the pager may scroll, or when the view sits at an edge and the finger moves
 * away from it. Both onInterceptTouchEvent and onTouchEvent measure the drag through
 * trackTouchDelta, which keeps touchStart between calls. Edge swipes and releases are reported to
 * an optional OnMoveListener. With no touchImageView set, no events are handled at all.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {


    PointF touchStart;
    /**
     * Set when a left swipe from the right edge was passed to the pager. On ACTION_UP it decides
     * whether onTouchRelease fires, and it is cleared on each later non-UP event.
     */
    private boolean swipePending;
    private OnMoveListener moveListener;
    public interface OnMoveListener {

        void onSwipeRight();
        void onSwipeLeft();
        void onTouchRelease();

    }

    public TouchImageView touchImageView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    /**
     * Records the first pointer's position on ACTION_DOWN and returns null. On MOVE or UP it
     * returns {dx, dy} from that start. For example, a down at (200,50) and a move to (150,60)
     * give {-50, 10}. Other actions return null.
     */
    private float[] trackTouchDelta(MotionEvent event) {
        float[] delta = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStart = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF currentPoint = new PointF(event.getX(0), event.getY(0));
                delta = new float[] {
                        currentPoint.x - touchStart.x, currentPoint.y - touchStart.y
                };
                break;
        }
        return delta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Release is handled before delta tracking, so onTouchRelease fires only after a swipe
        // that began at the right edge.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if(swipePending && null != moveListener)
                moveListener.onTouchRelease();
            return super.onTouchEvent(ev);
        }
        float[] delta = trackTouchDelta(ev);

        if (touchImageView == null) {
            return false;
        }
        swipePending = false;
        if (touchImageView.canPagerScroll()) {
            return super.onTouchEvent(ev);
        }

        // A negative dx at the right edge means the finger moves left, toward the next page, so
        // the pager takes the drag.
        if(delta != null && touchImageView.atRightEdge && delta[0] < 0){
            swipePending = true;
            if(null != moveListener) {
                moveListener.onSwipeLeft();
            }
            return super.onTouchEvent(ev);
        }

        if(delta != null && touchImageView.atLeftEdge && delta[0] > 0){

            if(null != moveListener) {
                moveListener.onSwipeRight();
            }
            return super.onTouchEvent(ev);
        }

        // A null delta here means ACTION_DOWN or another action that is not a move. The pager must
        // see a down at an edge so it can start a drag on later moves.
        if(delta == null && (touchImageView.atLeftEdge || touchImageView.atRightEdge)){
            return super.onTouchEvent(ev);
        }

        // Otherwise the pager does not consume the event, and the image keeps the gesture.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }

        float[] delta = trackTouchDelta(ev);


        if (touchImageView == null) {
            return false;
        }
        // If the base ViewPager's interception throws, false is returned and the event goes on to
        // the child.
        if (touchImageView.canPagerScroll()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        // These are the same edge rules as onTouchEvent, so the pager only intercepts a gesture it
        // would also handle.
        if(delta != null && touchImageView.atRightEdge && delta[0] < 0) {
            return super.onInterceptTouchEvent(ev);
        }
        if(delta != null && touchImageView.atLeftEdge && delta[0] > 0){
            return super.onInterceptTouchEvent(ev);
        }
        if(delta == null && (touchImageView.atLeftEdge || touchImageView.atRightEdge)){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }



    /**
     * The listener is optional, and every callback site checks it for null.
     */
    public void setOnMoveListener(OnMoveListener listener){
        moveListener = listener;
    }
}
