/*
 * Downloads the pictures of offline trips one trip at a time and shows their combined progress in
 * an ongoing notification. Each start intent carries a trip id and its URL list. The trip is
 * appended to the static task list, and only a trip arriving at an empty list starts downloading
 * at once; later trips wait until the counters show the current one is done. Two counters are
 * shared across all queued trips: totalCount sums every queued trip's URLs, and finishedCount
 * counts pictures saved, answered without success, or already on disk. Pictures are stored in the
 * trip's directory under the MD5 of their URL.
 */
package com.oblarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.okhttp.OkHttpClientManager;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownTripService extends Service {
    /**
     * Sum of URL counts over all queued trips. It is reset together with finishedCount only when a
     * trip arrives while the task list is empty.
     */
    private int totalCount;
    /**
     * Pictures handled so far across the queued trips, whether downloaded, skipped because the
     * file exists, or answered with a non-200 status.
     */
    private int finishedCount;
    /**
     * Created in onCreate on the main thread. Download callbacks post their counter updates here,
     * so the counters change on that thread.
     */
    private Handler handler;

    private NotificationManager notificationManager;
    /**
     * Built by showNotification; updateProgress and finishService use it afterwards.
     */
    private Notification notification = null;
    private RemoteViews notificationView;
    //图片下载
    private HttpCommCenter httpCenter;
    private OffLineDBManager dbManager;
    /**
     * Static so that isTaskQueued works without a service instance. Index 0 is the trip currently
     * downloading.
     */
    public static List<TripTask> tasks;

    /**
     * The trip the user opened last (BrowseTripActivity), 0 before any.
     */
    public static long viewedTripId;

    public static void markTripViewed(long tripId) {
        viewedTripId = tripId;
    }

    /**
     * A queued trip, holding its id and its picture URLs. A URL's position in the list is the
     * index passed to the downloader and returned in onReturnBytes.
     */
    public class TripTask {
        public long taskId;
        public List<String> urls;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        httpCenter = new HttpCommCenter(getApplicationContext());
        dbManager = new OffLineDBManager(getApplicationContext());
        // Replaces any earlier list, so tasks from a former service instance are not carried over.
        tasks = new ArrayList<TripTask>();
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("debug", "service is start!!");
        if (intent != null) {
            Logger.debug("debug", "intent != null!!");
            String action = intent.getAction();
            if (action != null) {
                // 0 when the intent carries no id.
                long tripId = intent.getLongExtra("id", 0);
                if (action.equals("com.oblarel.service.down_cancel")) {
                    cancelTask(tripId);
                } else if (action.equals("com.oblarel.service.down_trip")) {
                    //开始下载
                    if (!isTaskQueued(tripId)) {
                        // A trip already in the list is skipped, so a repeated start intent does
                        // not add its URLs to totalCount twice.
                        List<String> urls = intent.getStringArrayListExtra("urls");
                        if (urls != null) {
                            File tripDir = PathUtility.getOffTripDir("" + tripId);
                            // The counters restart only when nothing is queued. Otherwise the new
                            // trip's URLs are added on top of the remaining work.
                            if (tasks.size() == 0) {
                                totalCount = finishedCount = 0;
                            }
                            totalCount += urls.size();
                            final TripEventListener listener = new TripEventListener();
                            listener.saveDir = tripDir;
                            listener.taskId = tripId;
                            listener.urls = urls;
                            // The finishedCount at which this trip is done. For example, with
                            // finishedCount 3 and 5 URLs, the trip completes when finishedCount
                            // reaches 8.
                            listener.targetCount = finishedCount + urls.size();
                            TripTask task = new TripTask();
                            task.taskId = tripId;
                            task.urls = urls;
                            addTask(task);
                            // State 2 is written when the trip is queued; removeTaskAndNotify
                            // writes 1 and cancelTask writes 4.
                            dbManager.updateDownEnd(tripId, 2);
                            // Only the trip that is alone in the list starts here. A trip added
                            // behind it is started later through downloadTask, when the earlier
                            // trip reaches its targetCount.
                            if (getTaskCount() == 1) {
                                showNotification();
                                int size = urls.size();
                                // An empty URL list leaves totalCount at 0, which stops the
                                // service and sends the end broadcast at once.
                                if (totalCount == 0) {
                                    finishService();
                                    removeTaskAndNotify(tripId);
                                }
                                for (int i = 0; i < size; i++) {
                                    // The file name is the MD5 of the URL, so a picture saved
                                    // earlier for this trip is found and not requested again.
                                    File picture = new File(tripDir, Utility.md5(urls.get(i)));
                                    // Empty URLs and the text null are not requested; they are
                                    // counted as finished, like files that already exist.
                                    if (!picture.exists() && !TextUtils.isEmpty(urls.get(i))
                                            && !"null".equalsIgnoreCase(urls.get(i))) {
                                        // The loop index goes in as the method argument and comes
                                        // back in onReturnBytes to find the URL. The tag
                                        // download_trip lets cancelTask cancel all pending
                                        // requests at once.
                                        httpCenter.downloadBytes(urls.get(i), listener, i
                                                , "download_trip");
                                    } else {
                                        finishedCount++;
                                        if (finishedCount == totalCount) {
                                            finishService();
                                            removeTaskAndNotify(tripId);
                                        } else {
                                            updateProgress(listener.taskId, finishedCount, totalCount);
                                            // When this trip reaches its own target and the list
                                            // is not empty, the trip is removed and the new head
                                            // of the list, if any, is started.
                                            if (listener.targetCount == finishedCount
                                                    && getTaskCount() > 0) {
                                                removeTaskAndNotify(listener.taskId);
                                                TripTask nextTask = getTask(0);
                                                if (nextTask != null) {
                                                    downloadTask(nextTask);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the ongoing notification from the custom layout, starting the bar at 0 of 100 with
     * the current counts in the text; FLAG_NO_CLEAR keeps it from being swiped away. The id
     * R.string.notifi_downloading is reused by updateProgress, finishService and
     * cancelNotification to update or remove this same notification.
     */
    public void showNotification() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        notification = new Notification();
        notificationView = new RemoteViews(getPackageName(),
                R.layout.syncing_notification);
        notificationView.setTextViewText(R.id.tvSyncing, getString(R.string.notifi_downloading,
                finishedCount, totalCount));

        notification.contentView = notificationView;
        notification.tickerText = getString(R.string.notifi_download_begin, finishedCount, totalCount);
        notification.icon = R.drawable.notification_icon;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.contentView.setProgressBar(R.id.pbSync, 100, 0, false);

        Intent intent = new Intent();
        // The empty Intent gives the notification a content intent without naming any target.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        notificationManager.notify(R.string.notifi_downloading, notification);

    }

    /**
     * Sets the bar's maximum to the total and its value to the finished count, so 3 of 12 shows a
     * quarter-full bar. It then broadcasts down_update with type 0 for every queued trip so each
     * trip's entry can refresh. Does nothing once finishService or cancelNotification has cleared
     * notificationManager.
     */
    public void updateProgress(long taskId, int curSize, int totalSize) {
        if (notificationManager != null) {
            notification.contentView.setProgressBar(R.id.pbSync, totalSize,
                    curSize, false);
            // defaults 0 so that repeated updates play no default sound, vibration or lights.
            notification.defaults = 0;
            notification.contentView.setTextViewText(R.id.tvSyncing, getString(R.string.notifi_downloading, curSize, totalSize));
            notificationManager.notify(R.string.notifi_downloading,
                    notification);
            //更新单条记录的进度
            int size = getTaskCount();
            for (int i = 0; i < size; i++) {
                TripTask task = getTask(i);
                if (task != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.oblarel.service.down_update");
                    intent.putExtra("id", task.taskId);
                    intent.putExtra("type", 0);
                    this.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Shows the success ticker, removes the notification, and clears notificationManager so later
     * updateProgress calls are skipped. Then it stops the service.
     */
    public void finishService() {
        notification.tickerText = getString(R.string.notifi_download_success);
        if (notificationManager != null) {
            notificationManager.notify(R.string.notifi_downloading, notification);
            notificationManager.cancel(R.string.notifi_downloading);
            notificationManager = null;
        }
        stopSelf();
    }

    /**
     * Used when the only queued trip is cancelled: removes the notification without a success
     * ticker and stops the service.
     */
    public void cancelNotification() {
        notificationManager.cancel(R.string.notifi_downloading);
        notificationManager = null;
        stopSelf();
    }

    /**
     * Task list access is synchronized on the service instance, the same lock that
     * removeTaskAndNotify, removeTask and cancelTask take.
     */
    synchronized private void addTask(TripTask task) {
        tasks.add(task);
    }

    /**
     * Removes the first trip with the id, if present. It then marks the trip finished in the
     * database (state 1) and broadcasts down_end with type 0, whether or not the id was in the
     * list.
     */
    private void removeTaskAndNotify(long taskId) {
        synchronized (this) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                if (tasks.get(i).taskId == taskId) {
                    tasks.remove(i);
                    break;
                }
            }
            dbManager.updateDownEnd(taskId, 1);
            Intent intent = new Intent();
            intent.setAction("com.oblarel.service.down_end");
            intent.putExtra("type", 0);
            intent.putExtra("id", taskId);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Same removal but without the database update or broadcast; cancelTask uses it and sends its
     * own down_stop broadcast instead.
     */
    private void removeTask(long taskId) {
        synchronized (this) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                if (tasks.get(i).taskId == taskId) {
                    tasks.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing for an index past the end.
     */
    synchronized private TripTask getTask(int index) {
        if (tasks != null && tasks.size() > index) {
            return tasks.get(index);
        }
        return null;
    }

    synchronized private int getTaskCount() {
        return tasks.size();
    }

    /**
     * Starts the given trip, normally the new head of the list after the previous trip completed.
     * It adds onto the existing counters instead of resetting them. A trip with no URLs is ended
     * at once, then the next trip is started, or the service finishes when none remain.
     */
    private void downloadTask(final TripTask task) {
        TripEventListener listener = new TripEventListener();
        listener.saveDir = PathUtility.getOffTripDir("" + task.taskId);
        listener.taskId = task.taskId;
        listener.urls = task.urls;
        int size = task.urls.size();
        if (size == 0) {
            removeTaskAndNotify(task.taskId);
            TripTask nextTask = getTask(0);
            if (nextTask != null) {
                downloadTask(nextTask);
            } else {
                finishService();
            }
            return;
        }
        // targetCount builds on the current finishedCount, so work already done for earlier trips
        // still counts toward the shared total.
        listener.targetCount = finishedCount + size;
        for (int i = 0; i < size; i++) {
            String url = task.urls.get(i);
            File picture = new File(listener.saveDir, Utility.md5(url));
            if (!picture.exists()) {
                httpCenter.downloadBytes(url, listener, i
                        , "download_trip");
            } else {
                finishedCount++;
                if (finishedCount == totalCount) {
                    finishService();
                    removeTaskAndNotify(listener.taskId);
                } else {
                    updateProgress(listener.taskId, finishedCount, totalCount);
                    if (listener.targetCount == finishedCount && getTaskCount() > 0) {
                        removeTaskAndNotify(listener.taskId);
                        TripTask nextTask = getTask(0);
                        if (nextTask != null) {
                            downloadTask(nextTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives one callback per requested picture. Its fields tie each callback to its trip, its
     * directory, its URL list and its completion point.
     */
    public class TripEventListener implements HttpTask.EventListener {
        File saveDir;
        long taskId;
        List<String> urls;
        int targetCount;

        @Override
        public void onStart(int method) {

        }

        @Override
        public void onReturnValues(String textResult, int method,
                                   int statusCode) {

        }

        /**
         * method is the list index passed to downloadBytes, used to find the URL and so the MD5
         * file name. Only a 200 response with data is written; any other result still counts as
         * finished below, so the trip can complete.
         */
        @Override
        public void onReturnBytes(byte[] data, int method, int statusCode) {
            if (statusCode == 200) {//正常执行结果
                if (data != null) {
                    String urlArray = urls.get(method);
                    File temp = new File(saveDir,
                            Utility.md5(urlArray));
                    if (temp.exists()) {
                        temp.delete();
                        Logger.e("file is exists");
                    }
                    FileOutputStream fos = null;
                    try {
                        temp.createNewFile();
                        fos = new FileOutputStream(temp);
                        fos.write(data);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // On a write error the partial file is deleted, so a later run does not
                        // treat the picture as already downloaded.
                        temp.delete();
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // Counter updates are posted to the handler, so finishedCount and the completion
            // checks run on the main thread, where onStartCommand and cancelTask also run.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    finishedCount++;
                    // Reaching the total ends all work, while reaching only this trip's
                    // targetCount hands over to the next queued trip.
                    if (finishedCount == totalCount) {
                        finishService();
                        removeTaskAndNotify(taskId);
                    } else {
                        updateProgress(taskId, finishedCount, totalCount);
                        //当前任务下载完成，下载下一个
                        if (targetCount == finishedCount && getTaskCount() > 0) {
                            removeTaskAndNotify(taskId);
                            TripTask nextTask = getTask(0);
                            if (nextTask != null) {
                                downloadTask(nextTask);
                            }
                        }
                    }
                }

            });
        }

    }

    /**
     * Cancels the trip with the id, marking it state 4 and broadcasting down_stop with type 0. If
     * it is the head trip, all download_trip requests are cancelled: when it was the only trip,
     * the notification is removed and the service stops; otherwise the counters are adjusted and
     * the next trip starts. A waiting trip is removed and its URLs are subtracted from totalCount.
     */
    private void cancelTask(long taskId) {
        synchronized (this) {
            int size = getTaskCount();
            for (int i = 0; i < size; i++) {
                TripTask task = getTask(i);
                if (task != null && task.taskId == taskId) {
                    dbManager.updateDownEnd(taskId, 4);
                    if (i == 0) {//当前正在下载的任务
                        OkHttpClientManager.getInstance().cancelTag("download_trip");
                        removeTask(task.taskId);
                        if (size == 1) {
                            Logger.debug("debug", "cancelNotification");
                            cancelNotification();
                        } else {
                            // Example: trips of 5 and 4 URLs give totalCount 9. Cancelling the
                            // head leaves totalCount 4 and finishedCount 0, so downloadTask gives
                            // the next trip a targetCount of 4.
                            finishedCount = 0;
                            totalCount -= task.urls.size();
                            downloadTask(getTask(0));
                        }
                    } else {//非当前正在下载的任务
                        removeTask(task.taskId);
                        totalCount -= task.urls.size();
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.oblarel.service.down_stop");
                    intent.putExtra("type", 0);
                    intent.putExtra("id", taskId);
                    this.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Static and unsynchronized, reading the list the service instance fills. Returns false while
     * tasks is still null, before the service has been created in this process.
     */
    public final static boolean isTaskQueued(long taskId) {
        if (tasks != null) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                if (taskId == tasks.get(i).taskId) {
                    return true;
                }
            }
        }
        return false;
    }
}
