/*
 * Holds a user's profile in public fields: identity and contact details, counts, ratings and page
 * links, trip lists, and nested comment and product groups. Settlement is a small Serializable
 * pair of a page and a flag, built whole by its constructor and replaced through setSettlement.
 * Nothing here validates or derives values; every getter and setter reads or writes one field
 * directly.
 */
package com.oblarel.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile as the user info and login answers give it; BeanFactory fills it. netToken
 * holds the login token of a login answer.
 */
public class NetUserInfo {

    /**
     * Whether the hunter's settlement account is complete, and the page that completes it.
     */
    public static class Settlement implements Serializable {
        public String url;
        public boolean complete;

        /**
         * Both values are set at construction, but the fields stay public, so code can still
         * change them afterwards.
         */
        public Settlement(String url, boolean complete) {
            this.url = url;
            this.complete = complete;
        }

        public String getUrl() {
            return url;
        }

        public boolean getComplete() {
            return complete;
        }
    }
    public String name;
    public long id;
    public NetSNSSync snsSync;
    public NetToken netToken;
    public String avatarNorm;
    public String avatarSmall;
    public String phontNumber;
    public String email;
    public String sex;
    public String birthday;
    public String sign;
    public String countryCode;
    public String countryNumber;
    public boolean emailVerified;
    public String regionName;
    public String regionCode;
    public boolean isHunter;
    public int userCertificate;
    public String avatarLarge;
    public String userName;
    public String userImage;
    public int snsType;
    public String cover;
    public String openId;
    public double mileage;
    public int friendshipStatus;
    public boolean isFriend;
    public boolean isSelf;
    public int friends;
    public int trips;
    public int recommendations;
    public int wishes;
    public int followers_count;
    public int followings_count;
    public int relationship;
    public int likes;
    public NetTrip ongoingTrip;
    public List<NetPassport> netPassports;
    public boolean isV;
    public String lv;
    public String lvName;
    /**
     * coupons and points are kept as text, so any count in them is never parsed here.
     */
    public String coupons;
    public List<NetTrip> netTrips;
    public String profession;
    public String points;
    public int goodcommentRata;
    public int receiveRate;
    public int replyRate;
    public String orderCenterUrl;
    public String myWalletUrl;
    public String becameHunterUrl;
    public String expUrl;
    public String pointsUrl;
    /**
     * total_count and hasMoreTrip are set independently; hasMoreTrip is not worked out here from
     * total_count and the size of netTrips.
     */
    public int total_count;
    public boolean hasMoreTrip;
    public UserInfoComments hunterComments;
    public UserInfoComments clientComments;
    public UserInfoHunterProducts userInfoHunterProducts;
    /**
     * This second set of counts and avatar and cover links is stored apart from trips, likes,
     * followers_count, followings_count, avatarNorm and cover above; nothing copies one into the
     * other.
     */
    public int locationCount;
    public int tripCount;
    public int followingCount;
    public int likeCount;
    public int photoCount;
    public int fansCount;
    /**
     * relation is a field apart from relationship above and followStatus below; nothing here keeps
     * them consistent.
     */
    public int relation;
    public String avatarUrl;
    public String coverUrl;
    public int followStatus;
    public String smallAvatarUrl;
    /**
     * Null until setSettlement is called or the field is assigned; getSettlement returns it as is.
     */
    public Settlement settlement;

    public String getCoupons() {
        return coupons;
    }

    public Settlement getSettlement() {
        return settlement;
    }

    public String getPoints() {
        return points;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setGoodcommentRata(int goodcommentRata) {
        this.goodcommentRata = goodcommentRata;
    }

    public void setReceiveRate(int receiveRate) {
        this.receiveRate = receiveRate;
    }

    public void setReplyRate(int replyRate) {
        this.replyRate = replyRate;
    }

    public void setExpUrl(String expUrl) {
        this.expUrl = expUrl;
    }

    public void setPointsUrl(String pointsUrl) {
        this.pointsUrl = pointsUrl;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setHasMoreTrip(boolean hasMoreTrip) {
        this.hasMoreTrip = hasMoreTrip;
    }

    public void setUserInfoHunterProducts(UserInfoHunterProducts userInfoHunterProducts) {
        this.userInfoHunterProducts = userInfoHunterProducts;
    }

    public void setSettlement(Settlement settlement) {
        this.settlement = settlement;
    }
}
