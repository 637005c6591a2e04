/*
 * A tip with its like state, text, tags and author; it can be parcelled and is compared by id
 * alone.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetTip implements Parcelable {

    public long id;

    public boolean liked;

    public int likedCount;

    public String dataTime;

    public long trip_id;

    public String content;

    public List<NetTag> tags;

    public NetUser mNetUser;

    public boolean isVerified;

    public NetTip() {
    }

    public NetTip(Parcel parcel) {
        id = parcel.readLong();
        // The boolean travels as a byte: 1 means true, and any other value means false.
        liked = parcel.readByte() == 1;
        likedCount = parcel.readInt();
        dataTime = parcel.readString();
        trip_id = parcel.readLong();
        content = parcel.readString();
        // readArrayList rebuilds the list written by writeList and uses NetTag's class loader to
        // find its CREATOR; it returns null if null was written.
        tags = parcel.readArrayList(NetTag.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int arg1) {
        p.writeLong(id);
        p.writeByte((byte) (liked ? 1 : 0));
        p.writeInt(likedCount);
        p.writeString(dataTime);
        p.writeLong(trip_id);
        p.writeString(content);
        p.writeList(tags);
    }

    public static final Parcelable.Creator<NetTip> CREATOR = new Parcelable.Creator<NetTip>() {
        @Override
        public NetTip createFromParcel(Parcel p) {
            return new NetTip(p);
        }

        @Override
        public NetTip[] newArray(int size) {
            return new NetTip[size];
        }
    };

    /**
     * Folds the 64-bit id into 32 bits. For example, id 5 gives 31*1+5 = 36, and id 2^32 gives
     * (int)(2^32 ^ 1) = 1, so the result is 32. This matches equals, which also looks only at id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long id = this.id;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NetTip other = (NetTip) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
