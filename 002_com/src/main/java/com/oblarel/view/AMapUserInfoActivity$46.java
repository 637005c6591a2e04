/*
 * Shows a two-item menu to block or report the viewed user. The PopDialog is created once and
 * reused, and show is skipped while it is already open. Block sends addToBlacklist with request
 * code 11, and report sends reportUser with code 16, each behind a progress dialog. Every pick
 * closes the menu.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.view.View;
import android.widget.AdapterView;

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
        // The labels are rebuilt on each click, but they only reach the dialog when it is first
        // created; after that the dialog keeps its original items.
        if (this.activity.blockPopDialog == null)
        {
            this.activity.blockPopDialog = new PopDialog(this.activity.mapActivity, null, items);
            this.activity.blockPopDialog.setOnItemClick(new BlockItemClickListener(this));
        }
        // The isShowing check stops a quick second tap from calling show on a dialog that is
        // already open.
        if (!this.activity.blockPopDialog.isShowing())
            this.activity.blockPopDialog.show();
    }

    static class BlockItemClickListener implements AdapterView.OnItemClickListener
    {
        final AMapUserInfoActivity$46 outer;

        BlockItemClickListener(AMapUserInfoActivity$46 outer)
        {
            this.outer = outer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            switch (position)
            {
                // Position 0 blocks the user; the outcome comes back under code 11.
                case 0:
                    this.outer.activity.showProgressDialog();
                    this.outer.activity.netUserManager.addToBlacklist(this.outer.activity.userId, this.outer.activity.netEventListener, 11);
                    this.outer.activity.blockPopDialog.dismiss();
                    break;
                // Reports from this menu use code 16, while the unblock menu reports with 19, so
                // the two menus' reports arrive under different codes.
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
}
