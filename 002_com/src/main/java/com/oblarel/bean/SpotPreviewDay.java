/*
 * A preview item for a day header, created with type 3, carrying the day's timestamp, trip name
 * and a list of location names. It is parcelled after the fields of ISpotPreviewItem.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SpotPreviewDay extends ISpotPreviewItem implements Parcelable {

    private long dayTimestamp;
    private String tripName;
    private List<String> locations;

    public SpotPreviewDay() {
        locations = new ArrayList<String>();
        this.setType(3);
    }

    public SpotPreviewDay(Parcel source) {
        super(source);
        locations = new ArrayList<String>();
        dayTimestamp = source.readLong();
        tripName = source.readString();
        source.readList(locations, ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type int goes out before the parent's fields, but the Parcel constructor does not
        // read it and starts with super(source).
        dest.writeInt(type);
        super.writeToParcel(dest, flags);
        dest.writeLong(dayTimestamp);
        dest.writeString(tripName);
        dest.writeList(locations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDayTimestamp() {
        return this.dayTimestamp;
    }

    public void setDayTime(long day) {
        this.dayTimestamp = day;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocation(String location) {
        // Appends rather than replaces, so each call adds one more entry.
        locations.add(location);
    }

}
