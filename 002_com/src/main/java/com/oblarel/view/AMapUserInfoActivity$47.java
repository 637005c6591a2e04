package com.oblarel.view;

import com.oblarel.R;

import android.view.View;

import com.oblarel.view.customview.PopDialog;

class AMapUserInfoActivity$47 implements View.OnClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$47(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        String[] items = new String[2];
        items[0] = this.activity.getString(R.string.dialog_btn_unblock_user);
        items[1] = this.activity.getString(R.string.report);
        // Built once and reused; later clicks ignore the freshly built item texts.
        if (this.activity.reportPopDialog == null)
        {
            this.activity.reportPopDialog = new PopDialog(this.activity.mapActivity, null, items);
            this.activity.reportPopDialog.setOnItemClick(new AMapUserInfoActivity$47$1(this));
        }
        // This guard keeps the menu from being shown twice.
        if (!this.activity.reportPopDialog.isShowing())
            this.activity.reportPopDialog.show();
    }
}
