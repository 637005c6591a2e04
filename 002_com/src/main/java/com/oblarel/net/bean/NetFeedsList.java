/*
 * Holds a page of feeds and videos, both starting empty, with a nullable Long next_start.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

/**
 * feeds
 */
public class NetFeedsList {

    public Long next_start;//下一次加载时传入的id

    public ArrayList<NetFeed> feeds = new ArrayList<NetFeed>();

    public ArrayList<NetVideoLive> videos = new ArrayList<NetVideoLive>();

}
