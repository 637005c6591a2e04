/*
 * Animation listener that brings a DragView to its resting state. The sliding view is hidden while
 * the animation runs, then shown again at defaultTopMargin with folded cleared.
 */
package com.oblarel.view.controller;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.oblarel.utility.Logger;

class DragViewToUnloadListener implements Animation.AnimationListener {
    DragView dragView;
    @Override
    public void onAnimationStart(Animation animation) {
        dragView.slidingView.setVisibility(View.GONE);
        Logger.d("debug", "toUnload  gone");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.slidingView.getLayoutParams();
        layoutParams.topMargin = dragView.defaultTopMargin;
        dragView.slidingView.requestLayout();
        dragView.slidingView.setVisibility(View.VISIBLE);
        dragView.folded = false;
        // Progress 0 is reported only if a listener is set, so this also works before one is
        // registered.
        if (dragView.dropProgressListener != null) {
            dragView.dropProgressListener.onDropProgress(0);
        }
        Logger.d("debug", "toUnload  visible");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
