/*
 * User profile bean with public snake_case fields and no JSON annotations, passed between Android
 * components as a Parcelable. Reading from and writing to a Parcel rely on the same fixed field
 * order, so the two methods must change together.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CityHunterUser implements Parcelable {

    public long id;

    public String name;

    public String avatar_l;

    public String avatar_m;

    public String avatar_s;

    public String user_desc;

    public String username;

    public String mobile_phone;

    public String user_address;

    public String user_remark;

    public long userid;

    public String email;

    public String real_name;

    /**
     * Goes into the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean is_send_hunter_message;

    public CityHunterUser() {

    }

    /**
     * Reads must mirror writeToParcel exactly: a long, nine strings, a long, two strings, then a
     * byte. A new field has to go at the same position in both methods.
     */
    protected CityHunterUser(Parcel in) {
        id = in.readLong();
        name = in.readString();
        avatar_l = in.readString();
        avatar_m = in.readString();
        avatar_s = in.readString();
        user_desc = in.readString();
        username = in.readString();
        mobile_phone = in.readString();
        user_address = in.readString();
        user_remark = in.readString();
        userid = in.readLong();
        email = in.readString();
        real_name = in.readString();
        // Any nonzero byte reads back as true.
        is_send_hunter_message = in.readByte() != 0;
    }

    public static final Creator<CityHunterUser> CREATOR = new Creator<CityHunterUser>() {
        @Override
        public CityHunterUser createFromParcel(Parcel in) {
            return new CityHunterUser(in);
        }

        @Override
        public CityHunterUser[] newArray(int size) {
            return new CityHunterUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(avatar_l);
        dest.writeString(avatar_m);
        dest.writeString(avatar_s);
        dest.writeString(user_desc);
        dest.writeString(username);
        dest.writeString(mobile_phone);
        dest.writeString(user_address);
        dest.writeString(user_remark);
        dest.writeLong(userid);
        dest.writeString(email);
        dest.writeString(real_name);
        dest.writeByte((byte) (is_send_hunter_message ? 1 : 0));
    }
}
