/*
 * Toggles the activity's drag view on click: it closes the view when it is open and opens it
 * otherwise.
 */
package com.oblarel.view;

import android.view.View;

class AMapUserInfoActivity$48 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$48(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (this.activity.dragView.isOpened())
            this.activity.dragView.close();
        else
            this.activity.dragView.open();
    }
}
