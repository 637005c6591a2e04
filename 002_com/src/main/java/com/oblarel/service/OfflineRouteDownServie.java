/*
 * Downloads the files of an offline route into a local directory one URL at a time and records the
 * route in preferences. onStartCommand takes the URL list, the target directory, a flag string and
 * the route data, and then a background thread records the route, fetches its cover and starts the
 * chain. downloadNext handles the head URL, removes it whatever the request's outcome, and calls
 * itself again from the callback, so within one chain only one request is in flight. The static
 * idle and cancelled flags are public; cancelled ends the chain at its next check.
 */
package com.oblarel.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.oblarel.bean.OfflineRoute;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.sharepreferences.OfflineRoutePreference;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.StorageUtil;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OfflineRouteDownServie extends Service {
    /**
     * HTTP client used for the URLs that are not treated as images.
     */
    private NetUserManager netUserManager;

    private UserCenter userCenter;

    /**
     * Directory for downloaded files, each named by the md5 of its URL; every start command
     * overwrites it.
     */
    private String routePath;

    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run there.
     */
    private Handler handler;

    /**
     * Set only when saveRoute records a route not yet in preferences; downloadCover does nothing
     * while it is empty.
     */
    private String coverUrl;

    /**
     * Sent back in the completion broadcast with the route's status.
     */
    private String routeFlag;

    /**
     * False from creation until a chain finishes its list.
     */
    public static boolean idle = true;
    /**
     * Reset by every start command and checked before each URL and when a text response returns,
     * so a cancel takes effect between files.
     */
    public static boolean cancelled;

    public OfflineRouteDownServie() {
    }

    public void onCreate() {
        super.onCreate();
        netUserManager = new NetUserManager(this);
        userCenter = UserCenter.getInstance(this);
        handler = new Handler();
        idle = false;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        cancelled = false;
        if (intent != null) {
            routePath = intent.getStringExtra("offline_route_path");
            routeFlag = intent.getStringExtra("offline_route_flag");
            final ArrayList<String> route = intent
                    .getStringArrayListExtra("offline_route");
            final String routeCoverData = intent
                    .getStringExtra("offline_route_cover_data");
            // Work starts only with a URL list and non-empty route data; otherwise the command
            // downloads nothing.
            if (route != null && !TextUtils.isEmpty(routeCoverData)) {
                idle = false;
                startDownload(route, routeCoverData);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final ArrayList<String> route,
            final String routeCoverData) {
        // Runs off the main thread. The three steps run in this order because saveRoute sets
        // coverUrl before downloadCover reads it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveRoute(route, routeCoverData);
                downloadCover();
                downloadNext(route);
            }
        }).start();
    }

    /**
     * Consumes route from the front; the list is shared with the callbacks and shrinks by one for
     * each finished URL. Example: three URLs give three requests and then the completion branch.
     */
    private void downloadNext(final ArrayList<String> route) {
        if (cancelled)
            return;
        Logger.d("test", "route size = " + route.size());
        if (route.size() > 0) {
            final String url = route.get(0);
            Log.i("test", "url========================" + url);
            // A URL containing jpg or png (lower or upper case) or covers anywhere is fetched as
            // an image; any other URL is fetched as text.
            if (!url.contains("jpg") && !url.contains("JPG")
                    && !url.contains("png") && !url.contains("PNG")
                    && !url.contains("covers")) {
                netUserManager.getByUrl(url, new HttpTask.EventListener() {
                    @Override
                    public void onStart(int id) {
                    }

                    @Override
                    public void onReturnValues(String result, int id,
                            int errorCode) {

                        if (cancelled)
                            return;
                        // Only a 200 response is stored; on any other code the file is skipped,
                        // but the chain still moves on.
                        if (errorCode == 200) {
                            // getBytes encodes the response with the platform's default charset.
                            StorageUtil.writeBytesToFile(result.getBytes(),
                                    routePath + "/" + Utility.md5(url));
                        }
                        route.remove(0);
                        downloadNext(route);
                    }

                    @Override
                    public void onReturnBytes(byte[] result, int id,
                            int errorCode) {
                    }
                }, 0);
            } else {
                Logger.v("test2",
                        "urls -------------------------------------------------"
                                + url);
                FrescoManager.fromUrl(url).fetchBitmap(getApplicationContext(), new ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // A copy is compressed because the fetched bitmap is recycled right
                            // away.
                            Bitmap copyBitmap = BitmapUtil.copyBitmap(bitmap);
                            bitmap.recycle();
                            // Uses the same md5 naming that saveRoute checks for the first URL.
                            File cacheFile = new File(routePath + File.separator
                            		+ Utility.md5(url));
                            try {
                                FileOutputStream fos = new FileOutputStream(
                                        cacheFile);
                                // 默认100，不压缩
                                copyBitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100, fos);
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (copyBitmap != null && !copyBitmap.isRecycled()) {
                                    copyBitmap.recycle();
                                }
                            }

                            // The head is removed after the write attempt, even when the write
                            // failed.
                            route.remove(0);
                            downloadNext(route);
                            return;
                        }
                        // A null or recycled bitmap also counts as done.
                        route.remove(0);
                        downloadNext(route);
                    }

                    @Override
                    public void onFailure() {
                        route.remove(0);
                        downloadNext(route);
                    }
                });
            }
        } else {
            // An empty list means every URL has been handled, so the route is complete.
            Intent intent = new Intent();
            intent.setAction("com.oblarel.view.DownOfflineRouteBroadCast");
            intent.putExtra("offline_route_flag", routeFlag);
            intent.putExtra("down_status", "down_success");
            sendBroadcast(intent);
            idle = true;
            // The chain may finish on a callback thread, so the toast is posted to the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.showToastMessage(OfflineRouteDownServie.this, "下载成功");
                }
            });
            stopSelf();
        }
    }

    /**
     * Records the route in preferences before any file is downloaded.
     */
    private void saveRoute(final ArrayList<String> route,
            final String routeCoverData) {

        Logger.i("test", "text load =" + routeCoverData);
        OfflineRoute offlineRoute = new OfflineRoute(routeCoverData);
        // Only data that OfflineRoute accepts as a route is recorded.
        if (offlineRoute.isRoute()) {
            File routeCoverFile = null;
            // The file for the first URL is what tells whether this route was downloaded before.
            if (route.size() > 0) {
                routeCoverFile = new File(routePath, Utility.md5(route
                        .get(0)));
                offlineRoute.setPath(route.get(0));
            }
            if (routeCoverFile != null) {
                // If that file already exists the route is on disk, and nothing is recorded.
                if (!routeCoverFile.exists()) {
                    offlineRoute.setStatus(1);
                    offlineRoute.addUserId(this, userCenter.getNetId());
                    Logger.v("test", "user net id = " + userCenter.getNetId());
                    OfflineRoutePreference SP = OfflineRoutePreference
                            .getInstance(OfflineRouteDownServie.this);
                    // The key list is stored as a JSON array string; a parse failure skips
                    // recording and leaves coverUrl unchanged.
                    String routesKeyValues = SP.getOfflinesKeyData();
                    JSONArray keyValues = null;
                    try {
                        keyValues = new JSONArray(routesKeyValues);
                        // Routes are keyed by the md5 of their image URL; the loop marks a match
                        // but does not stop early.
                        String key = Utility.md5(offlineRoute.getImageUrl());
                        boolean isSaved = false;
                        for (int i = 0; i < keyValues.length(); i++) {
                            if (key.equals(keyValues.opt(i))) {
                                isSaved = true;
                            }
                        }
                        if (!isSaved) {//new route
                            keyValues.put(key);
                            // The key list and the route content are saved separately.
                            OfflineRoute.saveOfflineRoutes(this, keyValues);//save the key/values
                            offlineRoute.updateRoutesVauelsSP(this);//save the content
                            Logger.v("test",
                                    "key == " + key + "tostring = " + offlineRoute.toString());
                            coverUrl = offlineRoute.getImageUrl();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no URLs, the stored route is looked up by its key and only gains the
                // current user's id.
                OfflineRoute storedRoute = OfflineRoute
                        .loadRoute(getApplicationContext(), Utility.md5(offlineRoute
                                .getImageUrl()));
                storedRoute.addUserId(this, userCenter.getNetId());
                storedRoute.updateRoutesVauelsSP(this);//update
            }
        }
    }

    /**
     * Saves the cover in the browse cache directory under the md5 of coverUrl; a failed fetch is
     * ignored, and the route download continues either way.
     */
    private void downloadCover() {
        if (!TextUtils.isEmpty(coverUrl)) {
            FrescoManager.fromUrl(coverUrl).fetchBitmap(getApplicationContext(), new ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Bitmap copyBitmap = BitmapUtil.copyBitmap(bitmap);
                        bitmap.recycle();
                        File cacheFile = new File(PathUtility
                                .getBrowseCacheDir() + File.separator + Utility.md5(coverUrl));
                        try {
                            FileOutputStream fos = new FileOutputStream(
                                    cacheFile);
                            // 默认100，不压缩
                            copyBitmap.compress(Bitmap.CompressFormat.JPEG,
                                    100, fos);
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (copyBitmap != null && !copyBitmap.isRecycled()) {
                                copyBitmap.recycle();
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
