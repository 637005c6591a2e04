/* Stand-in for the Weibo SDK's request to share a single-object message (a share service, not rebuilt). */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
