/* Stand-in for LeanCloud's AVIMConversationCreatedCallback (part of the LeanCloud IM stand-in):
 * told on the main looper that a conversation was created or found, or why not. */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCreatedCallback {
    public abstract void done(AVIMConversation conversation, AVIMException e);
}
