/*
 * Handles the cover dialog. Item 0 takes a photo into the cover image URI with request code 0, and
 * item 1 opens a chooser for any image type through GET_CONTENT with request code 1. The two
 * request codes keep the results apart when they return to the activity. Both paths dismiss the
 * dialog; other positions leave it open.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AMapUserInfoActivity$42 implements AdapterView.OnItemClickListener
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$42(AMapUserInfoActivity activity)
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
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Same "output" extra as for the avatar, but aimed at the cover URI.
                captureIntent.putExtra("output", this.activity.getCoverImageUri());
                this.activity.startActivityForResult(captureIntent, 0);
                this.activity.coverPopDialog.dismiss();
                break;
            }
            case 1:
            {
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction("android.intent.action.GET_CONTENT");
                // The chooser wraps the GET_CONTENT intent, so the user picks which app supplies
                // the image.
                this.activity.startActivityForResult(Intent.createChooser(pickIntent, "选择图片"), 1);
                this.activity.coverPopDialog.dismiss();
                break;
            }
            default:
                break;
        }
    }
}
