package com.oblarel.bean;

import android.os.Parcel;

/**
 * The text of a spot in the spot editor's preview list.
 */
public class SpotPreviewDescription extends ISpotPreviewItem {
    private String description;

    public SpotPreviewDescription() {
        this.setType(1);
    }

    /**
     * The type int is taken off the parcel by ISpotPreviewItem.CREATOR before this runs.
     */
    public SpotPreviewDescription(Parcel in) {
        super(in);
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        super.writeToParcel(dest, flags);
        dest.writeString(description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
