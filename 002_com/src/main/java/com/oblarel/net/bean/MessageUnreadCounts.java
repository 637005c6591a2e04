/*
 * Holds two unread counters read from JSON, one for message notifications and one for friend
 * notifications. Each is filled from the key named in its annotation and defaults to 0 when that
 * key is absent.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageUnreadCounts {
    @JSONField(name = "message_notifications_count")
    private int message_notifications_count;

    @JSONField(name = "friend_notifications_count")
    private int friend_notifications_count;

    public int getMessage_notifications_count() {
        return message_notifications_count;
    }

    public void setMessage_notifications_count(int message_notifications_count) {
        this.message_notifications_count = message_notifications_count;
    }

    public int getFriend_notifications_count() {
        return friend_notifications_count;
    }

    public void setFriend_notifications_count(int friend_notifications_count) {
        this.friend_notifications_count = friend_notifications_count;
    }
}
