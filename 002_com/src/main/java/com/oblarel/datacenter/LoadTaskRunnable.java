/*
 * Decodes the image at task.url with BitmapUtil at the task's width and height, then passes the
 * result to the task's callback once for each collected request code.
 */
package com.oblarel.datacenter;

import android.graphics.Bitmap;

import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.Logger;

class LoadTaskRunnable implements Runnable {

    ImageStorage.LoadTask task;

    @Override
    public void run() {
        Bitmap image = BitmapUtil.decodeBitmap(task.url, BitmapUtil.readImageInfo(task.url), task.width, task.height);
        for (int i = 0; i < task.requestCodes.size(); i++) {
            Logger.d("debug", "url = " + task.url + "; requestCode = " + task.requestCodes.get(i));
            task.callback.onImageLoaded(image, task.requestCodes.get(i));
        }
    }

}
