/*
 * Shows a two-item menu to unblock or report the viewed user, built once into reportPopDialog and
 * reused; show is skipped while it is open. Unblock sends removeFromBlacklist with request code
 * 12, and report sends reportUser with code 19, each behind a progress dialog. Every pick closes
 * the menu.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.view.View;
import android.widget.AdapterView;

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
        // The labels are used only when the dialog is first created; later clicks reuse that
        // dialog with its original items.
        if (this.activity.reportPopDialog == null)
        {
            this.activity.reportPopDialog = new PopDialog(this.activity.mapActivity, null, items);
            this.activity.reportPopDialog.setOnItemClick(new UnblockItemClickListener(this));
        }
        // The isShowing check keeps a repeated tap from calling show on an open dialog.
        if (!this.activity.reportPopDialog.isShowing())
            this.activity.reportPopDialog.show();
    }

    static class UnblockItemClickListener implements AdapterView.OnItemClickListener
    {
        final AMapUserInfoActivity$47 outer;

        UnblockItemClickListener(AMapUserInfoActivity$47 outer)
        {
            this.outer = outer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            switch (position)
            {
                // Position 0 unblocks the user; the outcome comes back under code 12.
                case 0:
                    this.outer.activity.showProgressDialog();
                    this.outer.activity.netUserManager.removeFromBlacklist(this.outer.activity.userId, this.outer.activity.netEventListener, 12);
                    this.outer.activity.reportPopDialog.dismiss();
                    break;
                // Reporting here uses code 19 instead of the 16 used by the block menu, so reports
                // from the two menus arrive under different codes.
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
}
