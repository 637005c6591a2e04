/*
 * Holds one entry of a spot's detail list: text, photo reference, photo size, capture date and
 * optional coordinates, parsed from a JSON object or filled through setters. SpotList builds one
 * per element of its detail_list array and marks the first and last with setFirst and setLast. The
 * hide, edited-text and local-image fields are never set from JSON.
 */
package com.oblarel.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SpotDetail implements Serializable {
    private String detail_id;
    private String fdfs_photo_file;
    private String text;
    private String photo;
    private String photo_date_created;
    private double lat;
    private double lng;
    private int photo_width;
    private int photo_height;
    /**
     * isLast and isFirst are positional flags set by the list owner, not parsed.
     */
    private boolean isLast;

    private boolean isHide;
    private String textEdit;
    private boolean iSLocalImage;
    private boolean isFirst;
    private int type;


    public SpotDetail() {
    }

    public SpotDetail(JSONObject jsonObject) {
        // A null object leaves all fields at Java defaults; any exception during parsing is
        // swallowed, and the fields set so far are kept.
        if (jsonObject != null) {
            try {
                detail_id = jsonObject.optString("detail_id");
                type = jsonObject.optInt("type");
                text = jsonObject.optString("text");
                photo = jsonObject.optString("photo");
                this.fdfs_photo_file = jsonObject.optString("fdfs_photo_file");
                photo_date_created = jsonObject.optString("photo_date_created");
                JSONObject location = jsonObject.optJSONObject("location");
                // Coordinates are taken only when both lat and lng are present and non-null. A
                // half-filled location leaves both at 0 rather than mixing one parsed value with a
                // default.
                if (location != null && !location.isNull("lat") && !location.isNull("lng")) {
                    lat = location.optDouble("lat");
                    lng = location.optDouble("lng");
                }
                // Missing size keys give 0 through optInt, so callers dividing by photo_width or
                // photo_height must guard against zero.
                photo_width = jsonObject.optInt("photo_width");
                photo_height = jsonObject.optInt("photo_height");

            } catch (Exception e) {
            }
        }
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public String getDetailId() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getText() {
        return this.text;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getPhotoDateCreated() {
        return this.photo_date_created;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public int getPhotoWidth() {
        return this.photo_width;
    }

    public int getPhotoHeight() {
        return this.photo_height;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public void setTextEdit(String text) {
        this.textEdit = text;
    }

    /**
     * Set only by setiSLocalImage; the JSON constructor leaves it false.
     */
    public boolean isLocalImage() {
        return this.iSLocalImage;
    }

    public void setiSLocalImage(boolean iSLocalImage) {
        this.iSLocalImage = iSLocalImage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto_date_created(String photo_date_created) {
        this.photo_date_created = photo_date_created;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhoto_width(int photo_width) {
        this.photo_width = photo_width;
    }

    public void setPhoto_height(int photo_height) {
        this.photo_height = photo_height;
    }
}
