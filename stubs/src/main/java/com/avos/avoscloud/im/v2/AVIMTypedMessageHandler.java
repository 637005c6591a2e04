/* Stand-in for LeanCloud's AVIMTypedMessageHandler (part of the LeanCloud IM stand-in): a handler for the typed
 * messages of the class it is registered for. */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends AVIMBaseMessageHandler<T> {
}
