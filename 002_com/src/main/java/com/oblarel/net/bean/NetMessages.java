/*
 * Groups a list of NetMessage records with four count fields and an isMore flag.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetMessages {
    public int privateMessageCount;
    public int messageCount;
    public int commentsCount;
    public int friendsCount;
    public boolean isMore;
    public List<NetMessage> messages;
}
