/* Stand-in for LeanCloud's AVIMConversation (part of the LeanCloud IM stand-in, a small working replacement in
 * process): a client's handle on a conversation of the in-process realtime service; it sends typed messages. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.io.IOException;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        sendMessage(message, 0, callback);
    }

    /**
     * The message is from this client and sending at once; on the main looper its file is uploaded, it is kept
     * and delivered, and the callback learns the outcome. messageFlag is taken and not used: every message is
     * kept and delivered the same way.
     */
    public void sendMessage(final AVIMMessage message, int messageFlag, final AVIMConversationCallback callback) {
        message.setFrom(client.getClientId());
        message.setConversationId(conversationId);
        message.setTimestamp(System.currentTimeMillis());
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        InProcessRealtime.post(new Runnable() {
            @Override
            public void run() {
                AVIMException error = null;
                try {
                    AVIMTypedMessage typed = (AVIMTypedMessage) message;
                    typed.beforeSend();
                    InProcessRealtime.send(client, conversationId, typed);
                } catch (IOException e) {
                    error = new AVIMException(e);
                } catch (AVIMException e) {
                    error = e;
                }
                message.setMessageStatus(error == null ? AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent
                        : AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
                if (callback != null) {
                    callback.done(error);
                }
            }
        });
    }
}
