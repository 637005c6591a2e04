/*
 * Coordinates a two-stage vertical drag between a header that can be resized and a sliding view
 * whose top margin runs from defaultTopMargin at rest to 0 when folded. DragViewTouchListener
 * moves both views directly during a gesture. On release it calls the settle methods here, which
 * animate the distance that is left and then fix the final margin, height and flags. The fields
 * are package-private state that the touch listener and the separate animation listeners also
 * write, so the flags must agree across all of them. captureOrigin must first run after layout,
 * because the bounds and thresholds it records once are read by every settle method.
 */
package com.oblarel.view.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.view.animation.DragAnimation;
import com.oblarel.view.animation.ResizeAnimation;

public class DragView {
    View foldView;
    View headerView;
    View slidingView;
    DropView dropView;

    /**
     * Raw screen Y of the previous touch event. Each move is measured against it.
     */
    int lastRawY;
    /**
     * A fifth of the sliding view's height. A release that has moved less than this sends the
     * sliding view back to where the drag began.
     */
    int dropThreshold;
    /**
     * Resting top margin of the sliding view, read from a dimension resource. The folded position
     * is margin 0.
     */
    int defaultTopMargin;

    // 缓存slidingView的原始位置
    int originLeft=-1;
    int originTop=-1;
    int originRight=-1;
    int originBottom=-1;
    /**
     * Signed pixels the sliding view has moved in the current drag. It is reset to 0 on release
     * and whenever the drag hits either end, and the settle methods read it to size their
     * animation.
     */
    int totalDy;

    /**
     * Full header height, captured once. headerThreshold is a fifth of it, and it sets both the
     * snap point on release and how far the header may shrink once sliding has started.
     */
    int headerUnfoldHeight;
    int headerThreshold;

    /**
     * True while the sliding view sits at margin 0. isOpened reports it.
     */
    boolean folded;
    /**
     * True once the header is at its full height, and false once it has collapsed to 0.
     */
    boolean headerFolded;
    /**
     * Set while the current gesture is resizing the header rather than sliding. On release it
     * picks the header settle path instead of the sliding one.
     */
    boolean headerBusy;
    /**
     * Keeps a gesture in sliding mode once it starts, so upward moves keep sliding the view
     * instead of resizing the header. It is cleared at either end and on release.
     */
    boolean topDragging;

    /**
     * Set once the sliding view has moved in this gesture. After that, upward moves shrink the
     * header with resistance instead of one to one.
     */
    boolean slidingStarted;
    /**
     * Cleared on each touch down. When it is true on release, headerViewListener hears
     * onHeaderViewFold(true).
     */
    boolean foldOnRelease;

    private ResizeAnimation headerAnimation;
    private DragAnimation slideAnimation;

    DropProgressListener dropProgressListener;
    GuideAnimationListener guideAnimationListener;
    HeaderViewListener headerViewListener;
    GuideListener guideListener;

    private final DragViewTouchListener touchListener = new DragViewTouchListener();

    /**
     * @param headerView the header that folds away above the sliding view
     * @param slidingView the view dragged up and down
     * @param foldView shown while the header is not fully unfolded
     * @param dropView also fed the drag, so it can stretch
     */
    public DragView(View headerView, View slidingView, View foldView, DropView dropView) {
        this.headerView = headerView;
        this.slidingView = slidingView;
        this.foldView = foldView;
        this.dropView = dropView;
        touchListener.dragView = this;
    }

    /** Feeds a touch on any of the dragged views to the drag; always consumes it. */
    public boolean handleTouch(View v, MotionEvent event) {
        return touchListener.onTouch(v, event);
    }

    /** Records the sliding view's resting bounds and the thresholds, once. */
    void captureOrigin() {
        // An originTop of -1 means nothing has been captured yet, so later calls keep the first
        // values. For example, a 1000 px sliding view gives dropThreshold 200, and a 400 px header
        // gives headerThreshold 80.
        if (originTop == -1) {
            originTop = slidingView.getTop();
            originLeft = slidingView.getLeft();
            originRight = slidingView.getRight();
            originBottom = slidingView.getBottom();
            dropThreshold = slidingView.getHeight() / 5;
            headerUnfoldHeight = headerView.getHeight();
            headerThreshold = headerUnfoldHeight / 5;
            defaultTopMargin = slidingView.getResources().getDimensionPixelSize(R.dimen.userinfo_slidingdraw_margin_top);
        }
    }

    /** Whether the sliding view is drawn all the way up (folded). */
    public boolean isOpened() {
        return folded;
    }

    /** Slides the view all the way up, as a long drag would. */
    public void open() {
        if (!folded) {
            captureOrigin();
            // totalDy is cleared so the fold animation covers the whole distance from the resting
            // margin.
            totalDy = 0;
            playFold();
        }
    }

