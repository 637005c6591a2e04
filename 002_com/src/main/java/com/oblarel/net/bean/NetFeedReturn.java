/*
 * Wraps a single NetFeed under the field feed.
 */
package com.oblarel.net.bean;

public class NetFeedReturn {
    public NetFeed feed;
}
