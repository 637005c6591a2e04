/*
 * Unread counters by kind, all ints that default to 0; allCount is received as its own value and
 * is not summed here.
 */
package com.oblarel.net.bean;

public class NetUnreadStatusAndMessage {

    public int allCount;

    public int messagesCount;

    public int commentsCount;

    public int friendsCount;

    public int newMessagesCount;

    public int hunterMessagesCount;

    public int hunterOrdersToAcceptCount;

    public int hunterOrdersToCommentCount;

    public int hunterOrdersToFinishCount;

    public int friendsNoiCount;

    public int hunterRescheduleCount;

}
