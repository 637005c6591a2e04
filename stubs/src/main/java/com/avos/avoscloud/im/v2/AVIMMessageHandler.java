/* Stand-in for LeanCloud's AVIMMessageHandler (part of the LeanCloud IM stand-in): a handler for any message. */
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler extends AVIMBaseMessageHandler<AVIMMessage> {
}
