/*
 * Starts the add-friends screen, using the activity's mapActivity as the Intent's context and
 * passing no extras. Then logs an analytics event through TCAgent under the user-main category
 * with the add-friends action.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class AMapUserInfoActivity$38 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$38(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.setClass(this.activity.mapActivity, AddFriendsActivity.class);
        this.activity.startActivity(intent);
        TCAgent.onEvent(this.activity, this.activity.getString(R.string.tcevent_usermain), this.activity.getString(R.string.tcevent_addfriends));
    }
}
