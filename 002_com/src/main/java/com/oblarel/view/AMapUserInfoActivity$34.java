/*
 * Runs the activity's back-press behaviour on click, so the attached view acts like the system
 * back key.
 */
package com.oblarel.view;

import android.view.View;

class AMapUserInfoActivity$34 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$34(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.onBackPressed();
    }
}
