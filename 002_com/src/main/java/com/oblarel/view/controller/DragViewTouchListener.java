/*
 * Turns raw touch events into the DragView gesture. Each move is the change in raw screen Y since
 * the previous event, and it either resizes the header or moves the sliding view's top margin,
 * clamped at both ends. On release, the leftover distance goes to DragView's settle animations,
 * and thresholds choose the target. Every event is consumed. Events also go to the DropView while
 * it is expanded, when the sliding view reaches margin 0, and on release.
 */
package com.oblarel.view.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

class DragViewTouchListener implements View.OnTouchListener {
    DragView dragView;
    /**
     * The fraction of a pixel left over from the scaled header step. It is carried into the next
     * move so that slow drags still add up.
     */
    private float headerDyRemainder;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.d("debug", "DragVuew onTouch!!");
        int action = event.getAction();
        int y = (int) event.getRawY();
        int iTop = dragView.slidingView.getTop();
        int defDy = y - dragView.lastRawY;
        // Runs on every event, but it records values only on the first call.
        dragView.captureOrigin();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping any running animation lets a new touch take over a view that is
                // mid-settle.
                dragView.slidingView.clearAnimation();
                dragView.headerView.clearAnimation();
                dragView.lastRawY = y;
                dragView.slidingStarted = false;
                dragView.foldOnRelease = false;
                headerDyRemainder = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.d("debug", "---- tallyY = " + dragView.totalDy + "; fold == " + dragView.folded);
                dragView.dropView.dispatchTouchEvent(event);
                // A gesture that resized the header settles the header; otherwise the sliding view
                // settles. For example, with a dropThreshold of 200, an unfolded view dragged 150
                // px springs back through playUnfold, and one dragged 250 px finishes through
                // playFold.
                if (!dragView.headerBusy) {
                    if (dragView.folded) {
                        if (Math.abs(dragView.totalDy) < dragView.dropThreshold) {
                            dragView.toFold();
                        } else {
                            dragView.toUnload();
                        }
                    } else {
                        if (Math.abs(dragView.totalDy) < dragView.dropThreshold) {
                            dragView.playUnfold();
                        } else {
                            dragView.playFold();
                        }
                    }
                } else {
                    // The header settle compares the layout height with headerThreshold. Take a
                    // 400 px full height and a threshold of 80. Starting from full height, a
                    // header now 300 px tall has shrunk 100, which is more than 80, so it
                    // collapses; at 350 px it grows back. Starting from collapsed, any height over
                    // 80 grows to full.
                    int mHeight = dragView.headerView.getLayoutParams().height;
                    Logger.d("debug", "headerView mHeight = " + mHeight + "; headerUnfoldHeight = " + dragView.headerThreshold + "; headerFold = " + dragView.headerFolded);
                    if (dragView.headerFolded) {
                        if (dragView.headerUnfoldHeight - mHeight > dragView.headerThreshold) {
                            dragView.playHeaderUnfold();
                        } else {
                            dragView.playHeaderFold();
                        }
                    } else {
                        if (mHeight > dragView.headerThreshold) {
                            dragView.playHeaderFold();
                        } else {
                            dragView.playHeaderUnfold();
                        }
                    }
                }
                if (dragView.foldOnRelease) {
                    dragView.headerViewListener.onHeaderViewFold(true);
                }
                // These resets run after the settle methods have been called, so headerBusy is
                // already false while a header animation still plays. totalDy is cleared last
                // because the settle methods read it when they start.
                dragView.headerBusy = false;
                dragView.topDragging = false;

