/*
 * Event with no data; only its type carries meaning for subscribers.
 */
package com.oblarel.im.event;

public class ImEditViewToBottomEvent {

    public ImEditViewToBottomEvent() {
    }
}
