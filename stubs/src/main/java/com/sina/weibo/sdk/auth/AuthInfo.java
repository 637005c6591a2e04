/* Stand-in for the Weibo SDK's app sign-in settings (a sign-in service, not rebuilt): app key, redirect URL and
   scope, which no sign-in here reads. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
