/*
 * One message with user, site or trip links, cover, url, type and content.
 */
package com.oblarel.net.bean;

public class NetSystemMessage {
    public NetUser netUser;

    public NetSite netSite;

    public String cover;

    public NetTrip netTrip;

    public String url;

    public int type;

    public String content;
}
