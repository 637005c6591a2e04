/*
 * A ListView whose first header is a frame holding a cover image, a shadow view and optional
 * overlay content; dragging down while the list cannot scroll toward its start stretches that
 * header. onInterceptTouchEvent and onTouchEvent share the pointer and zoom fields
 * (activePointerId, lastMotionY, currentZoom, maxZoom), which resetTouch clears on release. Each
 * release calls endScaling, which starts ScalingRunnalable to ease the header back to headerHeight
 * by re-posting itself every frame. The view registers itself as its own scroll listener: onScroll
 * and onScrollStateChanged turn the scroll position into a title alpha and a scale factor for the
 * registered listeners, then forward each callback to the outer listener.
 */
package com.oblarel.view.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.Logger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Quintic ease-out, 1 + (input - 1)^5: input 0 gives 0, 0.5 gives 0.96875 and 1 gives 1, so
     * most of the shrink happens early.
     */
    private static final Interpolator zoomInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float t = input - 1;
            return t * t * t * t * t + 1;
        }
    };
    /**
     * Read only in initView, so a change affects only views built afterwards; the header height is
     * screenWidth times this value, e.g. 1080 gives 810.
     */
    public static float zoomRatio = 0.75f;
    int activePointerId = -1;
    float lastMotionY = -1;
    /**
     * -1 marks "no gesture"; during a drag this is the header height as a multiple of
     * headerHeight, between 1 and maxZoom.
     */
    float currentZoom = -1;
    float maxZoom = -1;
    private float screenHeight;
    private int screenWidth;
    private float maxChildHeight = 0;
    /**
     * Distance in pixels the content has scrolled past the top, estimated in onScroll and
     * onScrollStateChanged.
     */
    float scrollOffset = 0;
    private FrameLayout headerContainer;
    private int touchSlop;
    private ScalingRunnalable scalingRunnable;
    private int headerHeight;
    private OnScrollListener scrollListener;
    private SimpleDraweeView coverImage;
    private View titleView;
    private ImageView shadowView;
    private OnAlphaChangeListener alphaChangeListener;
    private OnUpOrDownClickListener upOrDownClickListener;
    private OnScaleScrollListener scaleScrollListener;
    private int titleFadeStart = 0;
    private int titleFadeEnd = 0;
    private float scaleThresholdStart = 0;
    private float scaleThresholdEnd = 0;
    private float currentScroll = 0;
    private final PointF lastTouchPoint = new PointF();
    private float lastTouchY;

    public PullToZoomListView(Context context) {
        super(context);
        initView(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs on every release, whether or not the header was stretched; startAnimation measures the
     * current stretch and run does nothing when it is 1 or less.
     */
    private void endScaling() {
        if (headerContainer.getBottom() >= headerHeight) {
            Logger.debug("test", "endScraling");
        }
        scalingRunnable.startAnimation(200L);
    }

    /**
     * The context must be an Activity, because the cast below throws otherwise; the screen size
     * read here bounds the zoom.
     */
    private void initView(Context context) {
        final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(localDisplayMetrics);
        screenHeight = localDisplayMetrics.heightPixels;
        headerContainer = new FrameLayout(context);
        coverImage = new SimpleDraweeView(context);
        coverImage.setPadding(-20, 0, -20, 0);
        GenericDraweeHierarchy hierarchy = coverImage.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        coverImage.setHierarchy(hierarchy);
        screenWidth = localDisplayMetrics.widthPixels;
        // headerContainer is new and has no layout params yet, so setHeaderSize creates
        // AbsListView params and sets headerHeight before any layout.
        this.setHeaderSize(screenWidth, (int) (screenWidth * zoomRatio));
        shadowView = new ImageView(context);
        FrameLayout.LayoutParams LParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shadowView.setLayoutParams(LParams);

        headerContainer.addView(coverImage);
        headerContainer.addView(shadowView);
        // Added before any caller's header, so the zoom frame is always child 0 while the list is
        // at its start, which onScroll relies on.
        addHeaderView(headerContainer);

        scalingRunnable = new ScalingRunnalable();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Goes to super because the override below only stores the outer listener, which this view
        // forwards to.
        super.setOnScrollListener(this);
    }

    /**
     * The view is laid over the cover and shadow, bottom-aligned inside the frame, and is drawn
     * above them because it is added later.
     */
    public void setHeadViewContent(View view) {
        if (view != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.BOTTOM;
            view.setLayoutParams(params);
            headerContainer.addView(view);
        }
    }

    /**
     * Adds an ordinary list header below the zoom frame; it does not stretch.
     */
    public void addHeadViews(View v) {
        if (v != null) {
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            addHeaderView(v);
        }
    }

    /**
     * Handle a pointer up and pick a new primary pointer.
     */
    private void handlePointerUp(MotionEvent event) {

        final int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            if (pointerIndex == 0) {
                return;
            } else {

                // Pick a new pointer to pick up the slack.
                lastMotionY = event.getY(0);
                activePointerId = event.getPointerId(0);

            }
        }

    }

    private void resetTouch() {
        activePointerId = -1;
        lastMotionY = -1;
        maxZoom = -1;
        currentZoom = -1;
    }

    public void setIvCoverResourceBitmap(int resId) {
        // Each cover loader decodes at screen width by the current headerHeight.
        FrescoManager.fromResource(resId).resize(this.screenWidth, this.headerHeight).into(coverImage);
    }

    public void setIvCoverFromUrl(String sIvCoverUrl) {
        FrescoManager.fromUrl(sIvCoverUrl).resize(this.screenWidth, this.headerHeight).placeholder(R.drawable.userinfo_defalut_cover).into(coverImage);
    }

    public void setLocalCoverImageFromUrl(String imgUrl) {
        FrescoManager.fromLocalUrl(imgUrl).resize(this.screenWidth, this.headerHeight).placeholder(R.drawable.userinfo_defalut_cover).into(coverImage);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * The title fades in over the last titleView-height pixels of the cover: cover 810 and title
     * 150 give 660 to 810.
     */
    private void calculateTitleRange() {
        titleFadeEnd = coverImage.getHeight();
        titleFadeStart = titleFadeEnd - titleView.getHeight();
    }

    /**
     * Example: with the range 660 to 810 and scrollOffset 735, alpha is 255 * 75 / 150 = 127; the
     * listener is only called when a title view is set.
     */
    private void updateTitleAlpha() {
        if (titleView != null) {
            calculateTitleRange();
            if (scrollOffset < titleFadeStart) {
                if (alphaChangeListener != null) {
                    alphaChangeListener.change(0);
                }
            } else if (scrollOffset < titleFadeEnd) {
                if (alphaChangeListener != null) {
                    alphaChangeListener.change((int) (255 * (scrollOffset - titleFadeStart) / (titleFadeEnd - titleFadeStart)));
                }
            } else {
                if (alphaChangeListener != null) {
                    alphaChangeListener.change(255);
                }
            }
        }
    }

    /**
     * scaleThresholdStart uses titleFadeEnd from the latest calculateTitleRange, which runs in
     * updateTitleAlpha after updateScale, so it stays 0 until a title view exists.
     */
    private void calculateScaleThresholds() {
        scaleThresholdEnd = coverImage.getHeight() * 6 / 10f;
        scaleThresholdStart = titleFadeEnd * 2 / 10f;
    }

    /**
     * Example: cover 810 gives an end of 486 and a start of 162; currentScroll 324 gives 1 - 162 /
     * 324 = 0.5, clamped to 0..1.
     */
    private void updateScale() {
        calculateScaleThresholds();
        if (currentScroll < scaleThresholdStart) {
            if (scaleScrollListener != null)
                scaleScrollListener.onScale(1);
        } else if (currentScroll > scaleThresholdStart) {
            float scale = 1 - (currentScroll - scaleThresholdStart) / (scaleThresholdEnd - scaleThresholdStart);
            if (scaleScrollListener != null) {
                if (scale > 1) scale = 1;
                if (scale < 0) scale = 0;
                scaleScrollListener.onScale(scale);
            }
        }
    }

    /**
     * Only records gesture state for onTouchEvent; whether to intercept is still decided by super.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scalingRunnable.isFinished) {
                    scalingRunnable.stop();
                }

                lastMotionY = event.getY();

                activePointerId = event.getPointerId(0);

                // screenHeight is a float, so this is float division: 1920 over 810 allows about
                // 2.37 times the base height.
                maxZoom = screenHeight / this.headerHeight;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int actionIndex = event.getActionIndex();
                lastMotionY = event.getY(actionIndex);
                activePointerId = event.getPointerId(actionIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                lastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                resetTouch();
                endScaling();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Falls back to the measured height only when no size was ever set.
        if (headerHeight == 0)
            headerHeight = headerContainer.getHeight();
    }

    @SuppressLint("NewApi")
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Child 0 is the zoom header at position 0, so scrollOffset is minus its top; past it,
        // every row is assumed to be as tall as child 0.
        View item = view.getChildAt(0);
        if (item != null) {
            int top = item.getTop();
            int height = item.getHeight();
            if (firstVisibleItem == 0) {
                scrollOffset = firstVisibleItem * height - top;
                currentScroll = scrollOffset;
                updateScale();
            } else {
                // Example: cover 810, first visible 3, row height 200 and top -50 give 810 + 400 +
                // 50 = 1260.
                scrollOffset = coverImage.getHeight() + (firstVisibleItem - 1) * height - top;
            }
            updateTitleAlpha();
            if (maxChildHeight < height) {
                maxChildHeight = height;
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // Recomputes the offset once scrolling settles, so alpha and scale match the final
        // position.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            View item = view.getChildAt(0);
            if (item != null) {
                int position = view.getFirstVisiblePosition();
                int top = item.getTop();
                int height = item.getHeight();

                if (position == 0) {
                    scrollOffset = position * height - top;
                    currentScroll = scrollOffset;
                    updateScale();
                } else {
                    scrollOffset = coverImage.getHeight() + (position - 1) * height - top;
                }
                updateTitleAlpha();
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        Log.d("PullToZoomListView", "" + (event.getAction() & MotionEvent.ACTION_MASK));
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scalingRunnable.isFinished) {
                    scalingRunnable.stop();
                }

                lastMotionY = event.getY();

                activePointerId = event.getPointerId(0);

                maxZoom = screenHeight / this.headerHeight;
                // The float cast keeps the fraction: a bottom of 1200 over 810 gives about
                // 1.48.
                this.currentZoom = (float) headerContainer.getBottom() / this.headerHeight;
                this.lastTouchPoint.x = x;
                this.lastTouchPoint.y = y;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int actionIndex = event.getActionIndex();
                lastMotionY = event.getY(actionIndex);
                activePointerId = event.getPointerId(actionIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("onTouchEvent", "mActivePointerId" + activePointerId);
                //判断触摸方向
                if (Math.abs(event.getY() - this.lastTouchPoint.y) > touchSlop) {
                    if (upOrDownClickListener != null) {
                        if (event.getY() > lastTouchY) {
                            upOrDownClickListener.onPullDown();
                        } else {
                            upOrDownClickListener.onPullUp();
                        }
                    }
                }
                // The tracked pointer may be gone; -1 skips zoom handling for this event.
                final int adjustedPointerIndex = event.findPointerIndex(activePointerId);

                if (adjustedPointerIndex == -1) {
                    break;
                }
                if (lastMotionY == -1) {
                    lastMotionY = event.getY(adjustedPointerIndex);
                }
                // While the list can still scroll toward its start, only the position is tracked
                // and the list scrolls normally.
                if (isAtTop()) {
                    lastMotionY = event.getY(adjustedPointerIndex);
                    break;
                } else {
                    ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
                    float deltaY = event.getY(adjustedPointerIndex) - lastMotionY + headerContainer.getBottom();
                    // The header follows half the finger travel. Example: headerHeight 810, bottom
                    // 810, zoom 1 and 162 px down give 972 / 810 = 1.2, then (1.2 - 1) / 2 + 1 =
                    // 1.1, a height of 891.
                    float newScale = ((deltaY / this.headerHeight) - this.currentZoom) / 2 + this.currentZoom;
                    // Pushing up at base size pins the header to headerHeight and hands the event
                    // to the list, so it scrolls instead of shrinking.
                    if (this.currentZoom <= 1.0 && newScale < this.currentZoom) {
                        params.height = this.headerHeight;
                        headerContainer.setLayoutParams(params);
                        return super.onTouchEvent(event);
                    }
                    this.currentZoom = Math.min(Math.max(newScale, 1.0f), maxZoom);
                    params.height = (int) (this.headerHeight * currentZoom);
                    // The new height is applied only while it stays below screen height.
                    if (params.height < this.screenHeight) {
                        headerContainer.setLayoutParams(params);
                    }
                    lastMotionY = event.getY(adjustedPointerIndex);
                    // Consuming the move keeps the list from scrolling while the header stretches.
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is treated like up: release callback, reset, and the header eases back.
                if (upOrDownClickListener != null) {
                    upOrDownClickListener.onTouchRelease();
                }
                resetTouch();
                endScaling();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Before API 14 this returns true when a row is above the top padding or the first visible
     * position is past 0; otherwise it returns whether the list can scroll toward its start.
     */
    public boolean isAtTop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getChildCount() > 0 && (getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < getPaddingTop());
        }
        return ViewCompat.canScrollVertically(this, -1);
    }

    public void setHeaderSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new AbsListView.LayoutParams(width, height);
        layoutParams.width = width;
        layoutParams.height = height;
        headerContainer.setLayoutParams(layoutParams);
        this.headerHeight = height;
    }

    /**
     * Replaces the outer listener that onScroll and onScrollStateChanged forward to; the list's
     * own listener stays this view.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setShadow(int resId) {
        shadowView.setBackgroundResource(resId);
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener listener) {
        this.alphaChangeListener = listener;
    }

    public void setOnUpOrDownClickListener(OnUpOrDownClickListener mListener) {
        this.upOrDownClickListener = mListener;
    }

    public void setOnScaleScrollListener(PullToZoomListView.OnScaleScrollListener mListener) {
        this.scaleScrollListener = mListener;
    }

    public interface OnAlphaChangeListener {

        public void change(int alpha);
    }

    public interface OnScaleScrollListener {

        public void onScale(float scale);
    }

    public interface OnUpOrDownClickListener {
        public void onPullDown();

        public void onPullUp();

        public void onTouchRelease();
    }

    /**
     * Cleared by stop on the next touch down so a new drag is not fought by the animation.
     */
    class ScalingRunnalable implements Runnable {
        long duration;
        float startScale;
        long startTime;
        boolean isFinished = true;

        public void stop() {
            isFinished = true;
        }

        /**
         * Example: startScale 1.5, duration 200, 100 ms in: progress 0.5 gives 0.96875, so scale
         * is 1.5 - 0.5 * 0.96875 ≈ 1.016; it re-posts each frame until scale reaches 1.
         */
        public void run() {
            if (!isFinished) {
                if (startScale > 1.0f) {
                    // Progress uses the same uptime clock as startAnimation. It is not clamped,
                    // but from 1 on the scale is no longer above 1 and the loop stops.
                    float progress = ((float) SystemClock.uptimeMillis() - (float) startTime)
                            / duration;
                    float scale = startScale - (startScale - 1.0f)
                            * zoomInterpolator.getInterpolation(progress);

                    ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
                    if (scale > 1.0f) {
                        layoutParams.height = headerHeight;
                        layoutParams.height = (int) (headerHeight * scale);
                        headerContainer.setLayoutParams(layoutParams);
                        post(this);
                        return;
                    }

                    isFinished = true;
                }
            }
        }

        public void startAnimation(long animationDuration) {
            startTime = SystemClock.uptimeMillis();
            duration = animationDuration;
            // Float division keeps the fraction; a bottom of 1215 over 810 starts at 1.5.
            startScale = ((float) headerContainer.getBottom() / headerHeight);
            isFinished = false;
            post(this);
        }
    }
}
