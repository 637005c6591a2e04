package com.oblarel.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.oblarel.R;

/**
 * The notifications of a running upload: a plain one, one with a progress bar, and a failure that
 * brings the app to the front when tapped (the app then offers to retry).
 */
public class NotificationOblaRelManager {
    private static NotificationOblaRelManager instance;
    private final NotificationManager manager;

    private NotificationOblaRelManager(Context context) {
        manager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationOblaRelManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationOblaRelManager(context);
        }
        return instance;
    }

    private NotificationCompat.Builder builder(Context context, String title) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_white_notification)
                .setContentTitle(title)
                .setTicker(title);
    }

    public void showNotification(Context context, String title, int id) {
        manager.notify(id, builder(context, title).setOngoing(true).build());
    }

    /** A progress notification; once progress reaches max it can be swiped away. */
    public void showProgressNotification(Context context, String title, int id, int max, int progress) {
        boolean done = max > 0 && progress >= max;
        manager.notify(id, builder(context, title)
                .setProgress(done ? 0 : max, done ? 0 : progress, false)
                .setOngoing(!done)
                .setAutoCancel(done)
                .build());
    }

    public void showFailNotification(Context context, String title, String text, int id) {
        // A tap goes to UploadSpotService's launch receiver, which brings the app to the front.
        Intent intent = new Intent("com.oblarel.launchapp").setPackage(context.getPackageName());
        NotificationCompat.Builder builder = builder(context, title).setContentText(text).setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    public void cancelNotification(int id) {
        manager.cancel(id);
    }
}
