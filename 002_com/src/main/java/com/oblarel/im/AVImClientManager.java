/*
 * Process-wide singleton that holds one AVIMClient, its client id and a current conversation id.
 * open() must run before getClientId(), which throws while no non-empty id is stored.
 */
package com.oblarel.im;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public class AVImClientManager {

    private static AVImClientManager instance;
    private AVIMClient client;
    private String clientId;
    private String conversationId;

    public static synchronized AVImClientManager getInstance() {
        if(instance == null) {
            instance = new AVImClientManager();
        }

        return instance;
    }

    private AVImClientManager() {
    }

    /**
     * Each call replaces the stored id and client, so the manager tracks only the most recently
     * opened client.
     */
    public void open(String clientId, AVIMClientCallback callback) {
        this.clientId = clientId;
        client = AVIMClient.getInstance(clientId);
        client.open(callback);
    }

    public AVIMClient getClient() {
        return client;
    }


    public String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalStateException("Please call AVImClientManager.open first");
        }
        return clientId;
    }

    /**
     * This does nothing before the first open. After close, the id and client stay stored, so
     * getClientId still returns the old id.
     */
    public void close(AVIMClientCallback callback) {
        if (client != null) {
            client.close(callback);
        }
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
