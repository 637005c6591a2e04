package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.oblarel.net.bean.NetPoi;

/**
 * A point of a recorded trip: a photo or note with where and when it was taken, as kept in the
 * tracks table and sent to the server. 2000 marks a coordinate that isn't known. It goes through a
 * Parcel as its JSON text.
 */
public class Track implements Parcelable {
    public int id;
    public double earthLatitude;
    public double earthLongitude;
    public long poi_id;
    public NetPoi netPoi;
    public double marsLatitude;
    public double marsLongitude;
    public String notes = "";
    public String photo;
    public String bigPhoto;
    public long tripId;
    public int type;
    public int shown;
    public long time;
    public boolean needUpload;
    public boolean isShare;
    public int privacySettings;
    public boolean dataReady;
    public String photoSource;
    public int sourceType;
    public String sync;
    public String city;
    public String countryCode;
    public String province;
    public double mileage_added;
    public long netTrackId;
    public String exif;
    public String timeZone;
    public int tag;
    public boolean photoReady;
    public String sourcePath;
    public long netId;
    public String country;
    public long tripNetId;
    public String isCover;
    public String text;
    public int day;
    public int index;
    public boolean photoMade;
    public int dayIndex;
    public long poiId;
    public boolean isDayStart;
    public long dateTime;
    public String bigPhotoUri;
    public long photoId;
    public int mode;
    public int tripStatus;
    public boolean uploaded;
    public double mileage;
    public int privacy;
    public boolean sinaBind;
    public boolean tencentBind;
    public int trackType;
    public int shareFlags;
    public int syncAction;
    public int photoState;
    public boolean deleted;

    public boolean isSinaBind() {
        return sinaBind;
    }

    public boolean isTencentBind() {
        return tencentBind;
    }

    public Track() {
    }

    /**
     * The networks a way point is shared to, as kept in "sync": "sina" and "tencent" for the
     * SNSBind.SHARE_SINA and SHARE_TENCENT bits, comma separated; a private one is shared to none.
     */
    public static String getSync(int shareFlags, boolean isPrivate) {
        StringBuilder sync = new StringBuilder();
        if (!isPrivate && (shareFlags & 1) != 0) {
            sync.append("sina");
        }
        if (!isPrivate && (shareFlags & 2) != 0) {
            sync.append(sync.length() > 0 ? "," : "").append("tencent");
        }
        return sync.toString();
    }

    public Track(int id, String notes, String photo, long tripId, double earthLatitude, double earthLongitude,
                 double marsLatitude, double marsLongitude, int type, boolean isShare, int privacySettings, long time,
                 int shown, boolean needUpload, long poi_id) {
        this.id = id;
        this.notes = notes;
        this.photo = photo;
        this.tripId = tripId;
        this.earthLatitude = earthLatitude;
        this.earthLongitude = earthLongitude;
        this.marsLatitude = marsLatitude;
        this.marsLongitude = marsLongitude;
        this.type = type;
        this.isShare = isShare;
        this.privacySettings = privacySettings;
        this.time = time;
        this.shown = shown;
        this.needUpload = needUpload;
        this.poi_id = poi_id;
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), Track.class);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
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
