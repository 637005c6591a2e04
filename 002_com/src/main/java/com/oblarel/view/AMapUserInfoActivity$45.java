/*
 * Sends a signed-out visitor (userId -1) to login. Otherwise it shows a progress dialog, starts a
 * can-send-message check with request code 15 for the viewed user, stores a pixel offset in
 * pendingIndex and logs an analytics event.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$45 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$45(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (this.activity.userCenter.getUserId() == -1)
        {
            Intent intent = new Intent();
            intent.setClass(this.activity.getApplicationContext(), LoginActivity.class);
            this.activity.startActivity(intent);
        }
        else
        {
            this.activity.showProgressDialog();
            this.activity.netUserManager.checkCanSendMessage(this.activity.userId, this.activity.netEventListener, 15);
            int top = this.activity.editProfileButton.getTop();
            int height = this.activity.editProfileButton.getHeight();
            // pendingIndex is the edit button's bottom edge (top plus height) plus the back
            // button's height; for example top 400, height 60 and back 80 give 540.
            this.activity.pendingIndex = (top + height + this.activity.backButton.getHeight());
            TCAgent.onEvent(this.activity, this.activity.getString(R.string.tcevent_usermain), this.activity.getString(R.string.tcevent_sendmessage));
        }
    }
}
