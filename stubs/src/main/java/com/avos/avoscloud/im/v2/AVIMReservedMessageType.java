/* Stand-in for LeanCloud's AVIMReservedMessageType (part of the LeanCloud IM stand-in): the type numbers of the
 * built-in text and image messages (the same numbers their classes carry in @AVIMMessageType). */
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
    TextMessageType(-1),
    ImageMessageType(-2);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
