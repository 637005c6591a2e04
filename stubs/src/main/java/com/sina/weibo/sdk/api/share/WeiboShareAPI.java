/* Stand-in for the Weibo SDK's share API (a share service, not rebuilt). It takes every request and reports it as
   sent: when the sending activity handles responses (IWeiboHandler.Response), it gets errCode 0 for the request's
   transaction on the main thread, after the calling code has returned. It makes no sign-in token: the listener of
   sendRequest is never called. Nothing is posted anywhere. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

class WeiboShareAPI implements IWeiboShareAPI {
    /** The level of the API that shares text, image and media in one message, which this stand-in takes. */
    private static final int MULTI_MESSAGE_API = 10351;

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return MULTI_MESSAGE_API;
    }

    /** Answers reach the handler straight from sendRequest; no intent carries one here. */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        return false;
    }

    @Override
    public boolean sendRequest(final Activity activity, final BaseRequest request) {
        if (!(activity instanceof IWeiboHandler.Response)) {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseResponse response = new BaseResponse();
                response.errCode = 0;
                response.transaction = request.transaction;
                ((IWeiboHandler.Response) activity).onResponse(response);
            }
        });
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                               WeiboAuthListener listener) {
        return sendRequest(activity, request);
    }
}
