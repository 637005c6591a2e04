/*
 * Wraps one page of spot preview items with two flags so the page can travel in a Parcel.
 * writeToParcel writes the typed list and then the two flags as bytes, and the private constructor
 * reads them back in that order.
 */
package com.oblarel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PagerListItem implements Parcelable {
    private List<ISpotPreviewItem> items = new ArrayList<ISpotPreviewItem>();
    private boolean listGotoTop = false;
    private boolean lastItem = false;

    public PagerListItem() {
    }

    public void setData(List<ISpotPreviewItem> items) {
        this.items = items;
    }

    public void setListGotoTop(boolean gotoTop) {
        this.listGotoTop = gotoTop;
    }

    public void setLastItem(boolean last) {
        this.lastItem = last;
    }

    // 注意: 这里数据的内容必须跟读取的顺序一致
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as bytes 1 and 0; on reading, any non-zero byte counts as true.
        dest.writeTypedList(items);
        dest.writeByte((byte) (listGotoTop ? 1 : 0));
        dest.writeByte((byte) (lastItem ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PagerListItem> CREATOR = new Parcelable.Creator<PagerListItem>() {
        public PagerListItem createFromParcel(Parcel in) {
            return new PagerListItem(in);
        }

        public PagerListItem[] newArray(int size) {
            return new PagerListItem[size];
        }
    };

    /**
     * The field initializer has already made items an empty ArrayList, which readTypedList fills
     * in place.
     */
    private PagerListItem(Parcel in) {
        // 注意: 这里读取的顺序必须和上面写入的顺序一致
        in.readTypedList(items, ISpotPreviewItem.CREATOR);
        listGotoTop = in.readByte() != 0;
        lastItem = in.readByte() != 0;
    }
}
