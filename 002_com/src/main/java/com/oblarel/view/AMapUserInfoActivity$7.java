/*
 * Runnable that turns an image chosen by Uri into the user's cover image and uploads it. It first
 * reads the image's orientation from the media store, then decodes a downsampled copy and crops it
 * to 1280x720 with extractThumbnail. It rotates that crop by the orientation and writes it as JPEG
 * quality 80 over the file at the activity's cover image path. Only after that write does it pass
 * the same path to netUserManager.uploadUserCover.
 */
package com.oblarel.view;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AMapUserInfoActivity$7 implements Runnable {
    final AMapUserInfoActivity activity;
    private final Uri uri;

    AMapUserInfoActivity$7(AMapUserInfoActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        Cursor cursor = MediaStore.Images.Media.query(this.activity.getContentResolver(), this.uri, new String[0]);
        Bitmap sourceBitmap = null;
        // The angle stays 0 when the cursor is null, has no row, or lacks an "orientation" column,
        // and a 0 angle leaves the matrix as identity.
        int angle = 0;
        if (cursor != null) {
            int column = cursor.getColumnIndex("orientation");
            if (cursor.moveToNext() && column >= 0) {
                angle = cursor.getInt(column);
            }
            cursor.close();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        try {
            FileInputStream input = (FileInputStream) this.activity.getContentResolver().openInputStream(this.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize needs in order to pick a reduction factor against 1280x720.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(input.getFD(), null, options);
            int sampleSize = ImageUtility.calculateInSampleSize(options, 1280, 720);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            // A 16 KB scratch buffer is used by the decoder for this second, real decode.
            options.inTempStorage = new byte[16384];
            sourceBitmap = BitmapFactory.decodeFileDescriptor(input.getFD(), null, options);
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // sourceBitmap is still null if opening or decoding threw or failed, and in that case
        // nothing is written or uploaded.
        if (sourceBitmap != null) {
            // 2 = OPTIONS_RECYCLE_INPUT: the source bitmap is recycled by the call
            Bitmap destBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 1280, 720, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            System.gc();
            // With filtering on, a 90 degree orientation turns the 1280x720 crop into a 720x1280
            // bitmap.
            Bitmap rotatedBitmap = Bitmap.createBitmap(destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(), matrix, true);
            // This overwrites whatever file sits at the cover image path, and the upload below
            // reads that same path.
            File file = new File(this.activity.getCoverImageUri().getPath());
            boolean saved = false;
            try {
                FileOutputStream output = new FileOutputStream(file);
                long startTime = System.currentTimeMillis();
                boolean compressed = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
                Logger.debug("saveBitmap time is = " + (System.currentTimeMillis() - startTime));
                output.close();
                // saved takes compress's own result, so a compress that returns false also skips
                // the upload.
                saved = compressed;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            destBitmap.recycle();
            rotatedBitmap.recycle();
            System.gc();
            // The upload is called only when the write succeeded; write errors are printed.
            if (saved) {
                this.activity.netUserManager.uploadUserCover(this.activity.getCoverImageUri().getPath(), this.activity.netEventListener, 30);
            }
        }
    }
}
