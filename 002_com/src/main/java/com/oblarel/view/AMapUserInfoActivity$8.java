/*
 * Reacts to DragView's guide animation. When the guide opens, it shows loadingImage only while
 * showDragGuide is still true, then clears the flag and stores it as "showGuide" so the guide's
 * first-time behaviour happens once. When the guide closes, it hides loadingImage.
 */
package com.oblarel.view;

import android.view.View;

import com.oblarel.view.controller.DragView;

class AMapUserInfoActivity$8 implements DragView.GuideAnimationListener {
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$8(AMapUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGuideAnimationShow(boolean open) {
        if (open) {
            if (this.activity.showDragGuide) {
                this.activity.loadingImage.setVisibility(View.VISIBLE);
            }
            this.activity.showDragGuide = false;
            this.activity.prefsEditor.putBoolean("showGuide", this.activity.showDragGuide).commit();
            return;
        }
        this.activity.loadingImage.setVisibility(View.GONE);
    }
}