    /** Slides the view back down to where it rests, as a long drag would. */
    public void close() {
        if (folded) {
            captureOrigin();
            totalDy = 0;
            toUnload();
        }
    }

    public void setHeaderViewListener(HeaderViewListener headerViewListener) {
        this.headerViewListener = headerViewListener;
    }

    /**
     * Receives headerFolded each time the header reaches full height (true) or collapses to 0
     * (false). It must be set before the first gesture.
     */
    public interface HeaderViewListener {
        void onHeaderViewFold(boolean fold);
    }

    public boolean isHeaderBusy() {
        return headerBusy;
    }

    /**
     * Animates the sliding view back over the distance dragged so far, then restores the resting
     * margin. The duration is half a millisecond per pixel, so a totalDy of 120 gives 60 ms. A
     * move of 0 or 1 px skips the animation and only clears folded.
     */
    final void playUnfold() {
        int duration = (int) (Math.abs(totalDy) * 0.5f);
        if (duration < 1) {
            this.folded = false;
            return;
        }
        slideAnimation = new DragAnimation(slidingView, slidingView.getLeft(), slidingView.getLeft(), 0, -totalDy);
        slideAnimation.setTopRange(originTop, originTop + Math.abs(defaultTopMargin));
        slideAnimation.setDropProgressListener(dropProgressListener);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.d("debug", "playUnfold  gone");
                slidingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Puts the view back at the bounds recorded by captureOrigin before it restores
                // the margin. dropProgressListener must be set before any settle animation ends.
                slidingView.layout(originLeft, originTop, originRight, originBottom);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
                layoutParams.topMargin = slidingView.getResources().getDimensionPixelSize(R.dimen.userinfo_slidingdraw_margin_top);
                slidingView.requestLayout();
                slidingView.setVisibility(View.VISIBLE);
                folded = false;
                dropProgressListener.onDropProgress(0);
                Logger.d("debug", "playUnfold  visible");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slidingView.startAnimation(slideAnimation);
    }

    /**
     * Finishes a fold from the resting position. y is the distance left to margin 0, which is the
     * size of the resting margin minus what was already dragged. With a 300 px margin and a
     * totalDy of 100, y is 200 and the animation runs 100 ms.
     */
    final void playFold() {
        int y = Math.abs(defaultTopMargin) - totalDy;
        int duration = (int) (Math.abs(y) * 0.5f);
        if (duration < 1) {
            this.folded = true;
            return;
        }
        slideAnimation = new DragAnimation(slidingView, slidingView.getLeft(), slidingView.getLeft(), 0, y);
        slideAnimation.setTopRange(originTop, originTop + Math.abs(defaultTopMargin));
        slideAnimation.setDropProgressListener(dropProgressListener);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slidingView.setVisibility(View.GONE);
                Logger.d("debug", "playFold  gone");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
                layoutParams.topMargin = 0;
                slidingView.requestLayout();
                slidingView.setVisibility(View.VISIBLE);
                folded = true;
                dropProgressListener.onDropProgress(1);
                Logger.d("debug", "playFold  visible");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slidingView.startAnimation(slideAnimation);
    }

    /**
     * Returns an already folded view to margin 0 after a short drag. y undoes totalDy, so a drag
     * of -80 px animates 80 px back in 40 ms.
     */
    final void toFold() {
        int y = 0 - totalDy;
        int duration = (int) (Math.abs(y) * 0.5f);
        if (duration < 1) {
            this.folded = true;
            return;
        }
        Logger.d("debug", "toLoad y = " + y);
        slideAnimation = new DragAnimation(slidingView, slidingView.getLeft(), slidingView.getLeft(), 0, y);
        slideAnimation.setTopRange(originTop, originTop + Math.abs(defaultTopMargin));
        slideAnimation.setDropProgressListener(dropProgressListener);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slidingView.setVisibility(View.GONE);
                Logger.d("debug", "toFold  gone");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
                layoutParams.topMargin = 0;
                slidingView.requestLayout();
                slidingView.setVisibility(View.VISIBLE);
                dropProgressListener.onDropProgress(1);
                folded = true;
                Logger.d("debug", "toFold  visible");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slidingView.startAnimation(slideAnimation);
    }

