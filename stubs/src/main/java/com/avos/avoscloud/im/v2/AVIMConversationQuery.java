/* Stand-in for LeanCloud's AVIMConversationQuery (part of the LeanCloud IM stand-in, a small working replacement
 * in process): finds the conversations of the in-process realtime service by their members. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private List<String> members;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Matches the conversations whose members are exactly these (and the client itself, with includeSelf). */
    public AVIMConversationQuery withMembers(List<String> peerIds, boolean includeSelf) {
        members = new ArrayList<>(peerIds);
        if (includeSelf && !members.contains(client.getClientId())) {
            members.add(client.getClientId());
        }
        return this;
    }

    /** The matches come in the order they were created, on the main looper. */
    public void findInBackground(final AVIMConversationQueryCallback callback) {
        InProcessRealtime.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AVIMConversation> result = new ArrayList<>();
                    for (String id : InProcessRealtime.find(client, members)) {
                        result.add(client.conversation(id));
                    }
                    callback.done(result, null);
                } catch (AVIMException e) {
                    callback.done(null, e);
                }
            }
        });
    }
}
