/*
 * Saves a travel "spot" (points of interest with their images and descriptions) to the server in
 * the background, then uploads the selected images. onStartCommand loads its input through
 * prepareUpload and, on a new thread, either posts the spot JSON through saveSpots or goes
 * straight to image upload from cached UploadSpotParams. saveSpots gets back a share URL and a
 * photo map that turn into upload params. Each image is compressed and sent by a task on a
 * four-thread pool, through Qiniu or a multipart POST, and every result is handed to one
 * HandlerThread where onImageUploaded counts it, persists what is left and finishes the round.
 * Progress goes to bound clients through a RemoteCallbackList, to SpotOfflineCachePreference and
 * to notifications, and pending work is kept in LocalCache so a later start with uploadtype 1 can
 * resume it.
 */
package com.oblarel.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.TripParams;
import com.oblarel.bean.TripParamsSerializable;
import com.oblarel.bean.UploadSpotParams;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.okhttp.OkHttpClientManager;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.sharepreferences.TokenTrayPreferences;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.NotificationOblaRelManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.MainActivity;
import com.oblarel.view.UploadTipsDialogActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with an intent that carries the work, and also bound through IUploadService; onBind
 * hands every client the same stub.
 */
public class UploadSpotService extends Service {
    /**
     * Created lazily in prepareUpload. Its looper backs workerHandler, so UploadRunnable results
     * are processed one at a time on this thread. onDestroy quits it.
     */
    private HandlerThread uploadThread;
    /**
     * Bounds passed to ImageUtility.compressImage for every image before upload.
     */
    private final int maxImageWidth = 1600;
    private final int maxImageHeight = 1600;
    /**
     * Fixed pool of four threads built on taskQueue. clearResources shuts it down and nulls it,
     * and the next prepareUpload builds a new one.
     */
    private ThreadPoolExecutor uploadExecutor = null;
    /**
     * Work queue shared with uploadExecutor; clearing it drops image tasks that have not started
     * yet (resetState, restartImageUpload, clearResources).
     */
    private LinkedBlockingQueue<Runnable> taskQueue = null;
    /**
     * Maps the position in previewItems to the source path of each checked image; its size becomes
     * totalImageCount in saveSpots.
     */
    private Map<Integer, String> imagePaths = null;
    /**
     * Items from the intent "data" extra for uploadType 0: each POI followed by the images and
     * descriptions that belong to it, in order.
     */
    private List<ISpotPreviewItem> previewItems;
    private NetTripManager tripManager = null;
    /**
     * Maps a Qiniu key to a local source path for each checked image. saveTripOffline persists it
     * under the photo map key, so a resumed save still knows which files to send once the server
     * returns photo ids.
     */
    private Map<String, String> keyToPathMap = null;
    /**
     * Params to be submitted in the current round; saveSpots fills it and passes it to
     * startUploadTask.
     */
    private List<UploadSpotParams> pendingParams = null;
    /**
     * Params not yet confirmed as uploaded. onImageUploaded removes an entry on success and
     * re-adds it on failure, and saveUploadParams persists the whole list after every change.
     */
    private List<UploadSpotParams> uploadParams = null;
    /**
     * Trip chosen for uploadType 0. saveSpots stores it in tripParams, and its cover and default
     * flag decide whether a cover image key is sent.
     */
    private NetTrip trip;
    /**
     * Counted in photo ids rather than params, because one param's photo id string can hold
     * several comma-separated ids.
     */
    private int totalImageCount;
    private int savedImageCount;
    private TripParams tripParams = null;
    /**
     * Round tag. Each upload task copies it when it starts, and onImageUploaded ignores results
     * whose tag differs. It is set from the intent "time" extra, or from the clock on a retry.
     */
    private int uploadTime;
    /**
     * 0 saves a full spot from preview items, 1 resumes from LocalCache, 2 uploads only the images
     * in the intent "imagemap" extra.
     */
    private int uploadType = 0;
    /**
     * Full share URL, set once the server has accepted the spot data. A non-empty value makes
     * onDestroy drop the offline cache.
     */
    private String shareUrl = "";
    /**
     * Index 0 holds the target url and index 1 the target title from the server response;
     * getTarget hands this array to clients.
     */
    private String[] targetInfo = new String[2];
    private NotificationOblaRelManager notificationManager = null;
    private int notificationId = 1;
    /**
     * Tasks still outstanding in the current round; when it reaches zero, onImageUploaded produces
     * the final summary.
     */
    private int remainingTasks = 0;
    /**
     * setStatus mirrors this to SpotOfflineCachePreference as a 0–5 code from statusCode.
     */
    private UploadStatus status = UploadStatus.START;
    /**
     * Registered on the first onStartCommand and unregistered in onDestroy.
     */
    private LaunchAppBroadCast launchAppReceiver = null;

    /**
     * Declaration order matches the codes 0 to 5 returned by statusCode.
     */
    private enum UploadStatus {
        START, UPLOADDATA, UPLOADIMAGE, FAIL, IMAGEUPLOADING, COMPLETE
    }

    /**
     * Clients registered through the binder. Every broadcast helper synchronizes on this list,
     * because RemoteCallbackList does not allow a second beginBroadcast while one is open.
     */
    final RemoteCallbackList<IUploadServiceCallback> callbacks = new RemoteCallbackList<IUploadServiceCallback>();
    /**
     * AIDL stub. Its methods run on binder threads and read the service's fields directly, while
     * the upload and worker threads write those fields.
     */
    private final IUploadService.Stub binder = new IUploadService.Stub() {
        @Override
        public void registerCallback(IUploadServiceCallback callback) throws RemoteException {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IUploadServiceCallback callback) throws RemoteException {
            callbacks.unregister(callback);
        }

        @Override
        public int getPid() throws RemoteException {
            return android.os.Process.myPid();
        }

        @Override
        public int getUploadStatus() throws RemoteException {
            // Returns the same 0–5 code that setStatus writes to preferences.
            return statusCode(status);
        }

        @Override
        public TripParams getTripParams() throws RemoteException {
            return tripParams;
        }

        @Override
        public void retryUploadData() throws RemoteException {
            // Runs the whole data save again on the calling binder thread.
            restartDataUpload();
        }

        @Override
        public void retryUploadImages() throws RemoteException {
            // Resubmits only the params still in uploadParams; it does nothing when that list is
            // empty.
            restartImageUpload();
        }

        @Override
        public int getImageTotal() throws RemoteException {
            return totalImageCount;
        }

        @Override
        public int getImageSuccessCount() throws RemoteException {
            return savedImageCount;
        }

        @Override
        public void cancelUpload() throws RemoteException {
            UploadSpotService.this.cancelUpload();
        }

        @Override
        public String getShareUrl() throws RemoteException {
            return shareUrl;
        }

        @Override
        public String[] getTarget() throws RemoteException {
            return targetInfo;
        }

        @Override
        public void clearOfflineCache() throws RemoteException {
            UploadSpotService.this.clearOfflineCache();
        }
    };

