/*
 * Event carrying a self id and a conversation id, both set by the constructor.
 */
package com.oblarel.im.event;

public class ImMessageReadedEvent {
    public long selfId;
    public String convId;

    public ImMessageReadedEvent(long selfId, String convId) {
        this.selfId = selfId;
        this.convId = convId;
    }
}
