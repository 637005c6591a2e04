/*
 * Handles a pick in the more-options list by opening the microblog sharing screen, either to share
 * the user's profile or the user's trips. Both share paths fill an Intent with a numeric type and
 * text built from string resources and the activity's userId, then start the screen. A user with
 * no trips gets a notice dialog instead. The options dialog is dismissed at the end of every pick.
 */
package com.oblarel.view;

import com.oblarel.R;

import android.content.DialogInterface;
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
        // Position 0 shares the profile itself as type 3 with a title; it does not read userInfo,
        // so it also works before the profile has loaded.
        if (position == 0)
        {
            intent.putExtra("type", 3);
            intent.putExtra("title", this.activity.getString(R.string.share_user_title));
            intent.putExtra("text", this.activity.getString(R.string.share_user_text, new Object[] { Long.valueOf(this.activity.userId) }));
            this.activity.startActivity(intent);
        }
        else if (this.activity.userInfo != null)
        {
            if (this.activity.userInfo.tripCount > 0)
            {
                // Type 2 text joins the description currently shown on screen with the userId.
                intent.putExtra("type", 2);
                intent.putExtra("text", this.activity.getString(R.string.share_user_trips_text, new Object[] { this.activity.descriptionText.getText(), Long.valueOf(this.activity.userId) }));
                this.activity.startActivity(intent);
            }
            else
            {
                OblaRelAlertDialog alertDialog = new OblaRelAlertDialog(this.activity.mapActivity);
                alertDialog.setTitle(R.string.alert_title_notice);
                alertDialog.setMessage(this.activity.getString(R.string.share_no_trips));
                // The OK button only cancels the notice dialog.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getString(R.string.ok), new NoTripsAlertOkListener(this));
                alertDialog.show();
            }
        }
        // Reached on every path, including the no-trips and not-yet-loaded cases, so the options
        // dialog never stays open after a pick.
        this.activity.moreOptionsDialog.dismiss();
    }

    static class NoTripsAlertOkListener implements DialogInterface.OnClickListener
    {
        final AMapUserInfoActivity$35 outer;

        NoTripsAlertOkListener(AMapUserInfoActivity$35 outer)
        {
            this.outer = outer;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.cancel();
        }
    }
}
