/*
 * Opens private messaging with the viewed user, or the login screen when no user is signed in
 * (userId -1). The message screen gets the viewed userId, the name currently shown in nameText and
 * a currentTab extra that selects the private-message tab. An analytics event is logged after the
 * screen starts.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$44 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$44(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (this.activity.userCenter.getUserId() == -1)
        {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this.activity.getApplicationContext(), LoginActivity.class);
            this.activity.startActivity(loginIntent);
        }
        else
        {
            Intent messageIntent = new Intent();
            messageIntent.setClass(this.activity.mapActivity, NotificationAndPrivateMessageActivity.class);
            messageIntent.putExtra("user_id", this.activity.userId);
            // The name is read from the on-screen text, so it is whatever the profile shows at
            // click time.
            messageIntent.putExtra("user_name", this.activity.nameText.getText().toString());
            messageIntent.putExtra("currentTab", "private_message");
            this.activity.startActivity(messageIntent);
            TCAgent.onEvent(this.activity, this.activity.getString(R.string.tcevent_usermain), this.activity.getString(R.string.tcevent_sendmessage));
        }
    }
}
