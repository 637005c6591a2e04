/*
 * Opens the shared IM client under a given id, or closes it, through AVImClientManager. Both
 * callbacks are empty, so callers learn nothing of success or failure.
 */
package com.oblarel.im;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public class ChatUtils {

    public static void initClient(String clientId) {
        AVImClientManager.getInstance().open(clientId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {

            }
        });
    }

    public static void closeClient() {
        AVImClientManager.getInstance().close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {

            }
        });
    }
}
