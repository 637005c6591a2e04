/*
 * Adds a text string to InputBottomBarEvent; type and data go to the parent constructor.
 */
package com.oblarel.im.event;

public class InputBottomBarTextEvent extends InputBottomBarEvent {
    public String text;

    public InputBottomBarTextEvent(int type, String text, Object data) {
        super(type, data);
        this.text = text;
    }
}
