package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$46$1 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity$46 outer;

    AMapUserInfoActivity$46$1(AMapUserInfoActivity$46 outer)
    {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Row 0 blocks the user (code 11) and row 1 reports them (code 16). Any other row only
        // closes the menu.
        switch (position)
        {
            case 0:
                this.outer.activity.showProgressDialog();
                this.outer.activity.netUserManager.addToBlacklist(this.outer.activity.userId, this.outer.activity.netEventListener, 11);
                this.outer.activity.blockPopDialog.dismiss();
                break;
            case 1:
                this.outer.activity.showProgressDialog();
                this.outer.activity.netUserManager.reportUser(this.outer.activity.userId, this.outer.activity.netEventListener, 16);
                this.outer.activity.blockPopDialog.dismiss();
                break;
            default:
                this.outer.activity.blockPopDialog.dismiss();
                break;
        }
    }
}
