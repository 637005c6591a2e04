package com.oblarel.im.event;

/**
 * A message the user just sent in a conversation with userId, for the conversation list to show as
 * the latest one.
 */
public class ImMessageSendedByMeEvent {
    public long userId;
    public String conversationId;
    public String userName;
    public String userAvatar;
    public String content;
    public long time;

    public ImMessageSendedByMeEvent(long userId, String conversationId, String userName, String userAvatar,
                                    String content, long time) {
        this.userId = userId;
        this.conversationId = conversationId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.content = content;
        this.time = time;
    }
}
