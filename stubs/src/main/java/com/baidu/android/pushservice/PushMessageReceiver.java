/* Stand-in for Baidu push's receiver base class (a push service, not rebuilt): PushManager hands the bind and
   unbind results and the messages, in process, to every subclass that the app's manifest declares. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_EVENT = "com.baidu.android.pushservice.EVENT";
    static final String EXTRA_METHOD = "method";
    static final String METHOD_BIND = "bind";
    static final String METHOD_UNBIND = "unbind";
    static final String METHOD_MESSAGE = "message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(EXTRA_METHOD);
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        // Only bind, unbind and message events are dispatched here. onNotificationClicked,
        // onNotificationArrived and the tag callbacks are never called in this stub, whereas
        // Baidu's receiver calls them on those push-service events.
        if (METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if (METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if (METHOD_MESSAGE.equals(method)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContent);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContent);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContent);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public void onCheckBindState(Context context, int errorCode, String channelId, boolean bound) {
    }
}
