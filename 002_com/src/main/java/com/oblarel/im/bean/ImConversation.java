/*
 * Fastjson-bound row of the conversation list; each field reads the snake_case key named in its
 * @JSONField annotation, so renaming a Java field leaves the JSON mapping unchanged while editing
 * an annotation changes which key it reads.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A row of the conversation list: the peer, the latest message and how many of theirs are unread.
 */
public class ImConversation {
    @JSONField(name = "conv_id")
    private String convId;
    @JSONField(name = "user")
    private ImUser user;
    @JSONField(name = "last_message")
    private ImMessageItem lastMessage;
    /**
     * A primitive int, so a response without unread_count yields 0 rather than null.
     */
    @JSONField(name = "unread_count")
    private int unreadCount;

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public ImMessageItem getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ImMessageItem lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
