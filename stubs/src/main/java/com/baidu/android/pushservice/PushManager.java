/* Stand-in for Baidu push's PushManager (a push service, not rebuilt). startWork binds this install: it keeps a
   channel id and user id for it and reports them to the app's PushMessageReceiver through onBind; stopWork unbinds.
   No server sends pushes here: deliverMessage, which only this stand-in has, hands a message to the receiver while
   the work is started, as a push arriving from the service would. Every call reaches the receivers on the main
   thread, after the calling code has returned. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "baidu_push_service";
    private static final int ERROR_NO_API_KEY = 10001;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = event(PushMessageReceiver.METHOD_BIND);
        if (apiKey == null || apiKey.isEmpty()) {
            intent.putExtra("error_code", ERROR_NO_API_KEY);
        } else {
            SharedPreferences prefs = prefs(context);
            if (!prefs.contains("channel_id")) {
                Random random = new Random();
                prefs.edit().putString("channel_id", String.valueOf(random.nextLong() >>> 1))
                        .putString("user_id", String.valueOf(random.nextLong() >>> 1)).commit();
            }
            prefs.edit().putBoolean("enabled", true).commit();
            intent.putExtra("app_id", context.getPackageName());
            intent.putExtra("user_id", prefs.getString("user_id", ""));
            intent.putExtra("channel_id", prefs.getString("channel_id", ""));
        }
        deliver(context, intent);
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("enabled", false).commit();
        deliver(context, event(PushMessageReceiver.METHOD_UNBIND));
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    /** Stand-in only: a push message for this install. Returns false, delivering nothing, while no work is started. */
    public static boolean deliverMessage(Context context, String message, String customContent) {
        if (!isPushEnabled(context)) {
            return false;
        }
        Intent intent = event(PushMessageReceiver.METHOD_MESSAGE);
        intent.putExtra("message", message);
        intent.putExtra("custom_content", customContent);
        deliver(context, intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Intent event(String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_EVENT);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra("request_id", UUID.randomUUID().toString());
        return intent;
    }

    private static void deliver(Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        final List<PushMessageReceiver> receivers = receivers(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PushMessageReceiver receiver : receivers) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
    }

    /** The receivers that the app's manifest declares and that extend PushMessageReceiver. */
    private static List<PushMessageReceiver> receivers(Context context) {
        List<PushMessageReceiver> result = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return result;
            }
            for (ActivityInfo receiver : info.receivers) {
                try {
                    Class<?> type = Class.forName(receiver.name, true, context.getClassLoader());
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        result.add((PushMessageReceiver) type.newInstance());
                    }
                } catch (ReflectiveOperationException e) {
                    Log.w("PushManager", "receiver " + receiver.name + " not loaded: " + e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PushManager", "package not found: " + e);
        }
        return result;
    }
}
