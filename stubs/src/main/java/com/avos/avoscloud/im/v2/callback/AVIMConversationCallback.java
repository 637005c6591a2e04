/* Stand-in for LeanCloud's AVIMConversationCallback (part of the LeanCloud IM stand-in):
 * told on the main looper that a message was sent, or why not. */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
