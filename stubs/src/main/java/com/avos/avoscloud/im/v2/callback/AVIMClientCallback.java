/* Stand-in for LeanCloud's AVIMClientCallback (part of the LeanCloud IM stand-in):
 * told on the main looper that a client was opened or closed, or why not. */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {
    public abstract void done(AVIMClient client, AVIMException e);
}
