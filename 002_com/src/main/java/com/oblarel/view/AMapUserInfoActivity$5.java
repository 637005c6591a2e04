/*
 * Forwards each loaded image to the activity's uiHandler as a Message with the bitmap in obj. A
 * failed load (null bitmap) sends nothing, and progress callbacks are ignored.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage;

class AMapUserInfoActivity$5 implements ImageStorage.LoadImageCallback
{
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$5(AMapUserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int requestCode)
    {
        if (bitmap != null)
        {
            Message message = new Message();
            // codes of 100 and above carry an item index offset by 100
            if (requestCode < 100)
            {
                // A small code is passed through as arg1 unchanged, with arg2 left at 0.
                message.arg1 = requestCode;
            }
            else
            {
                // All indexed images share arg1 1 and carry their index in arg2; for example code
                // 103 becomes arg1 1 and arg2 3.
                message.arg1 = 1;
                message.arg2 = (requestCode - 100);
            }
            message.obj = bitmap;
            this.activity.uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onProgress(int first, int second)
    {
    }
}
