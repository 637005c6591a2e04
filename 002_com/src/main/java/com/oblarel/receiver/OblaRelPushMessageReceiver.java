/*
 * Receives Baidu push callbacks, keeps the push binding in the "token" preferences, and turns each
 * pushed message into a system notification. On a successful bind it saves the user and channel
 * ids and registers them with the server; bindListener then stores the access token from the
 * reply. Each message is parsed and posted as a notification whose tap sends the
 * com.breadtravel.receiver.MESSAGE broadcast that ChannelReceiver handles. This does not happen
 * when the private-message screen already shows that sender. The static helpers read and write the
 * same preferences file for other classes.
 */
package com.oblarel.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.NetAccessToken;
import com.oblarel.net.bean.NetChannelMessage;
import com.oblarel.utility.Logger;
import com.oblarel.view.PrivateMessageActivity;

import java.util.List;

public class OblaRelPushMessageReceiver extends PushMessageReceiver {
    /**
     * The push service reports a successful bind with error code 0.
     */
    private final int errorCodeSuccess = 0;
    private final int requestTypeUser = 2;
    private final int requestTypeChannel = 3;
    /**
     * Set only by a successful onBind; bindListener skips saving the token while it is null.
     */
    private Context context = null;

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        if (errorCode == errorCodeSuccess) {
            // The application context is kept because bindListener uses it after onBind has
            // returned.
            this.context = context.getApplicationContext();
            OblaRelPushMessageReceiver.saveUserId(userId, context);
            OblaRelPushMessageReceiver.saveChannelId(channelId, context);
            NetUtilityManager netUtilityManager = new NetUtilityManager(context);
            netUtilityManager.bindDeviceToken(userId, channelId, requestTypeChannel, this.bindListener);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContent) {
        // Empty payloads are dropped; anything else is parsed and handed to showNotification.
        if (!TextUtils.isEmpty(message)) {
            NetChannelMessage netMessage = BeanFactory.parseChannelMessage(message);
            showNotification(context, netMessage);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode,
                           List<String> tags, String requestId) {

    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {
    }

    @Override
    public void onCheckBindState(Context context, int arg1, String arg2, boolean arg3) {
        super.onCheckBindState(context, arg1, arg2, arg3);
    }

    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, NetChannelMessage netMessage) {
        Bitmap notificationImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // While PrivateMessageActivity is resumed and the text ends with the private-message
        // string formatted with its current senderName, the message goes to that screen as a
        // broadcast and no notification is posted.
        if (PrivateMessageActivity.resumed && netMessage.msg.endsWith(context.getString(R.string.message_NotificationPrivateMessage, PrivateMessageActivity.senderName))) {
            Intent brdcIntent = new Intent();
            brdcIntent.putExtra("notificaionId", netMessage.msgId);
            brdcIntent.setAction("breadtravel_action_receiver_private_message");
            context.sendBroadcast(brdcIntent);
        } else {
            String title = context.getString(R.string.app_name);

            Intent intent = new Intent();
            // The action and every extra key must match what ChannelReceiver reads; setPackage
            // limits the broadcast to this app's own package.
            intent.setAction("com.breadtravel.receiver.MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("notificaionId", netMessage.msgId);
            intent.putExtra("tripId", netMessage.tripId);
            intent.putExtra("userId", netMessage.userId);

            intent.putExtra("htmlUrl", netMessage.htmlUrl);
            intent.putExtra("destination", netMessage.destination);
            intent.putExtra("order_id", netMessage.orderId);
            intent.putExtra("product_id", netMessage.productId);
            intent.putExtra("order_status", netMessage.orderStatus);
            intent.putExtra("push_type", netMessage.pushType);
            intent.putExtra("hunter", netMessage.hunter);
            intent.putExtra("evaluate_status", netMessage.hunterReview);

            // A random value from 0 to 999999 serves as both the PendingIntent request code and
            // the notification id. Each message therefore usually gets its own notification and
            // keeps its own extras; two equal values would replace the earlier one.
            int random = (int) (Math.random() * 1000000);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, random, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(netMessage.msg);
            builder.setTicker(netMessage.msg);
            builder.setSmallIcon(R.drawable.ic_white_notification);
            builder.setLargeIcon(notificationImage);
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);

            // Sound and maximum priority are set only above API 21, that is from API 22 on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND).setPriority(NotificationCompat.PRIORITY_MAX);
            }
            builder.build();
            try {
                notificationManager.notify(random, builder.build());
            } catch (Exception e) {
                Log.e(OblaRelPushMessageReceiver.class.getSimpleName(), e.getMessage());
            }
            // Sent after the notification attempt, even when notify threw, to announce an unread
            // message.
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction("breadtravel_action_unread_message");
            context.sendBroadcast(broadCastIntent);
        }
    }

    /**
     * Reads the stored token; missing values come back as an empty string and 0. The expiresIn
     * read here is the absolute expiry time in milliseconds written by saveAccessToken, not a
     * duration.
     */
    public static final NetAccessToken loadAccessToken(Context context) {
        NetAccessToken result = new NetAccessToken();

        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        result.accessToken = pref.getString("access_token", "");
        result.expiresIn = pref.getLong("expiresIn", 0);
        Logger.debug("channel", "accessToken = " + result);
        return result;
    }

    public static final void saveAccessToken(NetAccessToken token,
                                             Context context) {
        if (token != null) {
            Logger.debug("channel", "saveAccessToken; exIn = " + token.expiresIn);
            SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("access_token", token.accessToken);
            // Stores an absolute expiry: expiresIn seconds times 1000 plus the current time. For
            // example, 3600 becomes now + 3,600,000 ms. The 1000L makes the multiplication happen
            // in long.
            editor.putLong("expiresIn", System.currentTimeMillis() + token.expiresIn * 1000L);
            // commit writes synchronously before returning, as in the other helpers here.
            editor.commit();
        }
    }

    public static final void saveUserId(String userId, Context context) {
        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userId", userId);
        Logger.debug("channel", "save user id = " + userId);
        editor.commit();
    }

    /**
     * Returns an empty string when no user id was saved.
     */
    public static final String getUserId(Context context) {
        String userId;

        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        userId = pref.getString("userId", "");
        Logger.debug("channel", "get user id = " + userId);
        return userId;
    }

    public static void saveChannelId(String channelId, Context context) {
        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("push_channel_id", channelId);
        editor.commit();
    }

    public static String getChannelId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        return pref.getString("push_channel_id", "");
    }

    /**
     * Clears the push user and channel ids but leaves the access token entries in place.
     */
    public static void removeChannelUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("userId");
        editor.remove("push_channel_id");
        editor.commit();
    }

    private HttpTask.EventListener bindListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestType) {

        }

        @Override
        public void onReturnValues(String values, int requestType,
                                   int returnCode) {
            // The token is saved only for the bind request, a 200 reply, and once onBind has set
            // context.
            if ((requestType == requestTypeChannel)
                    && (returnCode == 200)
                    && (context != null)) {
                OblaRelPushMessageReceiver.saveAccessToken(BeanFactory.parseAccessToken(values), context);
            }
        }

        @Override
        public void onReturnBytes(byte[] value, int requestType, int returnCode) {

        }
    };

}
