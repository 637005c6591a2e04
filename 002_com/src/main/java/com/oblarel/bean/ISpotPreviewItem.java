package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the spot editor's preview list. Its type says which kind it is: 0 poi
 * (SpotPreviewPoi), 1 description (SpotPreviewDescription), 2 image (SpotPreviewImage), 3 day
 * (SpotPreviewDay). Each kind writes its type first; CREATOR reads it and hands the rest of the
 * parcel to that kind.
 */
public abstract class ISpotPreviewItem implements Parcelable {
    protected int type;

    public ISpotPreviewItem() {
    }

    public ISpotPreviewItem(Parcel in) {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ISpotPreviewItem> CREATOR = new Parcelable.Creator<ISpotPreviewItem>() {
        @Override
        public ISpotPreviewItem createFromParcel(Parcel source) {
            int type = source.readInt();
            ISpotPreviewItem item;
            switch (type) {
                case 0:
                    item = new SpotPreviewPoi(source);
                    break;
                case 1:
                    item = new SpotPreviewDescription(source);
                    break;
                case 2:
                    item = new SpotPreviewImage(source);
                    break;
                default:
                    item = new SpotPreviewDay(source);
            }
            item.setType(type);
            return item;
        }

        @Override
        public ISpotPreviewItem[] newArray(int size) {
            return new ISpotPreviewItem[size];
        }
    };
}
