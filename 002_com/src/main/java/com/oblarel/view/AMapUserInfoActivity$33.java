/*
 * Forwards every touch on the view it is attached to straight to the activity's drag view, whose
 * handleTouch result decides whether the event counts as consumed.
 */
package com.oblarel.view;

import android.view.MotionEvent;
import android.view.View;

class AMapUserInfoActivity$33 implements View.OnTouchListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$33(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return this.activity.dragView.handleTouch(view, event);
    }
}
