package com.oblarel.view;

import com.oblarel.R;

import android.view.View;

import com.oblarel.view.customview.PopDialog;

class AMapUserInfoActivity$46 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$46(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        String[] items = new String[2];
        items[0] = this.activity.getString(R.string.dialog_btn_block_user);
        items[1] = this.activity.getString(R.string.report);
        // The dialog and listener are created once. Later clicks reuse them, and the item texts
        // built above are ignored.
        if (this.activity.blockPopDialog == null)
        {
            this.activity.blockPopDialog = new PopDialog(this.activity.mapActivity, null, items);
            this.activity.blockPopDialog.setOnItemClick(new AMapUserInfoActivity$46$1(this));
        }
        // This guard keeps the menu from being shown twice.
        if (!this.activity.blockPopDialog.isShowing())
            this.activity.blockPopDialog.show();
    }
}
