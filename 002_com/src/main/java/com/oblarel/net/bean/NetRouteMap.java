/*
 * Route map record that carries sizes and last-modified times for its map file, summary, points
 * and basic info, plus download state. It is passed between Android components as a Parcelable.
 * The Parcel constructor reads fields in the same order writeToParcel writes them. id,
 * downloads_count and checkSum are not in the parcel and come back as defaults.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetRouteMap implements Parcelable {

    public long id;
    public String cover;
    public String map_url;
    public String summary;
    public String covered_places;
    public String name;
    public String subTitle;
    public long size_map_file;
    public long size_summary;
    public long size_points;
    public long size_basic_info;
    public long last_modified_summary;
    public long last_modified_map_file;
    public long last_modified_points;
    public long last_modified_basic_info;
    public long size;
    public long netId;
    public String route_map_summary;
    public String route_map_poi;
    public int downloads_count;
    public String checkSum;
    /**
     * Starts at -1 and is written to the parcel, so an unparceled copy keeps whatever value it
     * had.
     */
    public int status = -1;
    public long downloadProcess;

    public NetRouteMap() {
    }

    /**
     * Must mirror writeToParcel field for field, including dateFrom, dateTo and trackCount, which
     * are declared after CREATOR. Reading one value out of place shifts every value after it.
     */
    public NetRouteMap(Parcel in) {
        this.summary = in.readString();
        this.last_modified_summary = in.readLong();
        this.last_modified_map_file = in.readLong();
        this.size_summary = in.readLong();
        this.map_url = in.readString();
        this.last_modified_points = in.readLong();
        this.size = in.readLong();
        this.netId = in.readLong();
        this.size_points = in.readLong();
        this.cover = in.readString();
        this.size_map_file = in.readLong();
        this.name = in.readString();
        this.subTitle = in.readString();
        this.covered_places = in.readString();
        this.size_basic_info = in.readLong();
        this.last_modified_basic_info = in.readLong();
        this.route_map_summary = in.readString();
        this.route_map_poi = in.readString();
        this.status = in.readInt();
        this.downloadProcess = in.readLong();
        this.dateFrom = in.readString();
        this.dateTo = in.readString();
        this.trackCount = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Any field added here must be added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        dest.writeLong(last_modified_summary);
        dest.writeLong(last_modified_map_file);
        dest.writeLong(size_summary);
        dest.writeString(map_url);
        dest.writeLong(last_modified_points);
        dest.writeLong(size);
        dest.writeLong(netId);
        dest.writeLong(size_points);
        dest.writeString(cover);
        dest.writeLong(size_map_file);
        dest.writeString(name);
        dest.writeString(subTitle);
        dest.writeString(covered_places);
        dest.writeLong(size_basic_info);
        dest.writeLong(last_modified_basic_info);
        dest.writeString(route_map_summary);
        dest.writeString(route_map_poi);
        dest.writeInt(status);
        dest.writeLong(downloadProcess);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeInt(trackCount);
    }

    /**
     * Rebuilds NetRouteMap objects and arrays through the Parcel constructor.
     */
    public static final Parcelable.Creator<NetRouteMap> CREATOR = new Parcelable.Creator<NetRouteMap>() {
        @Override
        public NetRouteMap createFromParcel(Parcel source) {
            return new NetRouteMap(source);
        }

        @Override
        public NetRouteMap[] newArray(int size) {
            return new NetRouteMap[size];
        }
    };
    /**
     * Declared after CREATOR but still part of the parcel, where these three are written last.
     */
    public String dateFrom;
    public String dateTo;
    public int trackCount;
}
