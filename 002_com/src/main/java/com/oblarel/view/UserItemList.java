/*
 * Holds the fields for one list entry among the user info items and has no logic beyond storing
 * and returning values. Many fields are public and also have accessors, so code may read or write
 * either way and both see the same value. getType returns 3, the code that sets it apart from the
 * other IUserInfoItem types here, which return 1, 2 and 4.
 */
package com.oblarel.view;

public class UserItemList implements IUserInfoItem {
    private long id;
    private String name;
    private String coverUrl;
    public boolean isFeatured;
    public boolean isHot;
    public boolean hasSync;
    public int wayPoint;
    /**
     * Only stored and returned; nothing in this class reads it to decide how dateStr is used.
     */
    private boolean isShowDateStr;
    private int dayCount;
    /**
     * The comment, view and like counts, like spotCount, are Strings, so they hold whatever text
     * the caller sets and no arithmetic happens here.
     */
    public String commentCount;
    public String viewCount;
    public String likeCount;
    private String dateStr;
    /**
     * dateComplete and date are separate raw long values; nothing here converts or compares them.
     */
    public long dateComplete;
    private long date;
    public String spotCount;
    private int version;
    public boolean isDefault;
    public int recommendations;

    public boolean isOffline;
    /**
     * A plain int with no range check; any value set is returned unchanged.
     */
    public int privacySettings;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPrivacySettings() {
        return privacySettings;
    }

    public void setPrivacySettings(int privacySettings) {
        this.privacySettings = privacySettings;
    }

    public int getWayPoint() {
        return wayPoint;
    }

    public void setWayPoint(int wayPoint) {
        this.wayPoint = wayPoint;
    }

    public String getSpotCount() {
        return spotCount;
    }
    /**
     * The spotCount setter is named setSpot_count, so callers looking for setSpotCount will not
     * find it.
     */
    public void setSpot_count(String str) {
        spotCount=str;
    }

    public int getRecommendations() {
        return recommendations;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setRecommendations(int recommendations) {
        this.recommendations = recommendations;
    }

    public long getDateComplete() {
        return dateComplete;
    }

    public void setDateComplete(long dateComplete) {
        this.dateComplete = dateComplete;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    /**
     * The setters for the featured, hot and default flags are named setIsFeaturedTrip,
     * setIsHotTrip and setIsDefault, not after their fields.
     */
    public void setIsFeaturedTrip(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setIsHotTrip(boolean isHot) {
        this.isHot = isHot;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public boolean isShowDateStr() {
        return isShowDateStr;
    }

    public void setIsShowDateStr(boolean isShowDateStr) {
        this.isShowDateStr = isShowDateStr;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public boolean hasSync() {
        return hasSync;
    }

    public void setHasSync(boolean hasSync) {
        this.hasSync = hasSync;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    /**
     * Fixed at 3 for every instance, whatever its field values.
     */
    @Override
    public int getType() {
        return 3;
    }
}
