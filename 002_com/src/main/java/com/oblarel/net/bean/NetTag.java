/*
 * A tag made of an int id and a name, which can be sent through a Parcel.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetTag implements Parcelable {

    public int tagId;

    public String name;

    public NetTag() {
    }

    /**
     * Reads tagId and then name, the same order writeToParcel writes them; swapping either side
     * breaks the round trip.
     */
    public NetTag(Parcel parcel) {
        tagId = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int arg1) {
        p.writeInt(tagId);
        p.writeString(name);
    }

    /**
     * Android needs this public static CREATOR to rebuild tags, including those inside a NetTip's
     * tag list.
     */
    public static final Parcelable.Creator<NetTag> CREATOR = new Parcelable.Creator<NetTag>() {
        @Override
        public NetTag createFromParcel(Parcel p) {
            return new NetTag(p);
        }

        @Override
        public NetTag[] newArray(int size) {
            return new NetTag[size];
        }
    };
}
