package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$43$1 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity$43 outer;

    AMapUserInfoActivity$43$1(AMapUserInfoActivity$43 outer)
    {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        this.outer.activity.followPopDialog.dismiss();
        this.outer.activity.showProgressDialog();
        // The single item toggles. Status 0 sends a follow with reply code 18; any other status
        // sends an unfollow with code 17.
        if (this.outer.activity.userInfo.followStatus == 0)
            this.outer.activity.netUserManager.getFollowings(this.outer.activity.userId, this.outer.activity.netEventListener, 18);
        else
            this.outer.activity.netUserManager.unfollow(this.outer.activity.userId, this.outer.activity.netEventListener, 17);
    }
}
