/*
 * Holds one place entry of a spot preview: the spot's name, location text, type, place and
 * secondary place, time, coordinates, ids, region, alias, and verification and location-hiding
 * flags. The no-argument constructor sets the shared ISpotPreviewItem type to 0. writeToParcel
 * writes the type int, then the base data, then every field in a fixed order. The Parcel
 * constructor reads the base data and the same fields back in that order, so the two lists must
 * change together.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpotPreviewPoi extends ISpotPreviewItem implements Parcelable {
    private String spotName;
    // 地点信息
    private String poiLocaiton;
    private String poiType;
    private String place;
    // 二级地点信息
    private String secondary;

    // time
    private long spotTime;

    // location
    private double lat;
    private double lng;
    private long poiId;

    private String poiRegion;
    private boolean verified;
    private boolean hidingLocation;

    private String locationAlias;

    private String cityHunterType;
    private String tagetId;

    private long spotId;

    public SpotPreviewPoi() {
        super();
        // Type 0 marks the place kind, where SpotPreviewImage uses 2.
        this.setType(0);
    }

    /**
     * Starts at the base data via super(in) and does not read the type int that writeToParcel puts
     * first. That int must already be consumed from the parcel before this runs.
     */
    public SpotPreviewPoi(Parcel in) {
        super(in);

        spotName = in.readString();
        poiLocaiton = in.readString();
        poiType = in.readString();
        place = in.readString();
        spotTime = in.readLong();
        lat = in.readDouble();
        lng = in.readDouble();
        poiId = in.readLong();
        poiRegion = in.readString();
        secondary = in.readString();

        // Flags come back from one byte each: 0 is false and any other value is true.
        verified = in.readByte() == 0 ? false : true;
        hidingLocation = in.readByte() == 0 ? false : true;
        locationAlias = in.readString();
        cityHunterType = in.readString();
        tagetId = in.readString();
        spotId = in.readLong();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written ahead of the base data; the reading side must take it off before calling the
        // Parcel constructor.
        dest.writeInt(type);
        super.writeToParcel(dest, flags);

        dest.writeString(spotName);
        dest.writeString(poiLocaiton);
        dest.writeString(poiType);
        dest.writeString(place);
        dest.writeLong(spotTime);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeLong(poiId);
        dest.writeString(poiRegion);
        dest.writeString(secondary);

        // verified and then hidingLocation, each 1 for true and 0 for false, sit between secondary
        // and locationAlias in the parcel.
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (hidingLocation ? 1 : 0));

        dest.writeString(locationAlias);
        dest.writeString(cityHunterType);
        dest.writeString(tagetId);
        // spotId is the final value in the parcel. A new field appended here must also be read
        // after spotId in the Parcel constructor.
        dest.writeLong(spotId);
    }

    public String getSpotName() {
        return spotName;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

    public String getPoiLocaiton() {
        return poiLocaiton;
    }

    public void setPoiLocaiton(String poiLocaiton) {
        this.poiLocaiton = poiLocaiton;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public long getSpotTime() {
        return spotTime;
    }

    public void setSpotTime(long spotTime) {
        this.spotTime = spotTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getPoiRegion() {
        return poiRegion;
    }

    public void setPoiRegion(String poiRegion) {
        this.poiRegion = poiRegion;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isHidingLocation() {
        return hidingLocation;
    }

    public void setHidingLocation(boolean hidingLocation) {
        this.hidingLocation = hidingLocation;
    }

    public String getLocationAlias() {
        return locationAlias;
    }

    public void setLocationAlias(String locationAlias) {
        this.locationAlias = locationAlias;
    }

    public String getCityHunterType() {
        return cityHunterType;
    }

    public void setCityHunterType(String cityHunterType) {
        this.cityHunterType = cityHunterType;
    }

    public String getTagetId() {
        return tagetId;
    }

    public void setTagetId(String tagetId) {
        this.tagetId = tagetId;
    }

    @Override
    public String toString() {
        // Lists most fields for logging; cityHunterType, tagetId and spotId are left out.
        return "SpotPreviewPoi [spotName=" + spotName + ", poiLocaiton=" + poiLocaiton + ", poiRegion=" + poiRegion
                + ", poiType=" + poiType + ", place=" + place + ", secondary=" + secondary + ", spotTime=" + spotTime
                + ", lat=" + lat + ", lng=" + lng + ", poiId=" + poiId + ", verified=" + verified + ", hidingLocation="
                + hidingLocation + ", locationAlias=" + locationAlias + "]";
    }


    public long getSpotId() {
        return spotId;
    }

    public void setSpotId(long spotId) {
        this.spotId = spotId;
    }
}
