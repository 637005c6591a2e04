package com.oblarel.net.bean;

import java.util.List;

/**
 * A live feed entry: a photo or text posted on a trip, where and when, with its likes and
 * comments.
 */
public class NetLive {
    public boolean recommended;
    public int recommendations;
    public NetUser user;
    public int likeCount;
    public int commentCount;
    public boolean isLiked;
    public long id;
    public long tripId;
    public int type;
    public String photo;
    public int photoHeight;
    public int photoWidth;
    public String text;
    public long time;
    public NetPoi place;
    public String firstPlace;
    public String secondPlace;
    public String thirdPlace;
    public int comments;
    public long date_added;
    public NetPoi netPoi;
    public String city;
    public String province;
    public String country;
    public List<NetTripComment> netComment;
}