    /**
     * Handler created with no looper argument, so it binds to the thread that builds the service,
     * which is the main thread. It only opens the tips dialog activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0: an image round ended with failures. The extra holds the number not
                // saved; for example, total 5 and saved 3 give "failnum" 2.
                case 0:
                    Intent i = new Intent(UploadSpotService.this, UploadTipsDialogActivity.class);
                    // NEW_TASK is needed because the activity is started from a Service context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("failnum", totalImageCount - savedImageCount);
                    startActivity(i);
                    break;

                // what 2: the spot data itself was not accepted.
                case 2:
                    Intent intent = new Intent(UploadSpotService.this, UploadTipsDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tripfail", true);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Drops queued tasks and stops the pool; shutdownNow also interrupts tasks that are running.
     * Preview items are released. The other maps and lists are cleared but kept, so they stay
     * non-null for later calls.
     */
    private void clearResources() {
        if (taskQueue != null) {
            taskQueue.clear();
        }

        if (uploadExecutor != null) {
            // The executor's queue is taskQueue itself; clearing it before shutdownNow leaves
            // nothing waiting to start.
            uploadExecutor.getQueue().clear();
            uploadExecutor.shutdownNow();
            uploadExecutor = null;
        }

        if (previewItems != null) {
            previewItems.clear();
            previewItems = null;
        }

        if (imagePaths != null) {
            imagePaths.clear();
        }

        if (uploadParams != null) {
            uploadParams.clear();
        }

        if (pendingParams != null) {
            pendingParams.clear();
        }

        if (keyToPathMap != null) {
            keyToPathMap.clear();
        }
        // Nulled so that a following uploadType 1 start rebuilds it from the cache.
        tripParams = null;
    }

    /**
     * Resets the preference counters, lazily creates the thread, handler, pool, trip manager and
     * notification manager, and builds fresh collections. It then loads the input that matches
     * uploadType.
     */
    private void prepareUpload(Intent intent) {
        // Clears the share URL and counts kept in preferences, so a UI reading them does not show
        // the previous run.
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setSpotShareUrl("");
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setSpotImageSuccessTotal(0);
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setSpotImageTotal(0);
        if (uploadThread == null) {
            uploadThread = new HandlerThread("uploadspot");
            uploadThread.start();
        }

        // Must come after uploadThread.start(); HandlerThread.getLooper waits until the thread has
        // prepared its looper.
        if (workerHandler == null) {
            workerHandler = new Handler(uploadThread.getLooper());
        }
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<Runnable>();
        }
        if (uploadExecutor == null) {
            // Core and maximum size are both 4 with no keep-alive. With an unbounded
            // LinkedBlockingQueue, submit never rejects while the pool is alive.
            uploadExecutor = new ThreadPoolExecutor(4, 4, 0,
                    TimeUnit.MILLISECONDS, taskQueue);
        }

        if (tripManager == null) {
            tripManager = new NetTripManager(this);
        }

        if (notificationManager == null) {
            notificationManager = NotificationOblaRelManager
                    .getInstance(getApplicationContext());
        }

        // New maps and lists on every start, so keys, paths and params from an earlier run are not
        // carried over.
        imagePaths = new HashMap<Integer, String>();
        keyToPathMap = new HashMap<String, String>();
        pendingParams = new ArrayList<UploadSpotParams>();
        uploadParams = new ArrayList<UploadSpotParams>();
        totalImageCount = 0;
        if (previewItems != null) {
            previewItems.clear();
        }

