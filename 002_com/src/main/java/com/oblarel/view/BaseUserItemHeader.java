/*
 * Plain holder for the data shown in a user profile header: follower and following counts, avatar
 * and cover image URLs, a flag for showing the V badge, name, description and level. Fields are
 * protected so subclasses can fill them directly, and each has a getter and setter that store or
 * return the value with no checks.
 */
package com.oblarel.view;

public class BaseUserItemHeader {

    /**
     * Counts default to 0 and the string fields to null until set.
     */
    protected int fansCount;
    protected int followsCount;
    protected String photoUrl;
    protected String coverUrl;
    protected boolean isShowV;
    protected String userName;
    protected String userDes;

    protected String level;

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isShowV() {
        return isShowV;
    }

    public void setIsShowV(boolean isShowV) {
        this.isShowV = isShowV;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDes() {
        return userDes;
    }

    public void setUserDes(String userDes) {
        this.userDes = userDes;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
