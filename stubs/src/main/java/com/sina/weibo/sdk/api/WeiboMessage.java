/* Stand-in for the Weibo SDK's single-object share message (a share service, not rebuilt). */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
