/*
 * Handles the follow button. A visitor with no signed-in user (userId -1) is sent to login.
 * Otherwise a one-item PopDialog offers follow or unfollow, depending on the loaded followStatus.
 * Picking the item closes the dialog, shows a progress dialog and sends a network request with
 * code 18 or 17 through netEventListener.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblarel.view.customview.PopDialog;

class AMapUserInfoActivity$43 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$43(AMapUserInfoActivity activity)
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
            // Unfollow is the default label; it is replaced by follow only when followStatus is 0.
            String[] items = new String[1];
            items[0] = this.activity.getString(R.string.userinfo_unfollow);
            // While userInfo has not loaded, a signed-in click shows nothing.
            if (this.activity.userInfo != null)
            {
                if (this.activity.userInfo.followStatus == 0)
                    items = new String[] { this.activity.getString(R.string.btn_follow) };
                // The dialog is built on the parent activity when this one is hosted inside
                // another, otherwise on mapActivity; a new dialog replaces the field on every
                // click.
                if (this.activity.getParent() != null)
                {
                    this.activity.followPopDialog = new PopDialog(this.activity.getParent(), null, items);
                }
                else
                {
                    this.activity.followPopDialog = new PopDialog(this.activity.mapActivity, null, items);
                }
                this.activity.followPopDialog.setOnItemClick(new FollowItemClickListener(this));
                this.activity.followPopDialog.show();
            }
        }
    }

    static class FollowItemClickListener implements AdapterView.OnItemClickListener
    {
        final AMapUserInfoActivity$43 outer;

        FollowItemClickListener(AMapUserInfoActivity$43 outer)
        {
            this.outer = outer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            this.outer.activity.followPopDialog.dismiss();
            this.outer.activity.showProgressDialog();
            // followStatus is read again at pick time. Status 0 sends getFollowings with code 18,
            // and any other status sends unfollow with code 17.
            if (this.outer.activity.userInfo.followStatus == 0)
                this.outer.activity.netUserManager.getFollowings(this.outer.activity.userId, this.outer.activity.netEventListener, 18);
            else
                this.outer.activity.netUserManager.unfollow(this.outer.activity.userId, this.outer.activity.netEventListener, 17);
        }
    }
}
