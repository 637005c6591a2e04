/*
 * Opens the account settings screen with mapActivity as the Intent's context, passing no extras.
 * Unlike several neighbouring click handlers, it logs no analytics event.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;

class AMapUserInfoActivity$39 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$39(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.setClass(this.activity.mapActivity, AccountSettingActivity.class);
        this.activity.startActivity(intent);
    }
}
