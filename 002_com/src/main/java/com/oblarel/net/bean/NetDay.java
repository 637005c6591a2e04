/*
 * One day entry with a date string, a day number and a list of NetTrack, which can cross an
 * Android Parcel. writeToParcel logs the object and its track count through Logger.e. It then
 * writes date, day and tracks in the order that the Parcel constructor reads them.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblarel.utility.Logger;

import java.util.List;

public class NetDay implements Parcelable{
    public String date;
    public int day;
    public List<NetTrack> tracks;

    public NetDay() {
    }

    @Override
    public String toString() {
        return "NetDay [date=" + date + ", day=" + day + ", tracks=" + tracks
                + "]";
    }
    /**
     * Field order here must match writeToParcel: date string, day int, then the track list.
     */
    public NetDay(Parcel in) {
        date = in.readString();
        day = in.readInt();
        // readArrayList needs NetTrack's class loader to rebuild the list elements. A list written
        // as null comes back null.
        tracks =in.readArrayList(NetTrack.class.getClassLoader());


    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * toString runs before the write, so the whole track list is turned into text in the log on
     * every parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Logger.e("writeToParcel NetDay  ::" + toString());
        dest.writeString(date);
        dest.writeInt(day);

        // writeList writes each element through Parcel.writeValue, so every NetTrack must be a
        // type that writeValue accepts.
        dest.writeList(tracks);
        // Logs 0 when tracks is null, instead of calling size on it.
        Logger.e("tracks = " + (tracks == null ? 0 : tracks.size()));
        Logger.e("writeToParcel NetDay = end");
    }
    public static final Creator<NetDay> CREATOR = new Creator<NetDay>() {
        public NetDay createFromParcel(Parcel source) {
            return new NetDay(source);
        }

        public NetDay[] newArray(int size) {
            return new NetDay[size];
        }
    };
}
