/*
 * Builds and clears chat notifications, one per sender, and keeps each sender's unread count in
 * IMUnReadMessagePreference. showNotification picks the text by message type and takes the sender
 * name from the message attributes. postNotification then raises the unread count and posts a
 * notification tagged with the sender id; tapping it broadcasts to ChannelReceiver.
 * cancelNotification and cancelAllImNotification remove notifications and reset the matching
 * counts.
 */
package com.oblarel.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avospush.notification.NotificationCompat;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.im.message.BTIMLocationMessage;
import com.oblarel.receiver.ChannelReceiver;
import com.oblarel.sharepreferences.IMUnReadMessagePreference;

public class NotificationUtils {
    /**
     * Created once when the class loads, using the application instance rather than any caller's
     * context.
     */
    private static IMUnReadMessagePreference unreadPreference = IMUnReadMessagePreference.getInstance(CrashApplication.getInstance());
    public static void showNotification(Context context, AVIMMessage message) {
        String content = null;
        String name = null;
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage msg = ((AVIMTextMessage) message);
            content = msg.getText();
            name = (String) msg.getAttrs().get("from_user_name");
        } else if (message instanceof BTIMLocationMessage) {
            content = context.getString(R.string.im_notification_location);
            name = (String) ((AVIMImageMessage)message).getAttrs().get("from_user_name");
        } else if (message instanceof AVIMImageMessage)  {
            content = context.getString(R.string.im_notification_image);
            name = (String) ((AVIMImageMessage)message).getAttrs().get("from_user_name");
        }
        // A message of any other type keeps a null name and null content but still posts a
        // notification.
        postNotification(context, name, content, message.getFrom());
    }

    private static void postNotification(Context context, String title, String content,String userId) {
        // The count is raised and saved before posting. The first message shows plain content, and
        // later ones get the count prefix.
        int count = unreadPreference.getUnreadCount(userId);
        count++;
        unreadPreference.setUnreadCount(userId,count);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notification_icon);
        String notificationService = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) context.getSystemService(notificationService);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context,ChannelReceiver.class);
        intent.setAction("com.oblarel.receiver.IM.MESSAGE");
        // The sender id has to be numeric, or parseLong throws NumberFormatException.
        Long id = Long.parseLong(userId);
        intent.putExtra("INTENT_PARAM_USER_ID", id);
        intent.putExtra("from_user_name", title);
        // The request code and the notification id are both the negated hash of the sender id, and
        // the tag is the id string. Each sender therefore has one notification that is replaced on
        // every new message, and FLAG_UPDATE_CURRENT refreshes its extras. Example: for id 42 the
        // hash is 42, so the id is -42 and the tag is "42".
        PendingIntent pi = PendingIntent.getBroadcast(context, -id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.ic_white_notification)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(count>1?context.getString(R.string.im_notification_count,count)+" "+content:content)
                .setTicker(title+":"+(count>1?context.getString(R.string.im_notification_count,count)+" "+content:content))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi);
        // Above Lollipop, the notification also plays the default sound and uses maximum priority.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder.setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(Notification.PRIORITY_MAX);
        }
        Notification notification = builder.build();
        nm.notify(userId, -id.hashCode(), notification);
    }

    public static void cancelNotification(Context context, Long id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        // Builds the tag and id the same way postNotification does so that sender's notification
        // is matched, then resets that sender's unread count.
        nMgr.cancel(""+id, -id.hashCode());
        unreadPreference.clearUnreadCount(String.valueOf(id));
    }

    public static void cancelAllImNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        // cancelAll removes every notification this app has shown, not only chat ones, and all
        // unread counts are cleared with them.
        nMgr.cancelAll();
        unreadPreference.clearAll();
    }
}
