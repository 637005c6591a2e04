package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * An order's (or its settlement's) status: the code, its text, the action button and the texts
 * of the confirmation and alert dialogs. It goes through a Parcel as its JSON text.
 */
public class NetOrderStatus implements Parcelable {
    public String desc;
    public int code;
    public String buttonText;
    public String confirmContent;
    public String diffTimeConfirmContent;
    public AlertMsg alertMsg;

    public String getButtonText() {
        return buttonText;
    }

    public static class AlertMsg {
        public String title;
        public String content;
    }

    public static final Parcelable.Creator<NetOrderStatus> CREATOR = new Parcelable.Creator<NetOrderStatus>() {
        @Override
        public NetOrderStatus createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), NetOrderStatus.class);
        }

        @Override
        public NetOrderStatus[] newArray(int size) {
            return new NetOrderStatus[size];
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
