/*
 * Pairs a NetPoi from the net.bean package with the images taken at it. It carries both through a
 * Parcel, the poi first and then the images as an array, and reads them back in the same order.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblarel.gallery.Image;
import com.oblarel.net.bean.NetPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPoi implements Parcelable {
    public List<Image> images;
    public NetPoi poi;

    public PhotoPoi() {
        this.images = new ArrayList<Image>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.poi, flags);
        // images must be non-null here, since its size and toArray are used directly.
        dest.writeParcelableArray(images.toArray(new Image[images.size()]), flags);
    }

    public static final Parcelable.Creator<PhotoPoi> CREATOR = new Parcelable.Creator<PhotoPoi>() {
        public PhotoPoi createFromParcel(Parcel in) {
            return new PhotoPoi(in);
        }

        public PhotoPoi[] newArray(int size) {
            return new PhotoPoi[size];
        }
    };

    public PhotoPoi(Parcel in) {
        this.poi = in.readParcelable(NetPoi.class.getClassLoader());
        // Each unparceled element is stored into an Image array, so an element of another
        // Parcelable type would throw ArrayStoreException.
        Parcelable[] parcelabes = in.readParcelableArray(Image.class.getClassLoader());
        // Copied into an ArrayList so images can be added or removed after unparceling, like the
        // ArrayList made by the no-arg constructor.
        this.images = new ArrayList<Image>(Arrays.asList(Arrays.asList(parcelabes).toArray(new Image[parcelabes.length])));
    }
}
