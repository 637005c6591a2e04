/*
 * Hides the gallery-mode activity's text and time views once an animation ends; start and repeat
 * events are ignored.
 */
package com.oblarel.view;

import android.view.View;
import android.view.animation.Animation;

class HideViewsAnimationListener implements Animation.AnimationListener{

    /**
     * Must be set before the animation ends, because onAnimationEnd reads its views.
     */
    PhotoWallGalleryModeActivity activity;
    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.textView.setVisibility(View.GONE);
        activity.timeView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

}
