/*
 * Shows text through one shared Toast instance made with the first non-null context. Later calls
 * change its text, so a new message replaces the one on screen instead of queueing. The show and
 * alias methods all funnel into setToastMessage and then hand the toast to VdsAgent.showToast.
 */
package com.oblarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils {
    /**
     * Created once and kept for the life of the process; its context is the one passed on the
     * first successful call.
     */
    private static Toast toast = null;
    private static int sdkVersion = Build.VERSION.SDK_INT;

    public ToastUtils() {
    }

    public static void showToast(Context context, int resId) {
        setToastMessageRes(context, resId);
        if(toast != null) {
            VdsAgent.showToast(toast);
        }
    }

    public static void showToast(Context context, String content) {
        setToastMessage(context, content);
        if(toast != null) {
            VdsAgent.showToast(toast);
        }
    }

    public static void showLongToast(Context context, String content) {
        setToastMessage(context, content);
        if(toast == null) {
            return;
        }
        // The duration stays long on the shared toast for later showToast calls, since no path
        // sets it back.
        toast.setDuration(Toast.LENGTH_LONG);
        VdsAgent.showToast(toast);
    }

    private static void setToastMessageRes(Context context, int resId) {
        // A null context leaves the shared toast untouched, because the string resource cannot be
        // resolved without it.
        if(context == null) {
            return;
        }

        Resources res = context.getResources();
        String content = res.getString(resId);
        setToastMessage(context, content);
    }

    @SuppressLint({"ShowToast"})
    private static void setToastMessage(Context context, String content) {
        if(toast == null && context != null) {
            // The first call creates the toast. A null context before any toast exists makes every
            // show call do nothing.
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }

        if(toast == null) {
            return;
        }

        toast.setText(content);
        // On API level 10 or lower the toast is cancelled after the text change, before it is
        // shown again.
        if(sdkVersion <= 10) {
            toast.cancel();
        }

    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, String content) {
        showToast(context, content);
    }

    public static void showToastText(Context context, String content) {
        showToast(context, content);
    }
}
