/*
 * A comment with author, text, time, device, a star rating and an optional parent comment, which
 * can cross an Android Parcel. writeToParcel and the Parcel constructor must stay in the same
 * field order: id, user, comment, dateAdded, device, parentNetComment, star. formatedTime is not
 * written, so it is null after unparceling.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetComment implements Parcelable {
    public long id;
    public NetUser user;
    public String comment;
    public long dateAdded;
    public String formatedTime;
    public int device;
    public NetComment parentNetComment;
    public float star;

    /**
     * The parent comment is written recursively through the same method, so a reply chain is
     * parceled one level inside the next.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(user, flags);
        dest.writeString(comment);
        dest.writeLong(dateAdded);
        dest.writeInt(device);
        dest.writeParcelable(parentNetComment, flags);
        dest.writeFloat(star);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetComment> CREATOR = new Creator<NetComment>() {
        @Override
        public NetComment createFromParcel(Parcel source) {
            return new NetComment(source);
        }

        @Override
        public NetComment[] newArray(int size) {
            return new NetComment[size];
        }
    };

    public NetComment() {
    }

    /**
     * Each read matches the write order. Adding a field means adding it at the same position in
     * both places.
     */
    public NetComment(Parcel source) {
        id = source.readLong();
        user = source.readParcelable(NetUser.class.getClassLoader());
        comment = source.readString();
        dateAdded = source.readLong();
        device = source.readInt();
        // A null parent written by writeParcelable reads back as null, which ends the recursion.
        parentNetComment = source.readParcelable(NetComment.class.getClassLoader());
        star = source.readFloat();
    }
}
