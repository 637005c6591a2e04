/* Stand-in for LeanCloud's AVIMException (part of the LeanCloud IM stand-in): the error a callback is given. */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
    public AVIMException(String message) {
        super(message);
    }

    public AVIMException(Throwable cause) {
        super(cause);
    }
}
