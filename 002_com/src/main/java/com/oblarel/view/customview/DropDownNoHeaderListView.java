/*
 * A ListView with only a pull-up footer that asks for more data. onTouchEvent turns upward finger
 * movement at the bottom of the list into footer bottom margin. On release it either sends a load
 * request or just lets the margin animate back through computeScroll. The view listens to its own
 * scroll events to cache the item count and forwards them to the client's listener. After
 * onLoadMore, the caller must call stopLoadMore before another request can be sent.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DropDownNoHeaderListView extends ListView implements OnScrollListener {

    /**
     * -1 means no gesture is tracked; it is reset on every release or cancel and reseeded by the
     * next event.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger load more.
    private IXListViewListener xListViewListener;

    // -- footer view
    private ListViewFooter footerView;
    private RelativeLayout footerContent;
    private boolean loadingMore;
    public boolean pullLoadEnable;

    // total list items, used to detect is at the bottom of listview.
    private int totalItemCount;

    /**
     * Divides finger travel, so a 90 px upward drag adds 50 to the footer margin.
     */
    private final static float OFFSET_RADIO = 1.8f; // support iOS like pull
                                                    // feature.

    private boolean footerAdded = false;

    /**
     * Starts at 0 and is only set to 1 by resetFooter, so computeScroll applies the Scroller to
     * the footer only after a footer animation has started.
     */
    private int scrollTarget = 0; // 1: footer

    public DropDownNoHeaderListView(Context context) {
        super(context);
        initView();
    }

    public DropDownNoHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // The list is registered as its own scroll listener so it can track totalItemCount; client
        // listeners are stored separately by the override below.
        super.setOnScrollListener(this);

        // init footer view
        footerView = new ListViewFooter(getContext());
        footerContent = (RelativeLayout) footerView
            .findViewById(R.id.xlistview_footer_content);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter, and only once however often setAdapter is called, so
            // the footer stays the last row.
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable 是否上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerContent.setVisibility(View.GONE);
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears a load still marked as running, so the next pull or tap can
            // request again.
            loadingMore = false;
            footerContent.setVisibility(View.VISIBLE);
            footerView.setState(0); // normal
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    startLoadMore();
                }
            });
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        // Only the state returns to "normal"; the margin is cleared separately by resetFooter at
        // the end of a touch.
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0); // normal
        }
    }

    /**
     * Only listeners that implement OnXScrollListener hear about footer animation frames.
     */
    private void notifyXScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) scrollListener;
            l.onXScrolling(this);
        }
    }

    private void updateFooter(float deltaY) {
        // For example, a margin of 40 plus a scaled drag of 20 gives 60, which is above 50, so the
        // footer shows "ready".
        int height = footerView.getBottomMargin() + (int) deltaY;
        // The state is only updated while load-more is enabled and idle; the margin itself changes
        // in every case.
        if (pullLoadEnable && !loadingMore) {
            if (height > 50) { // height enough to invoke load more.
                footerView.setState(1); // ready
            } else {
                footerView.setState(0); // normal
            }
        }
        footerView.setBottomMargin(height);
        // totalItemCount counts the footer row, so this position is the footer, kept in view as it
        // stretches.
        setSelection(totalItemCount - 1); // scroll to bottom
    }

    /**
     * Animates a positive margin back to 0 over 400 ms; the Scroller's Y value stands for the
     * margin.
     */
    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        // The footer shows "loading" even without a listener or while a load runs; onLoadMore goes
        // out at most once until the flag is cleared.
        footerView.setState(2); // loading
        if (xListViewListener != null && !loadingMore) {
            loadingMore = true;
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when ACTION_DOWN was missed, so the first move reports a delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only at the last position, and only if the finger moves up or the footer is
                // already stretched, does the drag reach updateFooter; a negative delta becomes a
                // positive margin change.
                if (getLastVisiblePosition() == totalItemCount - 1
                    && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooter(-deltaY / OFFSET_RADIO);
                }
                break;
            // Every action other than DOWN and MOVE, including UP and CANCEL, ends the gesture.
            default:
                lastY = -1;
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnable
                        && footerView.getBottomMargin() > 50) {
                        // Needs a margin above 50, the same threshold that shows "ready" during
                        // the drag.
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // Always passed on to ListView, so ordinary scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame writes the current value to the footer margin and
        // posts another redraw.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget != 0) {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyXScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the client's listener instead of replacing the internal one installed in
        // initView.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Caches the count, which includes the footer row, for the bottom-of-list checks.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        xListViewListener = l;
    }

    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * onLoadMore is sent from touch or click handling; the receiver must call stopLoadMore when
     * done.
     */
    public interface IXListViewListener {
        void onLoadMore();
    }
}
