/*
 * Base class for the per-mode logic that ShareActivity hosts. The activity passes itself in
 * through setActivity and then forwards create, resume, pause, result, new-intent, Weibo-response
 * and destroy calls. Here all of these do nothing, except that onNewIntent reports to VdsAgent and
 * destroy drops the activity reference.
 */
package com.oblarel.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.api.share.BaseResponse;

public class ShareAcitivtyHelper {

    protected Activity activity;

    public void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResponse(BaseResponse resp) {
    }
}