                dragView.totalDy = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // While the DropView is expanded, it takes the moves and neither view changes.
                if (dragView.dropView.expanded) {
                    dragView.dropView.dispatchTouchEvent(event);
                } else if (defDy != 0) {
                    // 执行测试，判断view是否达到了上下沿。

                    if (defDy < 0 && !dragView.folded && !dragView.topDragging) {
                        // The finger is moving up before the sliding view has folded or entered
                        // sliding mode, so the header shrinks.
                        if (dragView.slidingStarted) {
                            dragView.headerBusy = true;
                            dragView.foldOnRelease = false;
                            dragView.foldView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams slidingParams = (RelativeLayout.LayoutParams) dragView.headerView.getLayoutParams();
                            // After sliding has started, the header shrinks with resistance at a
                            // rate of 0.25 minus (1 minus full height over current height). At
                            // full height the factor is 0.25, so a -10 px move gives -2.5: the
                            // header loses 2 px and -0.5 carries into the next move. It stops at
                            // full height minus headerThreshold, which is 320 px for a 400 px
                            // header.
                            float scaledDy = (defDy) * (0.25f - (1 - dragView.headerUnfoldHeight / (float) slidingParams.height)) + headerDyRemainder;
                            int stepDy = (int) scaledDy;
                            headerDyRemainder = scaledDy - stepDy;
                            slidingParams.height += stepDy;
                            if (slidingParams.height < dragView.headerUnfoldHeight - dragView.headerThreshold) {
                                slidingParams.height = dragView.headerUnfoldHeight - dragView.headerThreshold;
                                if (dragView.guideAnimationListener != null) {
                                    dragView.guideAnimationListener.onGuideAnimationShow(false);
                                }
                            }
                            dragView.headerView.requestLayout();
                        } else {
                            // With no sliding yet, the header follows the finger one to one. It
                            // snaps to 0 once it is under 10 px, which ends the header phase for
                            // this gesture.
                            dragView.headerBusy = true;
                            dragView.foldView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams slidingParams = (RelativeLayout.LayoutParams) dragView.headerView.getLayoutParams();
                            slidingParams.height += defDy;
                            if (slidingParams.height < 10) {
                                slidingParams.height = 0;
                                dragView.headerFolded = false;
                                dragView.headerViewListener.onHeaderViewFold(dragView.headerFolded);
                                dragView.totalDy = 0;
                                dragView.headerBusy = false;
                                if (dragView.guideAnimationListener != null) {
                                    dragView.guideAnimationListener.onGuideAnimationShow(true);
                                }
                            }
                            dragView.headerView.requestLayout();
                        }
                    } else if ((dragView.headerFolded && !dragView.headerBusy) || dragView.topDragging) {
                        // A sliding drag stays in this branch until it reaches either end or the
                        // finger lifts.
                        dragView.topDragging = true;
                        dragView.slidingStarted = true;
                        if (dragView.guideListener != null) {
                            dragView.guideListener.onUseDrag();
                            dragView.guideListener = null;
                        }
                        // sliding drawer up
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.slidingView.getLayoutParams();
                        boolean moveTop = true;
                        int nextMargin = layoutParams.topMargin + defDy;

                        // 执行测试，判断view是否达到了上下沿。
                        dragView.totalDy += defDy;

                        // Reaching the resting margin clamps the view there and leaves sliding
                        // mode. totalDy goes to 0, so the next drag is counted from this point.
                        if (nextMargin <= dragView.defaultTopMargin) {
                            dragView.totalDy = 0;
                            layoutParams.topMargin = dragView.defaultTopMargin;
                            dragView.slidingView.requestLayout();
                            dragView.folded = false;
                            dragView.topDragging = false;
                            if (dragView.dropProgressListener != null) {
                                dragView.dropProgressListener.onDropProgress(0);
                            }

                            moveTop = false;
                            Logger.d("motionEvent", "moveTop <<<<< top = true!!");
                        }

                        // Reaching margin 0 clamps the view there, sets folded, and also hands the
                        // event to the DropView.
                        if (nextMargin >= 0) {
                            dragView.totalDy = 0;
                            layoutParams.topMargin = 0;
                            dragView.slidingView.requestLayout();
                            dragView.folded = true;
                            dragView.topDragging = false;
                            dragView.dropView.dispatchTouchEvent(event);
                            if (dragView.dropProgressListener != null) {
                                dragView.dropProgressListener.onDropProgress(1);
                            }
                            moveTop = false;
                            Logger.d("motionEvent", "moveTop >>>>> top = true!!");

                        }

                        if (moveTop) {
                            Logger.d("motionEvent", "changeView↓");
                            layoutParams.topMargin = layoutParams.topMargin + defDy;
                            dragView.slidingView.requestLayout();
                        }

                        if (dragView.dropProgressListener != null && moveTop) {
                            // Progress is measured from where this drag began. With
                            // defaultTopMargin at -300, a drag from rest with a totalDy of 90
                            // gives -90 / -300 = 0.3. A drag from folded with a totalDy of -90
                            // gives -0.3, and adding 1 makes it 0.7. The result then goes through
                            // Utility.floorTwoDecimals and is kept within 0 to 1.
                            float dropProgress = -dragView.totalDy / (float) dragView.defaultTopMargin;
                            dropProgress = dropProgress < 0 ? dropProgress + 1 : dropProgress;
                            dropProgress = Utility.floorTwoDecimals(dropProgress);
                            dropProgress = dropProgress > 1 ? 1 : dropProgress;
                            dropProgress = dropProgress < 0 ? 0 : dropProgress;
                            dragView.dropProgressListener.onDropProgress(dropProgress);
                        }
                    } else {
                        // 执行测试，判断view是否达到了上下沿。
                        dragView.headerBusy = true;
                        // Any other move resizes the header by the raw delta. Reaching full height
                        // clamps it, sets headerFolded, ends the header phase and hides foldView.
                        RelativeLayout.LayoutParams slidingParams = (RelativeLayout.LayoutParams) dragView.headerView.getLayoutParams();
                        slidingParams.height += defDy;
                        if (slidingParams.height > dragView.headerUnfoldHeight) {
                            slidingParams.height = dragView.headerUnfoldHeight;
                            dragView.headerFolded = true;
                            dragView.headerViewListener.onHeaderViewFold(dragView.headerFolded);
                            dragView.headerBusy = false;
                            dragView.totalDy = 0;
                            dragView.foldView.setVisibility(View.GONE);
                            if (dragView.guideAnimationListener != null) {
                                dragView.guideAnimationListener.onGuideAnimationShow(false);
                            }
                        }
                        dragView.headerView.requestLayout();
                    }
                }

                // Moves store the new Y here and ACTION_DOWN stores its own, so the first move's
                // delta starts from the press.
                dragView.lastRawY = y;
                break;
        }

        Logger.d("motionEvent", " iTop = " + iTop);
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this listener.
        return true;
    }
}
