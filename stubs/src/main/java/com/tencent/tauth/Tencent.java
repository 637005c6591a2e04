/* Stand-in for the QQ connect SDK's entry point (a sign-in service, not rebuilt): there is no QQ app or sign-in
   page here, so every sign-in answers as cancelled, on the main thread after the calling code has returned. No
   token is made; logout has no session to end. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return 0;
    }

    public void logout(Context context) {
    }
}
