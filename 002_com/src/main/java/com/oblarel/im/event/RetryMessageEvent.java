/*
 * Event holding one message; the constructor leaves message null until a caller sets it.
 */
package com.oblarel.im.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class RetryMessageEvent {
    public AVIMMessage message;

    public RetryMessageEvent() {
    }
}
