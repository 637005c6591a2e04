/*
 * Opens the avatar choice dialog and logs an analytics event, but only while coverChanged is
 * false; once the cover has changed, a click on the avatar does nothing.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$40 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$40(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (!this.activity.coverChanged)
        {
            this.activity.avatarPopDialog.show();
            TCAgent.onEvent(this.activity, this.activity.getString(R.string.tcevent_usermain), this.activity.getString(R.string.tcevent_avatar));
        }
    }
}
