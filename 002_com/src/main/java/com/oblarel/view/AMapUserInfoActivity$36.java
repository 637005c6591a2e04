/*
 * Opens the activity's more-options dialog on click and logs an analytics event through TCAgent
 * under the user-main category with the more action. Item picks in that dialog are handled by a
 * separate listener.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$36 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$36(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.moreOptionsDialog.show();
        TCAgent.onEvent(this.activity, this.activity.getString(R.string.tcevent_usermain), this.activity.getString(R.string.tcevent_usermore));
    }
}
