package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$35 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$35(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        intent.setClass(this.activity.mapActivity, ShareMicroblogActivity.class);
        // Row 0 shares the user's page. Any other row shares trips and does nothing until user
        // info has loaded.
        if (position == 0)
        {
            intent.putExtra("type", 3);
            intent.putExtra("title", this.activity.getString(2131296654));
            intent.putExtra("text", this.activity.getString(2131296930, new Object[] { Long.valueOf(this.activity.userId) }));
            this.activity.startActivity(intent);
        }
        else if (this.activity.userInfo != null)
        {
            // Trip sharing needs at least one trip. Otherwise an alert is shown and no share
            // screen starts.
            if ((int)this.activity.userInfo.tripCount > 0)
            {
                intent.putExtra("type", 2);
                intent.putExtra("text", this.activity.getString(2131296931, new Object[] { this.activity.descriptionText.getText(), Long.valueOf(this.activity.userId) }));
                this.activity.startActivity(intent);
            }
            else
            {
                OblaRelAlertDialog alertDialog = new OblaRelAlertDialog(this.activity.mapActivity);
                alertDialog.setTitle(2131296557);
                alertDialog.setMessage(this.activity.getString(2131296640));
                alertDialog.setButton(-2, this.activity.getString(2131296430), new AMapUserInfoActivity$35$1(this));
                alertDialog.show();
            }
        }
        // The options dialog is dismissed on every path, even when user info is still null.
        this.activity.moreOptionsDialog.dismiss();
    }
}