    /**
     * Moves a folded view to its resting margin. y is defaultTopMargin minus totalDy, the gap left
     * after the drag. With defaultTopMargin at -300 and a totalDy of -220, y is -80 and the
     * animation takes 40 ms.
     */
    final void toUnload() {
        int y = defaultTopMargin - totalDy;
        int duration = (int) (Math.abs(y) * 0.5f);
        if (duration < 1) {
            this.folded = false;
            return;
        }
        Logger.d("debug", "toupload y = " + y);
        slideAnimation = new DragAnimation(slidingView, slidingView.getLeft(), slidingView.getLeft(), 0, y);
        slideAnimation.setTopRange(originTop, originTop + Math.abs(defaultTopMargin));
        slideAnimation.setDropProgressListener(dropProgressListener);
        slideAnimation.setFillEnabled(true);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slidingView.setVisibility(View.GONE);
                Logger.d("debug", "toUnload  gone");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
                layoutParams.topMargin = defaultTopMargin;
                slidingView.requestLayout();
                slidingView.setVisibility(View.VISIBLE);
                folded = false;
                dropProgressListener.onDropProgress(0);
                Logger.d("debug", "toUnload  visible");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slidingView.startAnimation(slideAnimation);
    }

    /**
     * Grows the header from its current layout height back to headerUnfoldHeight at half a
     * millisecond per pixel, then sets headerFolded, hides foldView and tells the listeners. Going
     * from 300 px to a 400 px full height takes 50 ms. A header already at full height returns at
     * once, with headerBusy cleared and no listener call.
     */
    public void playHeaderFold() {
        headerBusy = true;
        int mHeight = headerView.getLayoutParams().height;
        Logger.d("debug", "palyFoldHeader mHeight = " + mHeight + "; headerViewHeight = " + headerUnfoldHeight);

        headerAnimation = new ResizeAnimation(headerView,
                headerView.getWidth(), mHeight,
                headerView.getWidth(), headerUnfoldHeight);

        long headerDuration = (long) ((headerUnfoldHeight - mHeight) * 0.5f);
        if (headerDuration < 1) {
            this.headerBusy = false;
            return;
        }

        headerAnimation.setDuration(headerDuration);
        headerAnimation.setInterpolator(new DecelerateInterpolator());
        headerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerFolded = true;
                headerViewListener.onHeaderViewFold(headerFolded);
                foldView.setVisibility(View.GONE);
                headerBusy = false;
                // The full height is also written into the layout params, because the touch
                // listener reads the header height from there on the next drag.
                headerView.getLayoutParams().height = headerUnfoldHeight;
                headerView.requestLayout();
                if (guideAnimationListener != null) {
                    guideAnimationListener.onGuideAnimationShow(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        headerView.startAnimation(headerAnimation);

    }

    /**
     * Collapses the header to height 0 at half a millisecond per pixel of its current height, and
     * shows foldView from the start. A header under 2 px tall returns at once.
     */
    public void playHeaderUnfold() {
        headerBusy = true;
        int mHeight = headerView.getLayoutParams().height;
        Logger.d("debug", "palyFoldHeader mHeight = " + mHeight + "; headerViewHeight = " + headerUnfoldHeight);
        long headerDuration = (long) (mHeight * 0.5f);
        if (headerDuration < 1) {
            this.headerBusy = false;
            return;
        }

        headerAnimation = new ResizeAnimation(headerView,
                headerView.getWidth(), mHeight,
                headerView.getWidth(), 0);

        headerAnimation.setDuration(headerDuration);
        headerAnimation.setInterpolator(new DecelerateInterpolator());
        headerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                foldView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerFolded = false;
                foldView.setVisibility(View.VISIBLE);
                headerView.getLayoutParams().height = 0;
                headerView.requestLayout();
                headerViewListener.onHeaderViewFold(headerFolded);
                headerBusy = false;
                if (guideAnimationListener != null) {
                    guideAnimationListener.onGuideAnimationShow(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        headerView.startAnimation(headerAnimation);

    }

    public void setDropProgressListener(DropProgressListener dropProgressListener) {
        this.dropProgressListener = dropProgressListener;
    }

    public void setGuideAnimationListener(GuideAnimationListener guideAnimationListener) {
        this.guideAnimationListener = guideAnimationListener;
    }

    /**
     * Receives the sliding view's position as a fraction: 0 at the resting margin, 1 at margin 0,
     * and values in between during a drag.
     */
    public interface DropProgressListener {
        void onDropProgress(float dropProgress);
    }

    /**
     * Told true when the header has collapsed to 0. Told false when the header reaches full
     * height, or when it shrinks to its limit after sliding has started.
     */
    public interface GuideAnimationListener {
        void onGuideAnimationShow(boolean isShow);
    }

    /** Hears of the user's first drag of the sliding view, which ends the drag guide. */
    public void setGuideListener(GuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * onUseDrag fires on the first sliding move. The touch listener then drops the reference, so
     * it is not called again.
     */
    public interface GuideListener {
        void onUseDrag();

        /** Whether the host can show the drag open as a guide. */
        boolean shouldOpenDrag();
    }
}
