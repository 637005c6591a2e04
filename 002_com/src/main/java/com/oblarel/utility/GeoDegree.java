package com.oblarel.utility;

import android.media.ExifInterface;

/**
 * A photo's position from its EXIF tags, in signed decimal degrees (0 when it has none).
 */
public class GeoDegree {
    private double latitude;
    private double longitude;

    public GeoDegree(ExifInterface exif) {
        float[] latLong = new float[2];
        if (exif.getLatLong(latLong)) {
            latitude = latLong[0];
            longitude = latLong[1];
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
