package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$47$1 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity$47 outer;

    AMapUserInfoActivity$47$1(AMapUserInfoActivity$47 outer)
    {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Row 0 unblocks (code 12) and row 1 reports (code 19, apart from the block menu's 16).
        // Other rows only close the menu.
        switch (position)
        {
            case 0:
                this.outer.activity.showProgressDialog();
                this.outer.activity.netUserManager.removeFromBlacklist(this.outer.activity.userId, this.outer.activity.netEventListener, 12);
                this.outer.activity.reportPopDialog.dismiss();
                break;
            case 1:
                this.outer.activity.showProgressDialog();
                this.outer.activity.netUserManager.reportUser(this.outer.activity.userId, this.outer.activity.netEventListener, 19);
                this.outer.activity.reportPopDialog.dismiss();
                break;
            default:
                this.outer.activity.reportPopDialog.dismiss();
                break;
        }
    }
}
