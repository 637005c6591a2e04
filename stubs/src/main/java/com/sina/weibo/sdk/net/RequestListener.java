/* Stand-in for the Weibo SDK's listener of a Weibo open-API request (a share service, not rebuilt). */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
