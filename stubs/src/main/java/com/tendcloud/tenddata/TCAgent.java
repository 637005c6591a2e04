/* Stand-in for the TalkingData analytics agent: it takes the app's events and sends nothing. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public final class TCAgent {
    private TCAgent() {
    }

    public static void init(Context context, String appId, String channel) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void onEvent(Context context, String event, String label, Map<String, Object> params) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
