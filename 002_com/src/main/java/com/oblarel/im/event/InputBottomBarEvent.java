/*
 * Event with an int type code and an untyped data payload.
 */
package com.oblarel.im.event;

public class InputBottomBarEvent {
    public int type;
    public Object data;

    public InputBottomBarEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
