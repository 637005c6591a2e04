package com.oblarel.view;

import android.content.DialogInterface;

class AMapUserInfoActivity$35$1 implements DialogInterface.OnClickListener
{
    final AMapUserInfoActivity$35 outer;

    AMapUserInfoActivity$35$1(AMapUserInfoActivity$35 outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The only button on the no-trips alert just closes the dialog.
        dialog.cancel();
    }
}
