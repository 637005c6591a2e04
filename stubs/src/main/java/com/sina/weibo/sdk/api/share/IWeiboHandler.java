/* Stand-in for the Weibo SDK's handler types (a share service, not rebuilt): Response takes Weibo's answer to a
   request. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
