/*
 * Reacts to drag progress of the drag view. The first drag past 0.2 turns off the guide for good,
 * hiding its tabs, icon, loading image and action layout and stopping the loading animation. Any
 * positive progress shows the header action bar on a black background that grows more opaque as
 * progress rises.
 */
package com.oblarel.view;

import android.graphics.Color;
import android.view.View;

import com.oblarel.utility.Logger;
import com.oblarel.view.controller.DragView;

class AMapUserInfoActivity$6 implements DragView.DropProgressListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$6(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDropProgress(float progress)
    {
        Logger.debug("progress:" + progress);
        if ((this.activity.showGuide) && (progress > 0.2D))
        {
            // The flag is cleared and committed to preferences as false, so this block runs only
            // once and the guide stays off.
            this.activity.showGuide = false;
            this.activity.prefsEditor.putBoolean("showGuide", false).commit();
            this.activity.leftTabLayout.setVisibility(View.GONE);
            this.activity.rightTabLayout.setVisibility(View.GONE);
            this.activity.iconImage2.setVisibility(View.GONE);
            this.activity.loadingImage.setVisibility(View.GONE);
            this.activity.actionLayout.setVisibility(View.GONE);
            this.activity.loadingAnimation.stop();
        }
        // Zero or negative progress hides the header entirely.
        if (progress <= 0.0F)
        {
            this.activity.headerActionLayout.setVisibility(View.GONE);
        }
        else
        {
            this.activity.headerActionLayout.setVisibility(View.VISIBLE);
            // Alpha is 255 × progress / 2; for example progress 0.5 gives 63, and progress 1.0
            // gives 127, about half opaque.
            this.activity.headerActionLayout.setBackgroundColor(Color.argb((int)(255.0F * progress / 2.0F), 0, 0, 0));
        }
    }
}
