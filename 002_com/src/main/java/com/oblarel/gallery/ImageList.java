package com.oblarel.gallery;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The photos of one media-store query (all photos, or one bucket), read from the cursor as they
 * are asked for. An image once read stays available after the cursor is closed.
 */
public class ImageList {
    static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

    private final Cursor cursor;
    private final String bucketId;
    private final int count;
    private final Image[] images;

    ImageList(Cursor cursor, String bucketId) {
        this.cursor = cursor;
        this.bucketId = bucketId;
        this.count = cursor.getCount();
        this.images = new Image[count];
    }

    public Cursor getCursor() {
        return cursor;
    }

    public String getBucketId() {
        return bucketId;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /** The image at the position, or null when it is out of range or can't be read. */
    public synchronized Image getImageAt(int position) {
        if (position < 0 || position >= count) {
            return null;
        }
        if (images[position] == null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            Image image = new Image();
            image.id = cursor.getLong(0);
            image.path = cursor.getString(1);
            image.dateTaken = cursor.getLong(2);
            image.orientation = cursor.getInt(3);
            image.latitude = cursor.getDouble(4);
            image.longitude = cursor.getDouble(5);
            image.width = cursor.getInt(6);
            image.height = cursor.getInt(7);
            image.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.id);
            images[position] = image;
        }
        return images[position];
    }

    /** Closes the cursor. */
    public void release() {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
