/*
 * Downloads one offline route map, keyed by netId, as three parts: the summary text with its
 * images, the map file streamed with resume, and the POI text with its cover images. Each part
 * adds weighted progress through updateProcess and calls checkComplete once when it is done. The
 * third call finishes the task, updates the notification and tells the DownloadTaskListener. For a
 * map whose status is 3, start first fetches the remote route map info and downloads only the
 * parts whose last-modified value is newer, counting unchanged parts as complete at once.
 * Notification changes are posted to a Handler made in the constructor, so they run in posting
 * order on that thread.
 */
package com.oblarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    /**
     * Progress already saved for this map before this run; progress is reported only once
     * downloadedSize passes it.
     */
    private long lastReportedSize;

    private RemoteViews notificationView;

    /**
     * Number of parts that have called checkComplete; the task finishes when it reaches 3.
     */
    private int completedParts;
    /**
     * Route map parsed from the remote info in update mode; it stays null for a first download,
     * which downLoadMapFile and onReturnStream use to tell the two modes apart.
     */
    private NetRouteMap remoteRouteMap;
    /**
     * Request code passed to the network layer and handed back as responseCode, so poiListener can
     * pick the POI text branch.
     */
    private final int typeBasicInfo = 10001;
    private long netId;
    private NetDestinationManager destinationManager;

    /**
     * Created on the constructing thread, so the notification runnables run on that thread's
     * Looper in the order they are posted.
     */
    private Handler handler;

    /**
     * Request codes for the summary text and for the remote route map info; both replies arrive in
     * summaryListener.
     */
    private final int typeSummary = 10002;
    private final int typePoi = 10003;
    /**
     * Set by stop and checkComplete; volatile because the stream loop in onReturnStream reads it
     * on another thread, and once it is true progress reports stop.
     */
    private volatile boolean cancelled = false;

    /**
     * Summary image URLs still to fetch; each request sends its list index as responseCode, and
     * that index maps the reply back to its URL.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private DownloadTaskListener listener;
    private long downloadedSize;
    private long totalSize;
    private NetRouteMap routeMap;
    /**
     * POI cover URLs not yet cached, indexed the same way as imageUrls.
     */
    private List<String> poiUrls = new ArrayList<String>();
    private HttpCommCenter httpCenter;
    private OffLineDBManager dbManager;
    private Notification notification = null;
    private NotificationManager notificationManager;
    private Context context;
    /**
     * URL whose md5 names the file onReturnStream writes; update mode switches it to the remote
     * URL before the stream starts.
     */
    private String mapUrl;
    private File cacheDir;

    private long pendingBytes = 0; //sum of data which without update notification

    public DownloadTask(Context context, NetRouteMap map, DownloadTaskListener listener) throws MalformedURLException {
        mapUrl = map.map_url;
        this.routeMap = map;
        this.listener = listener; //download listener
        this.context = context;
        httpCenter = new HttpCommCenter(context);
        destinationManager = new NetDestinationManager(context.getApplicationContext());
        netId = map.netId;
        // Per-map folder keyed by netId; every downloaded file is stored there under the md5 of
        // its URL.
        cacheDir = PathUtility.getOffMapDir(netId + "");
        dbManager = new OffLineDBManager(context.getApplicationContext());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler();
    }

    public void start() {
        // Status 3 marks an already downloaded map, so only an update check runs, and totalSize is
        // then built up in the typePoi reply.
        if (routeMap.status == 3) {
            checkUpdate();
        } else {
            totalSize = routeMap.size;
            lastReportedSize = routeMap.downloadProcess;
            // Begins the count at a fixed 300000 base, as the update path also does.
            downloadedSize = 300000L;
            // Stores status 2 for this map before any part starts.
            dbManager.updateMapStatus(netId, 2);

            // Posted before the three downloads so the Notification exists before any
            // updateNotification runnable reads it.
            showNotification();
            downLoadSummary(routeMap.route_map_summary);
            downLoadMapFile(routeMap.map_url);
            downLoadRouteMapPoi(routeMap.route_map_poi);
        }
    }

    public void checkUpdate() {
        // The reply comes back with typePoi as responseCode and is handled in the typePoi branch
        // of summaryListener.
        destinationManager.getRouteMapInfo(netId + "", typePoi, summaryListener);
    }

    public void downLoadSummary(String route_map_summary) {
        // Empty or null text is fetched again, and cached text is fed straight to the listener as
        // a 200 reply, so both cases share one path. Passing null forces a fetch, as the update
        // path does.
        if (route_map_summary == null || route_map_summary.isEmpty()) {
            destinationManager.downloadRouteMap(netId + "", typeSummary, summaryListener);
        } else {
            summaryListener.onReturnValues(route_map_summary, typeSummary, 200);
        }
    }

    public void downLoadRouteMapPoi(String route_map_poi) {
        // Same pattern as downLoadSummary: fetch when the text is empty, otherwise replay the
        // cached POI text as a 200 reply.
        if (route_map_poi == null || route_map_poi.isEmpty()) {
            destinationManager.downloadRouteMap(netId + "", typeBasicInfo, poiListener);
        } else {
            poiListener.onReturnValues(route_map_poi, typeBasicInfo, 200);
        }
    }

    public void downLoadMapFile(String map_url) {
        // A null URL starts no stream and counts no part.
        if (map_url != null) {
            //check if the local file is already complete, otherwise resume from its current length
            File tmpFile = new File(cacheDir, Utility.md5(map_url));
            // In update mode a file under the current map URL is dropped, so the map is fetched in
            // full rather than resumed.
            if (remoteRouteMap != null && map_url.equals(routeMap.map_url) && tmpFile.exists()) {
                tmpFile.delete();
            }
            // A file already as large as the expected map size counts in full and completes the
            // map part without a request.
            if (tmpFile.exists() && tmpFile.length() >= routeMap.size_map_file) {
                updateProcess(routeMap.size_map_file);
                checkComplete();
                return;
            }
            // Credits the bytes already on disk, then asks for the stream from that offset, and
            // onReturnStream appends to the same file. Example: 400000 bytes on disk counts 400000
            // now and requests from byte 400000.
            updateProcess(tmpFile.length());
            httpCenter.downloadStream(tmpFile.length(), map_url, poiListener, 10000);
        }

    }

    //region notification
    public void showNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notification = new Notification();
                notificationView = new RemoteViews(context.getPackageName(), R.layout.syncing_notification);
                // Shows the name, the saved progress and the total in megabytes via formatSize;
                // the bar below starts at 0 of 100.
                notificationView.setTextViewText(R.id.tvSyncing, context.getString(R.string.notifi_downloading_offline_map, routeMap.name, formatSize(lastReportedSize), formatSize(getTotalSize())));
                notification.contentView = notificationView;

                notification.tickerText = context.getString(R.string.notifi_download_offline_map_begin);

                notification.icon = R.drawable.notification_icon;
                // FLAG_NO_CLEAR keeps the ongoing download from being swiped away, so only cancel
                // removes it.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                notification.contentView.setProgressBar(R.id.pbSync, 100, 0, false);

                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                        new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pendingNotificationIntent;

                if (notificationManager != null) {
                    // The id is netId cast to int; updateNotification, notifyDownloadSuccess and
                    // cancelNotification use the same id.
                    notificationManager.notify((int) getId(), notification);
                }
            }
        });
    }


    public void updateNotification(final long netId, final long downloaded, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null manager means the notification was already cancelled or finished, so late
                // progress posts do nothing.
                if (notificationManager != null) {
                    // Percent from bytes: 1500000 of 6000000 gives 25. total must be non-zero,
                    // since the long division throws otherwise.
                    int progress = (int) (downloaded * 100 / total);
                    notification.contentView.setProgressBar(R.id.pbSync, 100, progress, false);
                    // Clearing defaults means repeated notify calls bring no default sound,
                    // vibration or lights.
                    notification.defaults = 0;
                    notification.contentView.setTextViewText(R.id.tvSyncing, context.getString(R.string.notifi_downloading_offline_map, routeMap.name, formatSize(downloaded), formatSize(total)));
                    notificationManager.notify((int) netId, notification);
                }
            }
        });
    }


    public void notifyDownloadSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notification.tickerText = context.getString(R.string.notifi_map_download_success, routeMap.name);
                if (notificationManager != null) {
                    // Shows the success ticker, then removes the notification at once; nulling the
                    // manager turns later posts into no-ops.
                    notificationManager.notify((int) netId, notification);
                    notificationManager.cancel((int) netId);
                    notificationManager = null;
                }
            }
        });
    }

    public void cancelNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notificationManager != null) {
                    notificationManager.cancel((int) netId);
                    notificationManager = null;
                }
            }
        });

    }
    //endregion

    public void stop() {
        //cancel notification
        cancelled = true;

        // cancelled is set first, so the stream loop and updateProcess stop before the broadcast
        // reads the final size.
        cancelNotification();
        // Broadcasts the stop with the current size, type 1 and netId to receivers of the
        // down_stop action.
        Intent intent = new Intent();
        intent.setAction("com.oblarel.service.down_stop");
        intent.putExtra("current_size", getDownloadedSize());
        intent.putExtra("type", 1);
        intent.putExtra("id", netId);
        context.sendBroadcast(intent);
        // Only a first download saves its partial progress, with status 4; an update writes
        // nothing to the database here.
        if (routeMap.status != 3) {
            dbManager.updateMapProgress(netId, 4, getDownloadedSize());
        }
    }

    /**
     * Handles the summary text reply, the update-check reply and the summary image bytes.
     */
    HttpTask.EventListener summaryListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int responseCode) {
        }

        @Override
        public void onReturnValues(String route_map_summary, int responseCode, int respStatus) {
            // A non-200 reply does nothing here and counts no part.
            if (respStatus == 200) {
                switch (responseCode) {
                    case typeSummary:
                        // The summary text itself is weighted as 100000 bytes of progress.
                        updateProcess(100000L);
                        routeMap.route_map_summary = route_map_summary;
                        // Images are queued only when the database update touched at least one
                        // row; otherwise the summary part completes without images.
                        if (dbManager.updateSummary(netId, route_map_summary) > 0) {
                            NetRecommendDestination destination = BeanFactory.parseRecommendDestination(routeMap.route_map_summary);
                            if (destination != null) {
                                for (NetRecommendDestination.Item item : destination.items) {
                                    // Only items with mode image carry pictures; each one already
                                    // cached adds 200000 instead of being fetched.
                                    if (("image").equals(item.mode)) {
                                        int count = item.image.size();
                                        for (int index = 0; index < count; index++) {
                                            NetDestinationV2.Image image = item.image.get(index);
                                            File tmpFile = new File(cacheDir, Utility.md5(image.url));
                                            if (!tmpFile.exists()) {
                                                imageUrls.add(image.url);
                                            } else {
                                                updateProcess(200000L);
                                            }
                                        }
                                    }
                                }
                                if (imageUrls.size() > 0) {
                                    for (int index = 0; index < imageUrls.size(); index++) {
                                        // The reply at the last index completes the summary part.
                                        httpCenter.downloadBytes(imageUrls.get(index), summaryListener, index);
                                    }
                                } else {
                                    checkComplete();
                                }
                            } else {
                                checkComplete();
                            }
                        } else {
                            checkComplete();
                        }
                        break;
                    case typePoi:
                        // Update check: compares the remote last-modified values with the local
                        // ones to build totalSize and choose which parts to fetch.
                        remoteRouteMap = BeanFactory.parseRouteMap(route_map_summary);
                        // Zeroing the local points time makes the points test below true whenever
                        // the remote value is positive, so POI data is then fetched on every
                        // update.
                        routeMap.last_modified_points = 0;
                        // Example: if only a 50000-byte summary and a 2000000-byte map file are
                        // newer, totalSize grows by 300000 + 50000 + 2000000, plus size_points
                        // because of the zeroing above when the remote points time is positive.
                        totalSize += 300000L;
                        downloadedSize = 300000L;
                        if (remoteRouteMap.last_modified_basic_info > routeMap.last_modified_basic_info) {
                            totalSize += remoteRouteMap.size_basic_info;
                        }
                        if (remoteRouteMap.last_modified_summary > routeMap.last_modified_summary) {
                            totalSize += remoteRouteMap.size_summary;
                        }
                        if (remoteRouteMap.last_modified_map_file > routeMap.last_modified_map_file) {
                            totalSize += remoteRouteMap.size_map_file;
                        }
                        if (remoteRouteMap.last_modified_points > routeMap.last_modified_points) {
                            totalSize += remoteRouteMap.size_points;
                        }

                        showNotification();
                        // Each of the three parts either downloads or calls checkComplete right
                        // away, so completedParts can still reach 3.
                        if (remoteRouteMap.last_modified_summary > routeMap.last_modified_summary) {
                            downLoadSummary(null);
                        } else {
                            checkComplete();
                        }
                        if (remoteRouteMap.last_modified_map_file > routeMap.last_modified_map_file) {
                            // mapUrl switches to the remote URL first because onReturnStream names
                            // its target file from mapUrl.
                            mapUrl = remoteRouteMap.map_url;
                            downLoadMapFile(mapUrl);
                        } else {
                            checkComplete();
                        }
                        if (remoteRouteMap.last_modified_points > routeMap.last_modified_points) {
                            downLoadRouteMapPoi(null);
                        } else {
                            checkComplete();
                        }
                        break;
                    default:

                        break;
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] data, int responseCode, int respStatus) {
            // Non-200 replies are skipped; the last index still counts toward completion.
            if (respStatus != 200) {
                if (responseCode == imageUrls.size() - 1) {
                    checkComplete();
                }
                return;
            }
            if (data != null) {
                // responseCode is the index sent with downloadBytes, so it picks the URL this data
                // belongs to.
                String url = imageUrls.get(responseCode);
                // create File
                File tmpFile = new File(cacheDir, Utility.md5(url));
                // Any earlier file is replaced rather than appended to.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    tmpFile.createNewFile();
                    FileOutputStream fos;
                    fos = new FileOutputStream(tmpFile);
                    try {
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    //callback
                    updateProcess(200000L);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Deleting the partly written image means the existence check queues it again
                    // on a later run.
                    tmpFile.delete();
                    e.printStackTrace();
                }
            }
            // The part completes when the last index replies, whether or not this write succeeded.
            if (responseCode == imageUrls.size() - 1) {
                checkComplete();
            }

        }
    };

    /**
     * Handles the POI text, the POI cover bytes and the map file stream.
     */
    HttpTask.EventListenerV2 poiListener = new HttpTask.EventListenerV2() {

        @Override
        public void onStart(int responseCode) {
        }

        @Override
        public void onReturnValues(String route_map_poi, int responseCode, int respStatus) {
            if (respStatus == 200) {
                switch (responseCode) {
                    case typeBasicInfo:
                        // POI text counts as 100000 bytes of progress.
                        updateProcess(100000L);
                        routeMap.route_map_poi = route_map_poi;
                        dbManager.updateRoutePoi(netId, route_map_poi);
                        poiUrls = BeanFactory.parseCoverList(route_map_poi);
                        if (poiUrls.size() > 0) {
                            for (int index = 0; index < poiUrls.size(); index++) {
                                String url = poiUrls.get(index);
                                if (url != null && !url.isEmpty()) {
                                    File tmpFile = new File(cacheDir, Utility.md5(url));
                                    if (tmpFile.exists()) {
                                        // remove(Object) drops the first equal entry, which is
                                        // this one, because an earlier equal URL shares this file
                                        // and was already removed; index-- re-checks the element
                                        // shifted into this slot. Each cached cover adds 20000.
                                        poiUrls.remove(url);
                                        index--;
                                        updateProcess(20000L);
                                    }
                                }
                            }
                        }
                        if (poiUrls.size() > 0) {
                            for (int index = 0; index < poiUrls.size(); index++) {
                                // The index doubles as responseCode so onReturnBytes can look up
                                // the URL in poiUrls.
                                httpCenter.downloadBytes(poiUrls.get(index), poiListener, index);
                            }
                        } else {
                            checkComplete();
                        }
                        break;
                    default:

                        break;
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] data, int responseCode, int respStatus) {
            if (respStatus != 200) {
                if (responseCode == poiUrls.size() - 1) {
                    checkComplete();
                }
                return;
            }
            if (data != null) {
                // The URL is looked up by the index sent with the request, as in the summary
                // images.
                String url = poiUrls.get(responseCode);
                // create File
                File tmpFile = new File(cacheDir, Utility.md5(url));
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    tmpFile.createNewFile();
                    FileOutputStream fos;
                    fos = new FileOutputStream(tmpFile);
                    try {
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    //callback
                    updateProcess(20000L);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Removing a partial cover keeps the cache check from skipping it on a later
                    // run.
                    tmpFile.delete();
                    e.printStackTrace();
                }
            }
            // Completion depends on the last index only, as for the summary images.
            if (responseCode == poiUrls.size() - 1) {
                checkComplete();
            }

        }

        @Override
        public void onReturnStream(InputStream is, int responseCode, int respStatus) {
            // Same file that downLoadMapFile measured to choose the resume offset.
            File tmpFile = new File(cacheDir, Utility.md5(mapUrl));
            int handledLen;
            BufferedInputStream bis = null;
            ProgressReportingRandomAccessFile downloadFile = null;
            try {
                byte[] buffer = new byte[8192];
                downloadFile = new ProgressReportingRandomAccessFile(tmpFile, "rw");
                bis = new BufferedInputStream(is, buffer.length);
                // append to whatever was already downloaded
                downloadFile.seek(downloadFile.length());
                // Reads 8192-byte chunks until end of stream or cancel; each chunk adds its real
                // byte count to progress.
                while (cancelled == false) {
                    handledLen = bis.read(buffer, 0, buffer.length);
                    if (handledLen == -1) {
                        break;
                    }
                    downloadFile.write(buffer, 0, handledLen);
                    updateProcess(handledLen);
                }
                // A cancelled stream counts no part, so the task does not finish from here.
                if (cancelled == false) {
                    checkComplete();
                }
                // After an update to a new map URL, the file under the old URL is deleted.
                if (remoteRouteMap != null && !routeMap.map_url.equals(mapUrl)) {
                    tmpFile = new File(cacheDir, Utility.md5(routeMap.map_url));
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }

            } catch (Exception e) {
                // A read error pauses the download through DownService, as the user's pause does, so
                // its progress is saved and the map can be started again.
                if (cancelled == false) {
                    Intent intent = new Intent(context, DownService.class);
                    intent.setAction("com.oblarel.service.down_pause");
                    intent.putExtra("id", netId);
                    context.startService(intent);
                }
            } finally {
                try {
                    if (downloadFile != null) {
                        downloadFile.close();
                    }
                } catch (IOException e) {
                }
                try {
                    // Closing the buffered stream also closes is; is is closed directly only when
                    // the wrapper was never made.
                    if (bis != null) {
                        bis.close();
                    } else if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void onProgress(int readByte, int total) {
        }
    };

    public String formatSize(long size) {
        // Bytes to megabytes in base 1000 with one decimal: 1500000 gives 1.5. DecimalFormat uses
        // the default locale's decimal sign.
        float result = (size / (1000.f * 1000));
        DecimalFormat format = new DecimalFormat("0.0");
        return "" + format.format(result);
    }

    /**
     * Synchronized because text, image and stream callbacks all add to the counters. A report
     * fires only past the saved progress and after more than 100000 unreported bytes: 90000
     * pending plus a 20000 cover gives 110000, which reports and resets the pending sum.
     */
    public synchronized void updateProcess(long handeldBytes) {
        downloadedSize += handeldBytes;
        pendingBytes += handeldBytes;
        if (cancelled == false) {
            if (downloadedSize > lastReportedSize && pendingBytes > 100000) {
                // The listener hears progress only for a first download; an update shows it in the
                // notification alone.
                if (routeMap.status != 3) {
                    listener.updateProcess(this);
                }
                pendingBytes = 0;
                //notification process
                updateNotification(netId, downloadedSize, totalSize);

            }
        }
    }

    /**
     * Synchronized so parallel callbacks cannot skip or repeat the count of 3.
     */
    public synchronized void checkComplete() {
        completedParts += 1;
        if (completedParts == 3) {
            if (routeMap.status == 3)//if existing, replace with the remote map and update dbRecord
            {
                // In update mode the remote map replaces the local one, keeps status 3 and is
                // written to the database.
                routeMap = remoteRouteMap;
                routeMap.status = 3;
                dbManager.updateMap(routeMap);
            }
            // Setting cancelled stops later progress reports and any stream loop still running.
            cancelled = true;
            finish();
        }
    }

    public void finish() {
        // The success notice is posted to the handler, so it may run after the listener call
        // returns.
        notifyDownloadSuccess();
        listener.finishDownload(this);
    }

    public long getId() {
        return netId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * RandomAccessFile subclass whose write passes bytes straight through; onReturnStream counts
     * the progress itself.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            super.write(b, off, len);
        }

    }
}
