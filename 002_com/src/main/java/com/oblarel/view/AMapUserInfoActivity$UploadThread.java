/*
 * Background thread that shrinks and re-orients the cover image file in place and then uploads it.
 * It reads the stored image size, picks a sample size for 1280x720 and decodes the file. It
 * rotates the result by the file's recorded rotation and overwrites the same file as JPEG quality
 * 80. Only when that write finishes without an exception does it call uploadCoverImage with the
 * path.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AMapUserInfoActivity$UploadThread extends Thread {
    final AMapUserInfoActivity activity;

    AMapUserInfoActivity$UploadThread(AMapUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        BitmapFactory.Options options = new BitmapFactory.Options();
        String path = this.activity.getCoverImageUri().getPath();
        int[] imageSize = ImageUtility.getImageSize(path);
        Logger.debug("image x,y = " + imageSize[0] + "; " + imageSize[1]);
        // The log labels imageSize[0] as x and imageSize[1] as y, and they are passed to
        // calculateSampleSize in the reverse order, [1] first.
        options.inSampleSize = ImageUtility.calculateSampleSize(imageSize[1], imageSize[0], 1280, 720);
        Logger.debug("SampleSizeLevel = " + options.inSampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null for a missing or undecodable file, and the thread then ends
        // without writing or uploading.
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate((float) ImageUtility.readRotationDegree(path));
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // The output file is the same path that was just read, so the original image is replaced
        // by the smaller rotated copy.
        File f = new File(path);
        boolean saved = false;
        try {
            FileOutputStream fos = new FileOutputStream(f);
            long startTime = System.currentTimeMillis();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            Logger.debug("saveBitmap time is = " + (System.currentTimeMillis() - startTime));
            fos.close();
            // compress's boolean result is not checked here, so saved only means that no exception
            // was thrown while opening, writing or closing.
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pixel memory is freed before the upload, which works from the file on disk rather
        // than from these bitmaps.
        bitmap.recycle();
        rotatedBitmap.recycle();
        System.gc();
        // The upload runs only if writing completed; write errors are printed.
        if (!saved) {
            return;
        }
        this.activity.netUserManager.uploadCoverImage(this.activity.getCoverImageUri().getPath(), this.activity.netEventListener, 30);
    }
}
