/* Stand-in for the Weibo SDK's answer to a request (a share service, not rebuilt). errCode: 0 sent, 1 cancelled,
   2 failed. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
