/* Stand-in for LeanCloud's AVIMClient (part of the LeanCloud IM stand-in, a small working replacement in
 * process): one client per id, opened and closed on the in-process realtime service; it finds and creates
 * conversations there. Callbacks come on the main looper. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    volatile boolean online;

    AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        return InProcessRealtime.client(clientId);
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        InProcessRealtime.post(new Runnable() {
            @Override
            public void run() {
                AVIMException error = InProcessRealtime.connect(AVIMClient.this);
                if (callback != null) {
                    callback.done(AVIMClient.this, error);
                }
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        online = false;
        if (callback != null) {
            InProcessRealtime.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(AVIMClient.this, null);
                }
            });
        }
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** name, attributes and isTransient are taken and not kept: nothing reads them, and every conversation
     * here keeps its messages. */
    public void createConversation(final List<String> members, final String name,
                                   final Map<String, Object> attributes, boolean isTransient,
                                   final boolean isUnique, final AVIMConversationCreatedCallback callback) {
        InProcessRealtime.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = InProcessRealtime.create(AVIMClient.this, members, isUnique);
                    callback.done(conversation(id), null);
                } catch (AVIMException e) {
                    callback.done(null, e);
                }
            }
        });
    }

    /** This client's own object for a conversation. */
    AVIMConversation conversation(String conversationId) {
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }
}
