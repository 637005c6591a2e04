/*
 * Event pairing a conversation with a message; consumed starts false and is a public flag that a
 * handler can set.
 */
package com.oblarel.im.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

public class ImTypeMessageEvent {
    public AVIMConversation conversation;
    public AVIMMessage message;
    public boolean consumed;

    public ImTypeMessageEvent() {
        consumed = false;
    }
}
