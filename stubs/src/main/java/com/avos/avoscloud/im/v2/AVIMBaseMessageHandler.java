/* Part of the LeanCloud IM stand-in (a small working replacement in process): the common base of
 * AVIMMessageHandler and AVIMTypedMessageHandler, which AVIMMessageManager registers and calls. */
package com.avos.avoscloud.im.v2;

public abstract class AVIMBaseMessageHandler<T extends AVIMMessage> {
    /** A message from another member reached the open client, in the client's own copy of the conversation. */
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
