package com.oblarel.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Queries of the device's photos in the media store: all photos or one bucket (album), newest or
 * oldest first, and the list of buckets.
 */
public class ImageManager {
    /** Where to look; the app always looks everywhere. */
    public enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }

    /** Media types: photos. */
    public static final int INCLUDE_IMAGES = 1;
    public static final int IMAGE_SOURCE = INCLUDE_IMAGES;

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /** Bucket id that stands for all photos. */
    public static final String ALL_BUCKET_ID = "all";

    /** Bucket id of the camera folder (the media store's hash of the lower-cased folder path). */
    public static final String BUCKET_NAME = String.valueOf(
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase().hashCode());

    /**
     * The photos of one bucket, or all photos for a null or ALL_BUCKET_ID bucket, sorted by date
     * taken (SORT_ASCENDING or SORT_DESCENDING).
     */
    public static ImageList makeImageList(ContentResolver cr, DataLocation location, int inclusion, int sort,
                                          String bucketId) {
        boolean all = TextUtils.isEmpty(bucketId) || ALL_BUCKET_ID.equals(bucketId);
        String order = MediaStore.Images.Media.DATE_TAKEN + (sort == SORT_ASCENDING ? " ASC" : " DESC")
                + ", " + MediaStore.Images.Media._ID + (sort == SORT_ASCENDING ? " ASC" : " DESC");
        Cursor cursor = null;
        if (location != DataLocation.NONE && (inclusion & INCLUDE_IMAGES) != 0
                && BitmapManager.getInstance().canThreadDecoding(Thread.currentThread())) {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageList.COLUMNS,
                    all ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                    all ? null : new String[]{bucketId}, order);
        }
        if (cursor == null) {
            cursor = new MatrixCursor(ImageList.COLUMNS);
        }
        return new ImageList(cursor, bucketId);
    }

    /** Bucket id to bucket (folder) name of every photo bucket. */
    public static HashMap<String, String> getBucketIds(ContentResolver cr, int inclusion) {
        HashMap<String, String> buckets = new HashMap<String, String>();
        if ((inclusion & INCLUDE_IMAGES) == 0) {
            return buckets;
        }
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    buckets.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return buckets;
    }

    public static HashMap<String, String> getBuckets(ContentResolver cr, int inclusion) {
        return getBucketIds(cr, inclusion);
    }
}
