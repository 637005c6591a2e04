/*
 * Handles the avatar dialog. Item 0 launches the camera with request code 2 to write into the
 * activity's avatar image URI, and item 1 hands over to startPickImage. Both close the dialog; any
 * other position leaves it open.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$41 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$41(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (position)
        {
            case 0:
            {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the MediaStore output key, so the camera saves the full photo at
                // this URI instead of returning a thumbnail.
                intent.putExtra("output", this.activity.getAvatarImageUri());
                this.activity.startActivityForResult(intent, 2);
                this.activity.avatarPopDialog.dismiss();
                break;
            }
            case 1:
                this.activity.startPickImage();
                this.activity.avatarPopDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