        if (intent != null) {
            // Read as a long and narrowed to int. It becomes the round tag that onImageUploaded
            // compares; a missing extra gives 0.
            uploadTime = (int) intent.getLongExtra("time", 0);
            uploadType = intent.getIntExtra("uploadtype", 0);
            // Read for every type but used only when uploadType is 2.
            List<UploadSpotParams> imageMaps = (List<UploadSpotParams>) intent.getSerializableExtra("imagemap");
            if (uploadType == 0) {
                previewItems = intent.getParcelableArrayListExtra("data");
                trip = intent.getParcelableExtra("trip");
            } else if (uploadType == 1) {
                // Under the spot key, saveTripOffline writes a TripParamsSerializable (spot data
                // not yet accepted) and saveUploadParams writes a List of UploadSpotParams (only
                // images left). The instanceof checks tell the two apart.
                LocalCache localCache = LocalCache.getInstance(getApplicationContext());
                String key = localCache.getSpotKey();
                Object object = localCache.getObject(key);
                if (object instanceof TripParamsSerializable) {
                    TripParamsSerializable tripParamsSerializable = (TripParamsSerializable) object;
                    if (tripParams == null) {
                        tripParams = new TripParams();
                    }

                    NetTrip netTrip = new NetTrip();
                    netTrip.id = tripParamsSerializable.getTripId();
                    netTrip.name = tripParamsSerializable.getTripName();
                    netTrip.wifiSync = tripParamsSerializable.isWifiSync();
                    netTrip.privacySettings = tripParamsSerializable.getPrivacySettings();
                    // A trip id of 0 is treated as the default trip, whatever default flag was
                    // stored.
                    if (netTrip.id == 0) {
                        netTrip.isDefault = true;
                    } else {
                        netTrip.isDefault = tripParamsSerializable.isDefault();
                    }

                    tripParams.setTrip(netTrip);
                    tripParams.setSpotJson(tripParamsSerializable.getSpotJson());

                    // The photo map saved with the trip restores keyToPathMap, which saveSpots
                    // uses to count and later upload the images.
                    key = localCache.getPhotoMapKey();
                    Object mapObject = localCache.getObject(key);
                    if (mapObject instanceof Map) {
                        keyToPathMap = (Map<String, String>) mapObject;
                    }
                } else if (object instanceof List) {
                    // The cached list becomes uploadParams itself and is copied into
                    // pendingParams. Writing it back also sets the offline flag and rewrites the
                    // status code.
                    uploadParams = (List<UploadSpotParams>) object;
                    pendingParams.addAll(uploadParams);
                    saveUploadParams(uploadParams);
                }
            } else if (uploadType == 2) {
                // Only a non-empty image map is used; otherwise uploadParams stays empty and the
                // round has nothing to submit.
                if (imageMaps != null && !imageMaps.isEmpty()) {
                    uploadParams.addAll(imageMaps);
                    pendingParams.addAll(imageMaps);
                    saveUploadParams(imageMaps);
                }
            }
        }
    }

    /**
     * Clears the counters, the round tag and any queued tasks. keyToPathMap is cleared only when
     * preview items exist: saveSpots rebuilds it from them then, while a resumed save without
     * preview items still needs the restored map.
     */
    private void resetState() {
        if (imagePaths != null) {
            imagePaths.clear();
        }

        if (taskQueue != null) {
            taskQueue.clear();
        }
        savedImageCount = 0;
        totalImageCount = 0;
        uploadTime = 0;

        if (keyToPathMap != null && previewItems != null && !previewItems.isEmpty()) {
            keyToPathMap.clear();
        }
        if (pendingParams != null) {
            pendingParams.clear();
        }
    }

    /**
     * Each start runs the upload logic on a new plain thread instead of the main thread.
     * START_NOT_STICKY means the system does not restart the service on its own; resuming relies
     * on LocalCache and a new start with uploadtype 1.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (launchAppReceiver == null) {
            registerLaunchReceiver();
        }

        // Status is reset to START before prepareUpload clears the preference counters.
        setStatus(UploadStatus.START);

        prepareUpload(intent);
        new Thread() {
            @Override
            public void run() {
                // uploadType 0 without preview items does nothing and leaves the status at START.
                if (uploadType == 0) {
                    if (previewItems != null && !previewItems.isEmpty()) {
                        notificationManager.showNotification(getApplicationContext(), "正在保存文字和结构...", notificationId);
                        setStatus(UploadStatus.UPLOADDATA);
                        saveSpots();
                    }
                } else if (uploadType == 1) {
                    // Resume order: unsent spot data comes first, then leftover images. When
                    // neither is cached, the run is marked complete and the cache is dropped.
                    if (tripParams != null) {
                        notificationManager.showNotification(getApplicationContext(),
                                "正在保存文字和结构...",
                                notificationId);
                        setStatus(UploadStatus.UPLOADDATA);
                        saveSpots();
                    } else if (uploadParams != null
                            && uploadParams.size() > 0) {
                        setStatus(UploadStatus.UPLOADIMAGE);
                        startImageUpload();
                    } else {
                        setStatus(UploadStatus.COMPLETE);
                        clearOfflineCache();
                    }
                } else if (uploadType == 2) {
                    // uploadType 2 always goes to image upload, even when the intent carried no
                    // image map.
                    setStatus(UploadStatus.UPLOADIMAGE);
                    startImageUpload();
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Sends one file as a hand-built multipart/form-data POST with a "photo" file part and a
     * "target_list" field that carries key. Returns 0 only for HTTP 200 with a JSON status of 0.
     * Any other response, a null file, an unparsable body or an IO error gives -1.
     */
    private int uploadPhotoFile(File file, String key) {
        // A new random boundary per request, so the delimiter is very unlikely to appear inside
        // the image bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        int result = -1;
        HttpURLConnection conn = null;
        try {
            // The fixed path is resolved through OkHttpClientManager.toApiServer and then turned
            // into a java.net.URL for HttpURLConnection.
            URL url = OkHttpClientManager.toApiServer(okhttp3.HttpUrl.parse("https://api.spotshare.example/v2/new_trip/pic/")).url();
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + BOUNDARY);

            // Token from the tray preferences; an empty string is sent when none is stored.
            conn.setRequestProperty("Authorization",
                    new TokenTrayPreferences(CrashApplication.getInstance()).getString(TokenTrayPreferences.userTokenKey, ""));

            // With a null file nothing is written and the method returns -1.
            if (file != null) {
                OutputStream os = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                StringBuffer sb = new StringBuffer();
                // Part header layout: "--boundary", the disposition with the file name, the
                // content type, then a blank line before the raw bytes.
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; "
                        + "name=\"photo\"; "
                        + "filename=\""
                        + file.getName() + "\"" + "\r\n");
                sb.append("Content-Type: application/octet-stream ; charset="
                        + "utf-8" + "\r\n");
                sb.append("\r\n");
                dos.write(sb.toString().getBytes());

                InputStream is = new FileInputStream(file);
                try {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                // CRLF ends the file part before the next boundary line.
                dos.write("\r\n".getBytes());

                StringBuffer sbKey = new StringBuffer();
                sbKey.append("--").append(BOUNDARY).append("\r\n");
                sbKey.append("Content-Disposition: form-data; name=\"target_list\"" + "\r\n");
                sbKey.append("\r\n").append(key + "\r\n");
                sbKey.append("\r\n");
                dos.write(sbKey.toString().getBytes());

                // The closing delimiter "--boundary--" ends the multipart body.
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                dos.write(end_data);
                dos.flush();
                // getResponseCode sends the request and waits for the reply, bounded by the
                // 10-second connect and read timeouts.
                int res = conn.getResponseCode();
                if (res == 200) {
                    InputStream in = conn.getInputStream();
                    String responseResult = readStream(in);
                    if (!TextUtils.isEmpty(responseResult)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseResult);
                            int status = jsonObject.optInt("status");
                            // optInt returns 0 when "status" is missing, so such a body also
                            // counts as success; any nonzero status is reported as -1.
                            return status == 0 ? status : -1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return from inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Reads the stream to its end into memory and decodes it with the platform default charset.
     * Any exception while reading returns an empty string, which the caller treats as no result.
     */
    private String readStream(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length = 0;
        try {
            while ((length = in.read(bytes)) != -1) {
                bos.write(bytes, 0, length);
            }

            return new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the text after the last separator, so "/sdcard/DCIM/a.jpg" gives "a.jpg" and a path
     * with no separator comes back whole. It names the compressed copy.
     */
    private String getFileName(String compressPath) {
        int idx = compressPath.lastIndexOf(File.separator);
        String temp = null;
        if (idx >= 0) {
            temp = compressPath.substring(idx + 1, compressPath.length());
        } else {
            temp = compressPath;
        }

        return temp;
    }

    /**
     * The key argument is the cover image key computed in saveSpots; the fixed 0 is passed through
     * to createTrip unchanged.
     */
    private void sendTripParams(TripParams params, HttpTask.EventListener listener, String key) {
        tripManager.createTrip(params, 0, listener, key);
    }

    /**
     * Walks the items in order. Each SpotPreviewPoi starts a new spot object, checked images go
     * into that spot's detail_list, and a description sets its text. For example, [Poi A, Image 1,
     * Desc "x", Poi B, Image 2] gives two spots: A with text "x" and one detail, B with text ""
     * and one detail. Images and descriptions that come before any POI are dropped because
     * spotObject is still null.
     */
    private static String buildSpotJson(List<ISpotPreviewItem> datas) {
        JSONArray rootArray = new JSONArray();
        if (datas != null && datas.size() > 0) {
            JSONObject spotObject = null;
            for (ISpotPreviewItem item : datas) {
                if (item instanceof SpotPreviewPoi) {
                    SpotPreviewPoi data = (SpotPreviewPoi) item;
                    try {
                        spotObject = new JSONObject();
                        spotObject.put("date_tour", ISODateUtils.format(data.getSpotTime()));
                        spotObject.put("lat", data.getLat());
                        spotObject.put("lng", data.getLng());
                        spotObject.put("text", "");

                        // type and target_id are sent only when both are present.
                        if (!TextUtils.isEmpty(data.getCityHunterType())
                                && !TextUtils.isEmpty(data.getTagetId())) {
                            spotObject.put("type",
                                    data.getCityHunterType());
                            spotObject.put("target_id", data.getTagetId());
                        }

                        // A hidden location sends the alias with poi_id 0 and poi_verified true.
                        // Otherwise the POI id and verified flag are sent only when location text
                        // exists, and the alias is empty.
                        if (data.isHidingLocation()) {
                            spotObject.put("is_hiding_location", data.isHidingLocation());
                            spotObject.put("location_alias", data.getLocationAlias());
                            spotObject.put("poi_id", 0);
                            spotObject.put("poi_verified", true);
                        } else {
                            if (!TextUtils.isEmpty(data.getPoiLocaiton())) {
                                spotObject.put("poi_id", data.getPoiId());
                                spotObject.put("poi_verified", data.isVerified());
                            }
                            spotObject.put("is_hiding_location", false);
                            spotObject.put("location_alias", "");
                        }
                        // An empty detail_list is put on every spot, so later images can fetch it
                        // with getJSONArray without a JSONException.
                        spotObject.put("detail_list", new JSONArray());
                        rootArray.put(spotObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (item instanceof SpotPreviewImage) {
                    SpotPreviewImage image = (SpotPreviewImage) item;
                    // Unchecked images are left out of the JSON, just as saveSpots leaves them out
                    // of the upload maps.
                    if (image.isCheck()) {
                        JSONObject imageObject = new JSONObject();
                        try {
                            imageObject.put("type", 1);
                            imageObject.put("text", image.getImgDescription());
                            imageObject.put("photo_key", image.getQiNiuKey());
                            imageObject.put("exif", "");
                            imageObject.put("lat", image.getLatitude());
                            imageObject.put("lng", image.getLongitude());
                            imageObject.put("photo_date_created", ISODateUtils.format(image.getCreatedTime()));

                            if (spotObject != null && spotObject.getJSONArray("detail_list") != null) {
                                spotObject.getJSONArray("detail_list").put(imageObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (item instanceof SpotPreviewDescription) {
                    SpotPreviewDescription description = (SpotPreviewDescription) item;
                    if (spotObject != null) {
                        try {
                            // Every POI object starts with text "", so getString succeeds and the
                            // description overwrites it. With several descriptions, the last one
                            // wins.
                            if (spotObject.getString("text") != null) {
                                spotObject.put("text", description.getDescription());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return rootArray.toString();
    }

    /**
     * Collects the checked images and sets the total, builds tripParams, saves it offline and
     * posts it. On success it either finishes at once (no images) or turns the returned photo_map
     * into UploadSpotParams and starts the image round. Every failure path marks FAIL, keeps the
     * data cached and shows the failure notification.
     */
    private void saveSpots() {
        String coverImage = "";
        if (previewItems != null && !previewItems.isEmpty()) {
            // Rebuilt from the preview items on every call, so restartDataUpload recomputes the
            // maps from scratch.
            imagePaths.clear();
            keyToPathMap.clear();
            for (int j = 0; j < previewItems.size(); j++) {
                ISpotPreviewItem item = previewItems.get(j);
                if (item instanceof SpotPreviewImage) {
                    SpotPreviewImage image = (SpotPreviewImage) item;
                    if (image.isCheck()) {
                        // The cover is the Qiniu key of the first checked image, and only when the
                        // trip has no cover and is not the default trip; otherwise an empty key is
                        // sent.
                        if (TextUtils.isEmpty(coverImage)
                                && TextUtils.isEmpty(trip.getCoverImage())
                                && !trip.isDefault) {
                            coverImage = image.getQiNiuKey();
                        }
                        // The key is the item's position, so the map size equals the number of
                        // checked images.
                        imagePaths.put(j, image.getSurcePath());
                        keyToPathMap.put(image.getQiNiuKey(),
                                image.getSurcePath());
                    }
                }
            }
            totalImageCount = imagePaths.size();
        } else {
            // Resumed save without preview items: the total comes from the photo map restored from
            // LocalCache.
            totalImageCount = keyToPathMap.size();
        }

        // Written before the request, so a screen reading the preference shows the total while the
        // save runs.
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setSpotImageTotal(totalImageCount);

        if (tripParams == null) {
            tripParams = new TripParams();
        }

        // For a resumed save, tripParams already holds the trip and JSON restored from the cache.
        if (previewItems != null && !previewItems.isEmpty()) {
            tripParams.setSpotJson(buildSpotJson(previewItems));
            tripParams.setTrip(trip);
        }

        // Saved before sending, so if the process dies during the request a later uploadtype 1
        // start sends the spot data again.
        saveTripOffline(tripParams.getTrip());
        sendTripParams(tripParams, new HttpTask.EventListener() {
            @Override
            public void onStart(int method) {
            }

            @Override
            public void onReturnBytes(byte[] data, int code, int method) {
            }

            @Override
            public void onReturnValues(String data, int code, int method) {
                // An empty response body goes to the failure branch at the end.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            String shareUrl = dataObject.optString("share_one_spot_url");
                            // Success needs both status 0 and a non-empty share_one_spot_url;
                            // status 0 without a URL takes the failure branch below.
                            if (!TextUtils.isEmpty(shareUrl)) {
                                // Drops the cached trip and photo map without setting COMPLETE,
                                // since images may still be pending.
                                finishOffline(false);
                                setStatus(UploadStatus.UPLOADIMAGE);
                                // The returned value is a relative path that is joined to the web
                                // host to form the link handed to clients.
                                String fullShareUrl = "http://web.spotshare.example/" + shareUrl;
                                UploadSpotService.this.shareUrl = fullShareUrl;

                                SpotOfflineCachePreference
                                        .getInstance(getApplicationContext())
                                        .setSpotShareUrl(fullShareUrl);
                                onShareUrl(fullShareUrl);

                                JSONObject targetObject = dataObject.optJSONObject("target");
                                String targetUrl = null;
                                String targetTitle = null;
                                if (targetObject != null) {
                                    targetUrl = targetObject.optString("url");
                                    targetTitle = targetObject.optString("title");
                                    // targetInfo is filled even when the values are empty.
                                    // Preferences and notifyTarget are updated only when both are
                                    // non-empty.
                                    targetInfo[0] = targetUrl;
                                    targetInfo[1] = targetTitle;
                                    if (!TextUtils.isEmpty(targetUrl) &&
                                            !TextUtils.isEmpty(targetTitle)) {
                                        SpotOfflineCachePreference.
                                                getInstance(getApplicationContext()).
                                                setTargetUrl(targetUrl);
                                        SpotOfflineCachePreference.
                                                getInstance(getApplicationContext()).
                                                setTargetTitle(targetTitle);
                                        notifyTarget(targetUrl, targetTitle);
                                    }
                                }
                                // Always sent; the target fields are null when the response had no
                                // "target" object.
                                notifyShareTarget(UploadSpotService.this.shareUrl, targetUrl, targetTitle);

                                // No images to upload: log the success event, report 0/0 progress,
                                // show the success notification, clear the cache and stop.
                                if (keyToPathMap.isEmpty()) {
                                    TCAgent.onEvent(getApplicationContext(),
                                            getString(R.string.tc_event_state_saveaspot),
                                            getString(R.string.tc_label_savesuccess));
                                    notifyProgress(0, 0);
                                    notificationManager.showProgressNotification(getApplicationContext(),
                                            "保存成功", notificationId, 1, 1);
                                    clearOfflineCache();
                                    stopSelf();
                                } else {
                                    // photo_map maps each Qiniu key to a JSON array. That array's
                                    // JSON text becomes the param's photo id string, which the
                                    // counting code later splits on commas.
                                    JSONObject photoMap = dataObject.optJSONObject("photo_map");
                                    for (Map.Entry<String, String> spotEntry : keyToPathMap.entrySet()) {
                                        String qiNiuKey = spotEntry.getKey();
                                        String imagePath = spotEntry.getValue();
                                        String photoId = photoMap.optJSONArray(qiNiuKey).toString();
                                        UploadSpotParams params = new UploadSpotParams();
                                        params.setFilePath(imagePath);
                                        params.setPhotoId(photoId);
                                        params.setQiNiuKey(qiNiuKey);
                                        // The same params object goes into both lists:
                                        // pendingParams is what this round submits, and
                                        // uploadParams tracks what is still unconfirmed.
                                        pendingParams.add(params);
                                        uploadParams.add(params);
                                    }

                                    // Written under the spot key, in place of the trip object that
                                    // finishOffline removed, so a resume goes straight to images.
                                    saveUploadParams(uploadParams);

                                    startUploadTask(pendingParams);
                                }
                            } else {
                                // Reports failure type 0 to clients and re-saves the trip so
                                // retryUploadData or a type 1 start can resend it. The tips dialog
                                // opens only when shouldShowTips allows it.
                                onUploadFail(0);
                                setStatus(UploadStatus.FAIL);
                                saveTripOffline(tripParams.getTrip());
                                notificationManager.showFailNotification(getApplicationContext(), "保存失败", "点击去查看和重试", notificationId);
                                if (shouldShowTips()) {
                                    resultHandler.sendEmptyMessage(2);
                                }
                            }
                        } else {
                            onUploadFail(0);
                            setStatus(UploadStatus.FAIL);
                            saveTripOffline(tripParams.getTrip());
                            notificationManager.showFailNotification(getApplicationContext(), "保存失败", "点击去查看和重试", notificationId);
                            if (shouldShowTips()) {
                                resultHandler.sendEmptyMessage(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUploadFail(0);
                        saveTripOffline(tripParams.getTrip());
                        setStatus(UploadStatus.FAIL);
                        notificationManager.showFailNotification(getApplicationContext(), "保存失败", "点击去查看和重试", notificationId);
                        if (shouldShowTips()) {
                            resultHandler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    onUploadFail(0);
                    saveTripOffline(tripParams.getTrip());
                    setStatus(UploadStatus.FAIL);
                    notificationManager.showFailNotification(getApplicationContext(), "保存失败", "点击去查看和重试", notificationId);
                    if (shouldShowTips()) {
                        resultHandler.sendEmptyMessage(2);
                    }
                }
            }
        }, coverImage);
    }

    /**
     * Broadcast to every registered client. RemoteException from a client is ignored, and
     * RemoteCallbackList drops clients whose process has died.
     */
    public void onShareUrl(String shareUrl) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onShareUrl(shareUrl);
                } catch (RemoteException e) {
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Stores the saved count in preferences before broadcasting, so clients that bind later can
     * read it.
     */
    public void notifySuccessCount(int savedCount, int totalCount) {
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setSpotImageSuccessTotal(savedCount);
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onUploadProgress(savedCount, totalCount);
                } catch (RemoteException e) {
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Logs the failure event before telling clients; the type is passed through unchanged.
     */
    public void onUploadFail(int type) {
        TCAgent.onEvent(getApplicationContext(),
                getString(R.string.tc_event_state_saveaspot),
                getString(R.string.tc_label_savefail));
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onUploadFail(type);
                } catch (RemoteException e) {
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Catches any exception per client and logs it, so one failing client does not prevent
     * finishBroadcast.
     */
    public void notifyProgress(int savedCount, int totalCount) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onProgress(savedCount, totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Called by saveSpots only when both the target url and title are non-empty.
     */
    public void notifyTarget(String targetUrl, String targetTitle) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onUploadResult(targetUrl, targetTitle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Reports the share URL together with the target, which may be null.
     */
    public void notifyShareTarget(String shareUrl, String targetUrl, String targetTitle) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onUploadFinished(shareUrl, targetUrl, targetTitle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * A non-empty shareUrl means the server accepted the spot data, so the cached trip and photo
     * map are dropped and the status becomes COMPLETE. Then the receiver, state, pool, clients and
     * worker looper are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!TextUtils.isEmpty(shareUrl)) {
            finishOffline(true);
        }
        unregisterLaunchReceiver();
        resetState();
        clearResources();
        callbacks.kill();
        if (uploadThread != null) {
            // Quitting the looper discards any UploadRunnables still waiting on the worker thread.
            uploadThread.getLooper().quit();
        }
    }

    /**
     * Writes a snapshot of the trip and the current spot JSON under the spot key, and keyToPathMap
     * under the photo map key, then sets the offline flag. The spot JSON is read from the
     * tripParams field, so that field must be non-null. setStatus(status) only rewrites the
     * current code to preferences.
     */
    private void saveTripOffline(NetTrip netTrip) {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        String key = localCache.getSpotKey();
        TripParamsSerializable tripParamsSerializable = new TripParamsSerializable();
        tripParamsSerializable.setTripId(netTrip.id);
        tripParamsSerializable.setTripName(netTrip.name);
        tripParamsSerializable.setWifiSync(netTrip.isWifiSync());
        tripParamsSerializable.setPrivacySettings(netTrip.privacySettings);
        tripParamsSerializable.setDefault(netTrip.isDefault);
        tripParamsSerializable.setSpotJson(tripParams.getSpotJson());
        localCache.putObject(key, tripParamsSerializable);

        key = localCache.getPhotoMapKey();
        localCache.putObject(key, keyToPathMap);
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setOfflineTripFlag(true);
        setStatus(status);
    }

    /**
     * Synchronized on the service because it is called from the start thread, the network callback
     * and the worker thread. It replaces whatever is stored under the spot key, including a trip
     * object.
     */
    private synchronized void saveUploadParams(List<UploadSpotParams> uploadParams) {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        String key = localCache.getSpotKey();
        localCache.putObject(key, uploadParams);
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setOfflineTripFlag(true);
        setStatus(status);
    }

    /**
     * Removes only the spot key, leaving the photo map, then clears the offline flag and sets
     * COMPLETE.
     */
    private void clearOfflineCache() {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        String key = localCache.getSpotKey();
        localCache.removeObject(key);
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setOfflineTripFlag(false);
        setStatus(UploadStatus.COMPLETE);
    }

    /**
     * Removes both the spot entry and the photo map. Status becomes COMPLETE only when finish is
     * true; saveSpots passes false because images may still follow.
     */
    private void finishOffline(boolean finish) {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        String key = localCache.getSpotKey();
        localCache.removeObject(key);

        key = localCache.getPhotoMapKey();
        localCache.removeObject(key);
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setOfflineTripFlag(false);
        if (finish) {
            setStatus(UploadStatus.COMPLETE);
        }
    }

    /**
     * Bound clients and the preference store see these ints, not the enum.
     */
    private int statusCode(UploadStatus uploadStatus) {
        int statusCode = 0;
        switch (uploadStatus) {
            case START:
                statusCode = 0;
                break;

            case UPLOADDATA:
                statusCode = 1;
                break;

            case UPLOADIMAGE:
                statusCode = 2;
                break;

            case FAIL:
                statusCode = 3;
                break;

            case IMAGEUPLOADING:
                statusCode = 4;
                break;

            case COMPLETE:
                statusCode = 5;
                break;
        }
        return statusCode;
    }

    /**
     * The field and the preference are written together; the stub's getUploadStatus reads the
     * field.
     */
    private void setStatus(UploadStatus uploadStatus) {
        status = uploadStatus;
        SpotOfflineCachePreference.getInstance(getApplicationContext()).setUploadSpotStatus(statusCode(uploadStatus));
    }

    /**
     * resetState sets the round tag to 0 and the clock then replaces it, so late results from the
     * previous round are dropped. uploadParams is emptied so the new photo_map response rebuilds
     * it. The (int) cast keeps the low 32 bits of the milliseconds; only equality matters.
     */
    private void restartDataUpload() {
        setStatus(UploadStatus.UPLOADDATA);
        resetState();
        uploadTime = (int) System.currentTimeMillis();
        uploadParams.clear();
        saveSpots();
    }

    /**
     * Counters are not reset, so images saved in earlier rounds still count toward the total.
     * Queued tasks from the old round are removed before resubmitting.
     */
    private void restartImageUpload() {
        setStatus(UploadStatus.UPLOADIMAGE);
        uploadTime = (int) System.currentTimeMillis();
        if (uploadParams != null && !uploadParams.isEmpty()) {
            taskQueue.clear();
            startUploadTask(uploadParams);
        }
    }

    /**
     * Recomputes both counters from the persisted params. For example, photo ids "p1,p2" add 2 to
     * the total, and "trip9,p3" adds 1 to saved (for p3) and nothing to the total.
     */
    private void startImageUpload() {
        totalImageCount = 0;
        savedImageCount = 0;
        // photo ids are comma separated; entries containing "trip" are counted as already saved
        for (UploadSpotParams params : uploadParams) {
            if (params.getPhotoId().contains("trip")) {
                String[] photoIds = params.getPhotoId().split(",");
                for (String photoId : photoIds) {
                    if (!photoId.contains("trip")) {
                        savedImageCount++;
                    }
                }
            } else {
                totalImageCount += params.getPhotoId().split(",").length;
            }
        }

        startUploadTask(uploadParams);
    }

    /**
     * Fetches an upload token first (request type 2). The response's "enabled" flag chooses Qiniu
     * or the direct POST, and "token" is put on every param. remainingTasks is set from uploads,
     * then one SpotImgUploadTask is submitted per entry of a copy of uploadParams, so removals on
     * the worker thread do not disturb the loop. An empty or unparsable response reports failure
     * without changing status.
     */
    public void startUploadTask(final List<UploadSpotParams> uploads) {
        tripManager.getQiniuUploadToken(new HttpTask.EventListener() {
            public void onStart(int method) {
            }

            public void onReturnBytes(byte[] data, int code, int method) {
            }

            public void onReturnValues(String data, int code, int method) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String token = jsonObject.optString("token");
                        boolean useQiniu = jsonObject.optBoolean("enabled");
                        remainingTasks = uploads.size();
                        for (UploadSpotParams params : new ArrayList<UploadSpotParams>(uploadParams)) {
                            // Sets the field directly, without writing the preference as setStatus
                            // would.
                            status = UploadStatus.UPLOADIMAGE;
                            params.setToken(token);
                            uploadExecutor.submit(new SpotImgUploadTask(useQiniu, params));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUploadFail(0);
                    }
                } else {
                    onUploadFail(0);
                }
            }
        }, 2);
    }

    /**
     * Uploads one image on a pool thread. It always returns an empty string; the outcome is
     * reported by posting an UploadRunnable to workerHandler.
     */
    class SpotImgUploadTask implements Callable<Object> {
        private UploadSpotParams params;
        private String compressedPath;
        private boolean useQiniu;

        @Override
        public Object call() throws Exception {
            return uploadImage();
        }

        public SpotImgUploadTask(boolean useQiniu, UploadSpotParams params) {
            this.useQiniu = useQiniu;
            this.params = params;
        }

        public String uploadImage() throws Exception {
            // Captures the round tag when the task starts, so a result reported after a restart is
            // discarded by onImageUploaded.
            final int requestTime = uploadTime;
            String compressedPath = "";
            // Compresses only while online. The path is also kept in a field so the asynchronous
            // Qiniu callback can delete the temporary copy.
            if (Utility.isNetworkConnected(getApplicationContext())) {
                compressedPath = ImageUtility.compressImage(params.getFilePath(),
                        getFileName(params.getFilePath()),
                        UploadSpotService.this, maxImageWidth, maxImageHeight);
                this.compressedPath = compressedPath;
            }

            if (Utility.isNetworkConnected(getApplicationContext())) {
                String sourcePath = compressedPath;
                // When compression did not run or returned nothing, the original file is sent
                // instead.
                if (TextUtils.isEmpty(sourcePath)) {
                    sourcePath = params.getFilePath();
                }

                // Qiniu path. On success it reads only the image bounds (inJustDecodeBounds, no
                // pixels) to record width and height, then posts code -1, which means "register
                // with server". A "file exists" error also posts -1 but skips the dimensions; any
                // other error posts -2.
                if (useQiniu) {
                    final String path = sourcePath;
                    ImageUtility.uploadToQiniu(path,
                            params.getToken(), params.getQiNiuKey(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    String body = info.error;
                                    if (info != null && info.isOK()) {
                                        BitmapFactory.Options o = new BitmapFactory.Options();
                                        o.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, o);
                                        params.setWidth(o.outWidth);
                                        params.setHeight(o.outHeight);
                                        workerHandler.post(new UploadRunnable(requestTime, SpotImgUploadTask.this.params.getPhotoId(), SpotImgUploadTask.this.params, false, -1));
                                    } else if (info.error.equalsIgnoreCase("file exists")) {
                                        workerHandler.post(new UploadRunnable(requestTime, SpotImgUploadTask.this.params.getPhotoId(), SpotImgUploadTask.this.params, false, -1));
                                    } else {
                                        workerHandler.post(new UploadRunnable(requestTime, SpotImgUploadTask.this.params.getPhotoId(), SpotImgUploadTask.this.params, false, -2));
                                    }

                                    // The compressed copy is deleted, and the media scanner is
                                    // told about the path so the removed file leaves the media
                                    // index.
                                    if (!TextUtils.isEmpty(SpotImgUploadTask.this.compressedPath)) {
                                        File file = new File(SpotImgUploadTask.this.compressedPath);
                                        file.delete();
                                        Intent intent = new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(file));
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                    );
                } else {
                    // 将压缩后的图片上传到服务器
                    int resultCode = uploadPhotoFile(new File(sourcePath), params.getPhotoId());
                    // fromCache is true here, so UploadRunnable passes the POST result (0 or -1)
                    // through without registering again.
                    workerHandler.post(new UploadRunnable(requestTime, params.getPhotoId(), params, true, resultCode));
                    if (!TextUtils.isEmpty(compressedPath)) {
                        File file = new File(compressedPath);
                        file.delete();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);
                    }
                }
            } else {
                // With no network the task fails at once with -2 and sends nothing.
                workerHandler.post(new UploadRunnable(requestTime, params.getPhotoId(), params, false, -2));
            }

            return "";
        }
    }

    /**
     * Runs on uploadThread. When fromCache is false and the code is -1, it registers the uploaded
     * key through ImageUtility.uploadPhotoWithKey and uses that call's result; otherwise the code
     * passes through unchanged. key holds the photo id string. onImageUploaded treats only 0 as
     * success.
     */
    class UploadRunnable implements Runnable {
        private int requestId;
        private String key;
        private UploadSpotParams params;
        private boolean fromCache;
        private int resultCode;

        public UploadRunnable(int requestId, String key,
                              UploadSpotParams params, boolean fromCache, int resultCode) {
            this.requestId = requestId;
            this.key = key;
            this.params = params;
            this.fromCache = fromCache;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            if (!fromCache && this.resultCode == -1) {
                resultCode = ImageUtility.uploadPhotoWithKey(params.getQiNiuKey(),
                        getApplicationContext(),
                        params.getPhotoId(), params.getWidth(), params.getHeight());
            }

            onImageUploaded(requestId, resultCode, key, params.getFilePath(),
                    params);
        }
    }

    /**
     * Drops all cached state, stops the pool and the notification, then stops the service. The
     * final status is COMPLETE, whatever was pending.
     */
    private void cancelUpload() {
        finishOffline(true);
        clearOfflineCache();
        clearResources();
        status = UploadStatus.COMPLETE;
        notificationManager.cancelNotification(notificationId);
        stopSelf();
    }

    // true when this app is on top, but not on the share screen
    private boolean shouldShowTips() {
        boolean showTips = false;
        String currentPackage = getPackageName();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        String topPackage = null;
        String topActivity = "";
        if (tasks != null && !tasks.isEmpty()) {
            topPackage = tasks.get(0).topActivity.getPackageName();
            topActivity = tasks.get(0).topActivity.getClassName();
        }

        // When no task info is returned, topPackage stays null, equalsIgnoreCase returns false and
        // no tips are shown.
        if (currentPackage.equalsIgnoreCase(topPackage)) {
            showTips = !"com.oblarel.view.SpotSaveShareActivity".equalsIgnoreCase(topActivity);
        }

        return showTips;
    }

    /**
     * Receives the "com.oblarel.launchapp" action registered in registerLaunchReceiver.
     */
    class LaunchAppBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            bringAppToFront();
        }
    }

    /**
     * Acts only when the app's main process has IMPORTANCE_BACKGROUND. It moves to the front the
     * first of up to 50 running tasks whose top activity belongs to this package; if none is
     * found, it starts MainActivity in a new task. For any other importance it does nothing.
     */
    private void bringAppToFront() {
        boolean needToLaunch = false;
        String packageName = getPackageName();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
            if (packageName.equals(processInfo.processName)
                    && ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND == processInfo.importance) {
                ActivityManager am = (ActivityManager) this
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> list = am
                        .getRunningTasks(50);
                for (ActivityManager.RunningTaskInfo info : list) {
                    if (info.topActivity.getPackageName().equals(
                            getPackageName())) {
                        am.moveTaskToFront(info.id, 0);
                        return;
                    }
                }
                needToLaunch = true;
                break;
            }
        }

        if (needToLaunch) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Registered dynamically for a single app-defined action.
     */
    private void registerLaunchReceiver() {
        launchAppReceiver = new LaunchAppBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.launchapp");
        registerReceiver(launchAppReceiver, intentFilter);
    }

    private void unregisterLaunchReceiver() {
        if (launchAppReceiver != null) {
            unregisterReceiver(launchAppReceiver);
            launchAppReceiver = null;
        }
    }

    /**
     * Built in prepareUpload on uploadThread's looper; null until the first start.
     */
    private Handler workerHandler = null;

    private void onImageUploaded(int requestId, int resultCode, String photoId,
                                 String imagePath, UploadSpotParams params) {
        // results from an earlier upload round are ignored
        if (requestId != uploadTime) {
            return;
        }

        // Success counting uses the same rule as startImageUpload, under the class lock because
        // the counters are also changed by other threads. For example, "p1,p2" adds 2 and
        // "trip9,p3" adds 1.
        if (resultCode == 0) {
            synchronized (UploadSpotService.class) {
                if (photoId.contains("trip")) {
                    String[] photoIds = photoId.split(",");
                    for (String id : photoIds) {
                        if (!id.contains("trip")) {
                            savedImageCount++;
                        }
                    }
                } else {
                    savedImageCount += photoId.split(",").length;
                }
            }

            // The progress title shows saved and total counts, for example 3 of 5.
            String title = String.format("已保存%s/%s图片", savedImageCount,
                    totalImageCount);
            notificationManager.showProgressNotification(getApplicationContext(), title,
                    notificationId, totalImageCount, savedImageCount);
            notifySuccessCount(savedImageCount, totalImageCount);
            // Removes this exact params object, so the persisted list shrinks to what still needs
            // uploading.
            uploadParams.remove(params);

            saveUploadParams(uploadParams);
        } else {
            // A failed params object is kept in the list once, ready for retryUploadImages.
            if (!uploadParams.contains(params)) {
                uploadParams.add(params);
            }

            saveUploadParams(uploadParams);
        }

        // Set after every result, so a reader of the preference sees that images are in progress.
        setStatus(UploadStatus.IMAGEUPLOADING);
        synchronized (UploadSpotService.class) {
            // Decremented under the class lock; the round ends when it reaches zero for the
            // current tag.
            remainingTasks--;
        }
        if (remainingTasks == 0 && requestId == uploadTime) {
            notifyProgress(savedImageCount, totalImageCount);
            // An empty list means every image was saved: success event and notification, cache
            // cleared, service stopped. Otherwise the failure count is total minus saved, for
            // example 5 − 3 = 2, shown in the notification and passed to the tips dialog through
            // what 0.
            if (uploadParams.isEmpty()) {
                TCAgent.onEvent(getApplicationContext(), getString(R.string.tc_event_state_saveaspot), getString(R.string.tc_label_savesuccess));
                notificationManager.showProgressNotification(getApplicationContext(),
                        "保存成功", notificationId, savedImageCount,
                        totalImageCount);
                clearOfflineCache();
                resetState();
                stopSelf();
            } else {
                TCAgent.onEvent(getApplicationContext(), getString(R.string.tc_event_state_saveaspot), getString(R.string.tc_label_saveerror));
                if (shouldShowTips()) {
                    resultHandler.sendEmptyMessage(0);
                }
                String title = String.format("保存完成!有%s张图片保存出错", totalImageCount - savedImageCount);
                notificationManager.showFailNotification(getApplicationContext(),
                        title, "点击去查看和重试",
                        notificationId);
            }
            // COMPLETE in both cases; failed params stay persisted so a retry or a type 1 start
            // can pick them up.
            setStatus(UploadStatus.COMPLETE);
        }
    }
}
