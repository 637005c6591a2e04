/* Stand-in for LeanCloud's AVIMConversationQueryCallback (part of the LeanCloud IM stand-in):
 * told on the main looper that a query found its conversations, or why not. */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMConversationQueryCallback {
    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
