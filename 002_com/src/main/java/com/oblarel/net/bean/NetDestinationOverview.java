/*
 * Holds a destination overview as public fields. They cover names, counts and flags, links to its
 * city, province and country, hot places, abstracts, tools and share texts.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetDestinationOverview {

    /**
     * A count with its text and type, one per entry of abstracts.
     */
    public static class Abstract {
        public int count;
        public String text;
        public String type;
    }
    public String url;
    public String name;
    public String nameZH;
    public String nameEN;
    public String id;
    public String type;
    public String cover;
    public int commentsCount;
    public String description;
    public int haveBeenTo;
    public String icon;
    public int rating;
    public String slugUrl;
    public long visitedCount;
    public boolean wishedToGo;
    public long wishToGoCount;
    public boolean hasIntroduction;
    public boolean hasOfflineMap;
    public boolean hasExperience;
    public long photo_count;
    public String handlingtype;
    /**
     * City, province and country reuse NetDestination.SkipObj, so each can chain further through
     * nextObj.
     */
    public NetDestination.SkipObj city;
    public NetDestination.SkipObj province;
    public NetDestination.SkipObj country;
    public List<NetPlace> hottestPlaces;
    public List<NetSite> hottestNetSites;
    public List<Abstract> abstracts;
    public List<NetSpotTools> tools;
    /**
     * Four sets of url, text, image and title follow, one per share target plus a default set.
     */
    public String wechatFriendShareUrl;
    public String wechatFriendShareText;
    public String wechatFriendShareImage;
    public String wechatFriendShareTitle;
    public String wechatCircleShareUrl;
    public String wechatCircleShareText;
    public String wechatCircleShareImage;
    public String wechatCircleShareTitle;
    public String defaultShareUrl;
    public String defaultShareText;
    public String defaultShareImage;
    public String defaultShareTitle;
    public String qqShareUrl;
    public String qqShareText;
    public String qqShareImage;
    public String qqShareTitle;
}
