package com.oblarel.view.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Expandable list with pull-down refresh through a header and pull-up load-more through a footer.
 * Both grow while dragged, snap back with one shared scroller, and report through
 * IXListViewListener.
 */
public class DropDownExpandableListView extends ExpandableListView
    implements OnScrollListener {

    /**
     * -1 marks no drag in progress; any other value is the raw Y of the previous touch event.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private IXListViewListener xListViewListener;

    // -- header view
    private ListViewHeader headerView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout headerContent;
    private TextView headerTime;
    private int headerHeight;

    // -- footer view
    private ListViewFooter footerView;
    private RelativeLayout footerContent;
    private boolean loadingMore;
    public boolean pullLoadEnable;

    // total list items, used to detect is at the bottom of listview.
    private int totalItemCount;

    private final static float OFFSET_RADIO = 1.8f; // support iOS like pull
                                                    // feature.

    private boolean pullRefreshEnable = true; // 是否下拉刷新
    private boolean refreshing = false; // is refreashing.
    private boolean footerAdded = false;

    /**
     * Header and footer share one Scroller, so this picks which one computeScroll feeds the
     * current Y into.
     */
    private int scrollTarget = 0; // 0: header; 1: footer

    public DropDownExpandableListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // The list listens to its own scrolling to track totalItemCount. The overridden
        // setOnScrollListener only stores the caller's listener, so this link is never replaced.
        super.setOnScrollListener(this);

        // init header view
        headerView = new ListViewHeader(getContext());
        headerContent = (RelativeLayout) headerView
            .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        // init footer view
        footerView = new ListViewFooter(getContext());
        footerContent = (RelativeLayout) footerView
            .findViewById(R.id.xlistview_footer_content);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // headerHeight stays 0 until the first layout, and until then any visible
                    // header height counts as past the refresh threshold.
                    headerHeight = headerContent.getHeight();
                    // Measured once; later size changes of headerContent are not picked up.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable 是否下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!pullRefreshEnable) { // disable, hide the content
            // INVISIBLE rather than GONE keeps the header content's size in layout.
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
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
            // Re-enabling clears loadingMore so an earlier pending load cannot block the next one.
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

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** Ends a refresh: the header goes back. */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    /** Ends a load of more: the footer shows its normal state again. */
    public void onLoadMoreComplete() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0); // normal
        }
    }

    private void notifyXScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) scrollListener;
            l.onXScrolling(this);
        }
    }

    private void moveHeader(float deltaY) {
        if (pullRefreshEnable) {
            headerView.setVisiableHeight((int) deltaY + headerView.getVisiableHeight());
            if (pullRefreshEnable && !refreshing) {
                // 未处于刷新状态，更新箭头
                if (headerView.getVisiableHeight() > headerHeight) {
                    headerView.setState(1); // ready
                } else {
                    headerView.setState(0); // normal
                }
            }
            // Keeps the list pinned to the top while the header changes height.
            setSelection(0); // scroll to top each time
        }
    }

    /**
     * reset header view's height.
     */
    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        if (height == 0)
            return;
        // A refreshing header already at or below its full height stays where it is.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = 0;
        // Example: refreshing at visible height 300 with headerHeight 180 animates from 300 to 180
        // over 400 ms. Not refreshing, it animates to 0.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    private void updateFooter(float deltaY) {
        Logger.debug("debug", "updateFooterHeight = " + deltaY);
        int height = footerView.getBottomMargin() + (int) deltaY;
        if (pullLoadEnable && !loadingMore) {
            // Must match the 50 checked on release in onTouchEvent, so the ready state and the
            // actual load trigger agree.
            if (height > 50) { // height enough to invoke load more.
                footerView.setState(1); // ready
            } else {
                footerView.setState(0); // normal
            }
        }
        footerView.setBottomMargin(height);
        // totalItemCount comes from onScroll and counts header and footer rows, so this selects
        // the last row.
        setSelection(totalItemCount - 1); // scroll to bottom
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        // The footer shows loading even with no listener or a load already running; the guard only
        // stops a second onLoadMore call.
        footerView.setState(2); // loading
        if (xListViewListener != null && !loadingMore) {
            loadingMore = true;
            xListViewListener.onLoadMore();
        }
    }

    /**
     * 安全刷新
     * 如果距离上次刷新已经超过了指定时间，自动刷新
     *
     * @param refreshInterval 检查间隔
     */
    public void autoRefreshData(long refreshInterval) {
        // An empty refresh-time label means no earlier refresh is known, so nothing is triggered.
        String refreshTimeString = headerTime.getText().toString();
        if (refreshTimeString == null || refreshTimeString.isEmpty()) {
            return;
        }
        long refreshTime = Utility.parseDateTime(refreshTimeString);
        long currentTime = System.currentTimeMillis();
        long timePasted = currentTime - refreshTime;
        if (pullRefreshEnable && !refreshing && timePasted > refreshInterval) {
            refreshing = true;
            headerView.setState(2); // refreshing
            if (xListViewListener != null) {
                xListViewListener.onRefresh();
            }
            // Setting the height to exactly headerHeight makes resetHeader return early, so the
            // header stays fully open while refreshing.
            headerView.setVisiableHeight(headerHeight);
            resetHeader();
            setSelection(0); // scroll to top each time
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when the first event seen is not ACTION_DOWN, so the first move gives a
        // delta of 0 instead of a jump measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dividing by OFFSET_RADIO damps the pull: a 90 px finger move changes the header
                // by 50 px.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                    && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    moveHeader(deltaY / OFFSET_RADIO);
                    notifyXScrolling();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                    && (footerView.getBottomMargin() > 0 || deltaY < 0)
                    && pullLoadEnable) {
                    // last item, already pulled up or want to pull up.
                    updateFooter(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Every action other than down and move, including up, cancel and
                // secondary-pointer actions, ends the drag here.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnable && headerView.getVisiableHeight() > headerHeight && !refreshing) {
                        refreshing = true;
                        headerView.setState(2); // refreshing
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnable
                        && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Requests another frame so computeScroll runs again until the scroller finishes.
            postInvalidate();
            notifyXScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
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
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        xListViewListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        /**
         * Called while the header is dragged and on every animation step of header or footer.
         */
        void onXScrolling(View view);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
