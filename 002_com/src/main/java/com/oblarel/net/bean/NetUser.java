package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * A user as the server's lists and details give it. relationship tells how the logged-in user
 * stands to this one. It goes through a Parcel as its JSON text.
 */
public class NetUser implements Parcelable {
    public long id;
    public String uid;
    public String name;
    public String avatarNorm;
    public String avatarSmall;
    public String avatarLarger;
    public String cover;
    public String bio;
    public String userDesc;
    public String lv;
    public String lvName;
    public boolean isV;
    public int relationship;
    public boolean showBtnFollow;
    public int content_type;
    public String snsUserName;
    public int sns_type;

    public static final Parcelable.Creator<NetUser> CREATOR = new Parcelable.Creator<NetUser>() {
        @Override
        public NetUser createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), NetUser.class);
        }

        @Override
        public NetUser[] newArray(int size) {
            return new NetUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }
}
