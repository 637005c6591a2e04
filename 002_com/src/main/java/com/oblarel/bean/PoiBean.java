/*
 * Plain holder for a point of interest: id, name, address, verified flag, category, type and
 * region, plus a checked flag, with a toString that prints most of them.
 */
package com.oblarel.bean;

public class PoiBean {

    private long id;
    private String poiName;
    private String poiAddress;
    private boolean verified;
    private int category;
    private int type;
    /**
     * Separate from verified; only setChecked and isChecked touch it.
     */
    private boolean checked;
    private String spotRegion;

    public String getSpotRegion() {
        return spotRegion;
    }

    /**
     * This is the only setter for spotRegion despite its underscore name; getSpotRegion reads the
     * same field.
     */
    public void setSpot_region(String spot_region) {
        this.spotRegion = spot_region;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean is_verified) {
        this.verified = is_verified;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * type has no getter, so it can be read only through toString.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // spotRegion is left out of this text.
        return "PoiBean [poiName=" + poiName + ", poiAddress=" + poiAddress
                + ", verified=" + verified + ", category=" + category
                + ", type=" + type + ", id=" + id + ", isChecked="
                + checked + "]";
    }

}
