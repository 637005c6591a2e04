/*
 * Screen that follows a spot save: it hosts a long-picture preview fragment and shares the saved
 * trip to one of three social platforms. launchType decides where data comes from. Type 1, from
 * the spot list, reads paths and the trip from the intent and binds to a running UploadSpotService
 * for share and target URLs, progress and failures. Type 0, from a TripNew, gets those URLs
 * straight from the intent. shareUrl, targetUrl, targetTitle and the two counts are shared by the
 * service callbacks, the offline-cache preference, the saved-state bundle and the dialogs. Sharing
 * cannot start until shareUrl is non-empty.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUser;
import com.oblarel.service.IUploadService;
import com.oblarel.service.IUploadServiceCallback;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.Logger;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.utility.WxShareUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;

public class SpotSaveShareActivity extends FragmentActivity implements PreviewLongPictureActivity.UploadPreviewCallback {
	/**
	 * Number of images expected in the upload, from service progress callbacks or from
	 * SpotOfflineCachePreference; totalCount minus uploadedCount is the failed count shown in
	 * dialog 2.
	 */
	private float totalCount = 0;
	/**
	 * Number of images uploaded so far; it is compared with totalCount in updateUploadProgress, so
	 * both must come from the same source at the same moment.
	 */
	private float uploadedCount = 0;
    /**
     * Null until the first showLongPicture call, which creates and attaches the fragment; later
     * calls only push new URLs into it through updateInfo.
     */
    private PreviewLongPictureActivity longPictureFragment;

    private String tripName;
    /**
     * Set only for launch type 1, from the intent or the saved bundle; when present it supplies
     * the trip name, cover image, privacy setting and id used by the share statistics.
     */
    private NetTrip trip;
    private NetUser user;

    /**
     * Empty or null until the upload service, the cache or the intent provides it;
     * isShareUrlMissing checks it, and both sharing and retry depend on it.
     */
    private String shareUrl;
    /**
     * Local file for the share thumbnail; for launch type 1 it is the last entry of spotListPaths,
     * and it stays empty when that list is null or empty.
     */
    private String imagePath = "";
    /**
     * Spot count put into the share text; -1 when the type 1 intent carries no count.
     */
    private int spotCount;
    private String spotText;

    private ArrayList<String> spotListPaths;
    /**
     * Preview items passed to the long-picture fragment and, for type 0, used to build the
     * SpotList being shared; the intent and the saved bundle both store them under dataKey.
     */
    private ArrayList<ISpotPreviewItem> previewItems;

    // 1: launched from the spot list, 0: launched from a TripNew
    private int launchType = 1;

    /**
     * Keys shared by intent extras and onSaveInstanceState; restoreInstanceState reads back only
     * the keys that are present, so a missing key leaves the intent value in place.
     */
    public static String tripNameKey = "trip_name";
    public static String netUserKey = "net_user";

    public static String targetUrlKey = "target_url";
    public static String targetTitleKey = "target_title";

    public static String spotListPathKey = "spot_list_path";
    public static String spotCountKey = "spot_count";
    public static String spotTextKey = "spot_text";
    public static String spotTripNameKey = "spot_trip_name";
    public static String startServiceTypeKey = "start_service_type";
    /**
     * Set to true on every save of instance state, so onCreate can tell a recreated activity from
     * a fresh launch.
     */
    public static String isAbortKey = "key_is_abort";
    public static String tripKey = "key_trip";
    /**
     * Holds a Serializable TripNew; showLongPicture and shareTripWithPlatform read it back from
     * the launch intent rather than the saved bundle.
     */
    public static String tripNewKey = "key_trip_new";
    public static String dataKey = "data";
    public static String launchTypeKey = "launch_type";
    /**
     * Also used as the local broadcast action, so sendFinishBroadCast reaches every receiver this
     * class registers.
     */
    public static String finishActionKey = "key_finish_action";

    /**
     * Bundle key for imagePath; the intent passes the paths list under spotListPathKey instead.
     */
    public static String sharePathKey = "share_path";

    public static String shareUrlKey = "share_url";


    /**
     * Created lazily by getServiceConnection so bindService and unbindService always get the same
     * instance, which unbinding requires.
     */
    private ServiceConnection serviceConnection;
    /**
     * True only after bindService succeeds; onDestroy tests it before unregistering the callback
     * and unbinding.
     */
    private boolean serviceBound;
    /**
     * Set in onServiceConnected and cleared on disconnect; retrySave and giveUpSave skip the
     * service while it is null.
     */
    private IUploadService uploadService;

    /**
     * The order matters: extras must be read before restoreAndBindService, because its branches
     * test launchType. The fragment is created here only on a fresh launch; after recreation it is
     * created later, when the service connects or an upload finishes. Cover images load last,
     * after trip and imagePath are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spot_save_share_activity);

        readIntentExtras();
        setupViews();
        registerFinishReceiver();
        restoreAndBindService(savedInstanceState);
        if (savedInstanceState == null) {
            showLongPicture();
        }

        loadCoverImages();

        TCAgent.onEvent(this, getString(R.string.tc_event_pv_editstep3));
    }

    /**
     * Fills fields from the launch intent by launchType, defaulting to 1 when the extra is absent.
     * Values other than 0 and 1 match neither branch, leaving only previewItems set.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        launchType = intent.getIntExtra(launchTypeKey, 1);
        previewItems = intent.getParcelableArrayListExtra(dataKey);
        if (launchType == 1) {
            spotCount = intent.getIntExtra(spotCountKey, -1);
            spotText = intent.getStringExtra(spotTextKey);
            spotListPaths = intent.getStringArrayListExtra(spotListPathKey);

            trip = intent.getParcelableExtra(tripKey);
            // Uses the last path as the share thumbnail source; with null or empty paths imagePath
            // stays "" and loadCoverImages skips the local decode.
            if (spotListPaths != null && spotListPaths.size() > 0) {
                imagePath = spotListPaths.get(spotListPaths.size() - 1);
            }
            if (trip != null) {
                tripName = trip.getName();
            }
            // For type 1 the user comes from the signed-in account rather than the intent.
            user = UserCenter.getInstance(getApplicationContext()).toNetUser();
        } else if (launchType == 0) {
            // These plain "name" and "user" keys match what launchFromTripNew writes.
            tripName = intent.getStringExtra("name");
            user = intent.getParcelableExtra("user");
            shareUrl = intent.getStringExtra(shareUrlKey);
            targetUrl = intent.getStringExtra(targetUrlKey);
            targetTitle = intent.getStringExtra(targetTitleKey);
        }
    }


    /**
     * Binder callbacks arrive on the main thread, so the fields set here can be read by the UI
     * code directly.
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadService = IUploadService.Stub.asInterface(service);
                try {
                    // Registers first so progress and finish events after this point reach
                    // uploadCallback; a failure is only printed and the state reads below still
                    // run.
                    uploadService.registerCallback(uploadCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                try {
                    // The service's share URL wins when non-empty; getTarget must then return an
                    // array with the URL at index 0 and the title at index 1, or null to leave
                    // both fields unchanged.
                    String shareUrl = uploadService.getShareUrl();
                    String[] targetInfo = uploadService.getTarget();
                    if (!TextUtils.isEmpty(shareUrl)) {
                        SpotSaveShareActivity.this.shareUrl = shareUrl;
                        if (targetInfo != null) {
                            targetUrl = targetInfo[0];
                            targetTitle = targetInfo[1];
                        }
                    } else {
                        // With no URL from the service, state comes from the offline cache, the
                        // same source loadOfflineCache uses, and a stored status of 3 shows the
                        // save-failed dialog.
                        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                                .getInstance(getApplicationContext());
                        totalCount = sharedPreferences.getSpotImageTotal();
                        uploadedCount = sharedPreferences
                                .getSpotImageSuccessTotal();

                        SpotSaveShareActivity.this.shareUrl = sharedPreferences
                                .getSpotShareUrl();
                        SpotSaveShareActivity.this.targetUrl = sharedPreferences
                                .getTargetUrl();
                        SpotSaveShareActivity.this.targetTitle = sharedPreferences
                                .getTargetTitle();
                        if (sharedPreferences.getUploadStatus() == 3) {
                            showSaveFailedDialog();
                        }
                    }
                    // For spot-list launches the preview is created or refreshed with whatever
                    // URLs were found; type 0 already got its URLs from the intent.
                    if (launchType == 1) {
                        showLongPicture();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only drops the reference; serviceBound stays true, so onDestroy still unbinds.
                uploadService = null;
            }
        };
    }

    /**
     * Returns the single lazily built connection so binding and unbinding use the same object.
     */
    private ServiceConnection getServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = createServiceConnection();
        }
        return serviceConnection;
    }

    /**
     * Also shows the no-network dialog once at startup when offline, before the receiver is
     * registered.
     */
    private void registerFinishReceiver() {
        if (!hasNetwork()) {
            showNoNetDialog();
        }
        finishReceiver = new FinishPageBreadCast();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter(finishActionKey));
    }

    /**
     * Finishes this activity on any broadcast with finishActionKey, so other screens can close it
     * through sendFinishBroadCast.
     */
    class FinishPageBreadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

    private FinishPageBreadCast finishReceiver;

    /**
     * Created on the main thread while the activity is built, so runnables posted from binder
     * threads run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };

    /**
     * Service callbacks arrive on binder threads; most are posted to the handler so field updates
     * and dialogs happen on the main thread.
     */
    private IUploadServiceCallback uploadCallback = new IUploadServiceCallback.Stub() {

        // While online, adopts the service counts and reports through updateUploadProgress; when
        // offline it shows the no-network dialog instead. Example: success 8 of 10 with a share
        // URL shows dialog 2 reporting 2 failures.
        @Override
        public void onUploadProgress(final int successCount, final int totalCount)
                throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (hasNetwork()) {
                        uploadedCount = successCount;
                        SpotSaveShareActivity.this.totalCount = totalCount;
                        updateUploadProgress();
                    } else {
                        showNoNetDialog();
                    }
                }
            });
        }

        // Takes all three URLs from the service and then creates the preview fragment, or updates
        // the existing one.
        @Override
        public void onUploadFinished(final String shareUrl, final String targetUrl,
                final String targetTitle) throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    SpotSaveShareActivity.this.shareUrl = shareUrl;
                    SpotSaveShareActivity.this.targetUrl = targetUrl;
                    SpotSaveShareActivity.this.targetTitle = targetTitle;
                    showLongPicture();
                }
            });
        }

        // failImageNum is not used; any failure shows the generic save-failed dialog, id 1.
        @Override
        public void onUploadFail(int failImageNum) throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showSaveFailedDialog();
                }
            });

        }

        @Override
        public void onUploadStart() throws RemoteException {
        	
        }

        // Assigns directly on the calling thread, without the handler; the first argument becomes
        // targetUrl and the second targetTitle, while shareUrl is left unchanged.
        @Override
        public void onUploadResult(String shareUrl, String threeUrl) throws RemoteException {
        	SpotSaveShareActivity.this.targetUrl = shareUrl;
            SpotSaveShareActivity.this.targetTitle = threeUrl;
        }

        // Updates only shareUrl; the preview fragment is not refreshed here.
        @Override
        public void onShareUrl(final String shareUrl) throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    SpotSaveShareActivity.this.shareUrl = shareUrl;
                }
            });
        }

        // Same as onUploadProgress, except that while offline the update is dropped without
        // showing a dialog.
        @Override
        public void onProgress(final int successCount, final int total) throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(hasNetwork()){
                        uploadedCount=successCount;
                        totalCount=total;
                        updateUploadProgress();
                    }
                }
            });
        }
    };

    private void setupViews() {
    }

    /**
     * The first call builds the fragment from the current fields, taking the cover URL from trip
     * when present and otherwise from the TripNew extra. It commits with commitAllowingStateLoss,
     * so calls that come after state has been saved do not throw. Later calls pass only the three
     * URL fields.
     */
    public void showLongPicture() {
    	if(longPictureFragment == null){
    		FragmentTransaction transaction = getFragmentManager().beginTransaction();
    		TripNew tripNew = (TripNew) getIntent().getSerializableExtra(tripNewKey);
    		String coverUrl = null;
            if (trip != null) {
                coverUrl = trip.getCoverImage();
            } else if (tripNew != null) {
                coverUrl = tripNew.getCoverImage();
            }

        	// The fragment receives whatever URLs are known now; they may still be null and are
        	// filled in later through updateInfo.
        	longPictureFragment = PreviewLongPictureActivity.newInstance(previewItems, tripName, user, shareUrl, targetUrl, targetTitle, coverUrl, launchType);
        	transaction.replace(R.id.layout_long_picture, longPictureFragment, "longpicture").commitAllowingStateLoss();    		
    	}else{
    		longPictureFragment.updateInfo(shareUrl, targetUrl, targetTitle);
    	}
    }

    /**
     * Decides whether to bind to the upload service. After recreation, type 0 always wants to
     * bind, and type 1 wants to only when hasPendingUpload holds; then the stored status decides,
     * with 5 using the offline-trip flag and any other value setting the flag. On a fresh launch
     * only type 1 wants to bind, after loading the offline cache. Binding happens only when the
     * service is already running, so BIND_AUTO_CREATE never starts it from here.
     */
    private void restoreAndBindService(Bundle savedInstanceState) {
        boolean needToRestart = false;
        boolean isRestored = false;
        // onSaveInstanceState always writes true under this key, so any non-null bundle from this
        // activity counts as a restore.
        if (savedInstanceState != null && savedInstanceState.containsKey(isAbortKey)) {
            isRestored = savedInstanceState.getBoolean(isAbortKey);
        }

        if (isRestored) {
            if (launchType == 1) {
                if (hasPendingUpload()) {
                    SpotOfflineCachePreference preferences = SpotOfflineCachePreference.getInstance(getApplicationContext());
                    if (preferences.getUploadStatus() == 5) {
                        needToRestart = preferences.isOfflineTrip();
                    } else if (preferences.getUploadStatus() == 3) {
                        needToRestart = true;
                    } else {
                        needToRestart = true;
                    }
                }
            } else {
                needToRestart = true;
            }
            restoreInstanceState(savedInstanceState);
        } else {
            if (launchType == 1) {
                needToRestart = true;
                loadOfflineCache();
            }
        }

        // serviceBound records the result of bindService, so a failed bind is not unbound later.
        if (needToRestart && Utility.isServiceRunning(UploadSpotService.class.getName(), getApplicationContext())) {
            Intent serviceIntent = new Intent(this, UploadSpotService.class);
            serviceBound = bindService(serviceIntent, getServiceConnection(), BIND_AUTO_CREATE);
        }
    }

    /**
     * Overwrites intent-derived fields with saved values key by key, but reloads both counts from
     * the preference rather than the bundle, so progress reflects uploads made while the activity
     * was gone.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(spotCountKey)) {
            spotCount = savedInstanceState.getInt(spotCountKey);
        }
        if (savedInstanceState.containsKey(spotTextKey)) {
            spotText = savedInstanceState.getString(spotTextKey);
        }
        if (savedInstanceState.containsKey(sharePathKey)) {
            imagePath = savedInstanceState.getString(sharePathKey);
        }
        if (savedInstanceState.containsKey(tripKey)) {
            trip = (NetTrip) savedInstanceState.getParcelable(tripKey);
        }
        if (savedInstanceState.containsKey(shareUrlKey)) {
            shareUrl = savedInstanceState.getString(shareUrlKey);
        }
        if (savedInstanceState.containsKey(tripNameKey)) {
            tripName = savedInstanceState.getString(tripNameKey);
        }
        if (savedInstanceState.containsKey(netUserKey)) {
            user = savedInstanceState.getParcelable(netUserKey);
        }
        if (savedInstanceState.containsKey(dataKey)) {
            previewItems = savedInstanceState.getParcelableArrayList(dataKey);
        }
        if (savedInstanceState.containsKey(targetUrlKey)) {
            targetUrl = savedInstanceState.getString(targetUrlKey);
        }
        if (savedInstanceState.containsKey(targetTitleKey)) {
            targetTitle = savedInstanceState.getString(targetTitleKey);
        }
        // Counts must be set before restoreCacheState, because its totalCount > 0 check reads
        // them.
        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                .getInstance(getApplicationContext());
        totalCount = sharedPreferences.getSpotImageTotal();
        uploadedCount = sharedPreferences.getSpotImageSuccessTotal();
        restoreCacheState();
    }

    /**
     * Fresh-launch path for type 1: takes counts and all three URLs from the preference. With a
     * URL present and stored status 5 it reports through updateUploadProgress; with no URL and
     * status 3 it shows the save-failed dialog. onDestroy clears the cached URLs, so a later
     * screen starts without the old URL.
     */
    private void loadOfflineCache() {
        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                .getInstance(getApplicationContext());
        totalCount = sharedPreferences.getSpotImageTotal();
        uploadedCount = sharedPreferences.getSpotImageSuccessTotal();

        SpotSaveShareActivity.this.shareUrl = sharedPreferences
                .getSpotShareUrl();
        SpotSaveShareActivity.this.targetUrl = sharedPreferences
                .getTargetUrl();
        SpotSaveShareActivity.this.targetTitle = sharedPreferences
                .getTargetTitle();
        int uploadStatus = sharedPreferences.getUploadStatus();
        if (!TextUtils.isEmpty(shareUrl)) {
            resetPreviewState();
            if (uploadStatus == 5) {
                updateUploadProgress();
            }
        } else if (uploadStatus == 3) {
            showSaveFailedDialog();
        }

    }

    /**
     * Restore-path counterpart of loadOfflineCache: it reports progress only when a share URL is
     * present, the status is 5 and totalCount is positive, and it never shows the failed dialog
     * for a missing URL.
     */
    private void restoreCacheState() {
        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                .getInstance(getApplicationContext());
        int uploadStatus = sharedPreferences.getUploadStatus();
        if (!TextUtils.isEmpty(shareUrl)) {
            resetPreviewState();
            if (uploadStatus == 5
                    && totalCount > 0) {
                updateUploadProgress();
            }
        }
    }

    /**
     * True only when all three hold: the upload service is running, the cached trip is marked
     * offline, and the stored upload status is not 5.
     */
    private boolean hasPendingUpload() {
        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                .getInstance(SpotSaveShareActivity.this);
        boolean hasPendingUpload = false;
        int cacheUploadStatus = sharedPreferences.getUploadStatus();
        boolean isOfflineTrip = sharedPreferences.isOfflineTrip();
        if (Utility.isServiceRunning(UploadSpotService.class.getName(),
                SpotSaveShareActivity.this)
                && isOfflineTrip
                && cacheUploadStatus != 5) {
            hasPendingUpload = true;
        }
        return hasPendingUpload;
    }

    /**
     * Starts the type 1 flow; spotListPaths may be null, in which case no thumbnail path is set.
     */
    public static void launchFromSpotList(Context context, ArrayList<String> spotListPaths, int spotCount, String spotText,
            ArrayList<ISpotPreviewItem> previewItems, NetTrip trip){
        Intent intent = new Intent(context, SpotSaveShareActivity.class);
        intent.putExtra(spotListPathKey, spotListPaths);
        intent.putExtra(spotCountKey, spotCount);
        intent.putExtra(spotTextKey, spotText);
        intent.putExtra(dataKey, previewItems);
        intent.putExtra(tripKey, trip);
        intent.putExtra(launchTypeKey, 1);
        context.startActivity(intent);
    }

    /**
     * Starts the type 0 flow; tripNew must be non-null because its name is read here. The URLs are
     * passed through as given and become the initial preview and share values.
     */
    public static void launchFromTripNew(Activity activity, TripNew tripNew, ArrayList<ISpotPreviewItem> items,
            NetUser user, String shareUrl, String targetUrl, String targetTitle) {
        Intent intent = new Intent(activity , SpotSaveShareActivity.class);
        intent.putParcelableArrayListExtra(dataKey, items);
        intent.putExtra("name", tripNew.getName());
        intent.putExtra("user", user);
        intent.putExtra(launchTypeKey, 0);
        intent.putExtra(shareUrlKey, shareUrl);
        intent.putExtra(targetUrlKey, targetUrl);
        intent.putExtra(targetTitleKey, targetTitle);
        intent.putExtra(tripNewKey, tripNew);
        activity.startActivity(intent);
    }

    /**
     * Empty and null both count as missing, which blocks sharing and makes retrySave re-upload
     * data instead of images.
     */
    private boolean isShareUrlMissing() {
        return TextUtils.isEmpty(shareUrl);
    }

    /**
     * Back is ignored for type 1 and for any other value not listed, so that screen closes only
     * through finish, the finish broadcast or giving up; type 0 uses the default behaviour.
     */
    @Override
    public void onBackPressed() {
        switch (launchType) {
            case 1:
                break;
            case 0:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so onCreate takes the restore path; every other field saved here is
        // read back by restoreInstanceState.
        outState.putBoolean(isAbortKey, true);
        outState.putInt(spotCountKey, spotCount);
        outState.putString(spotTextKey, spotText);
        outState.putString(sharePathKey, imagePath);
        outState.putParcelable(tripKey, trip);
        outState.putString(shareUrlKey, shareUrl);
        outState.putString(tripNameKey, tripName);
        outState.putParcelable(netUserKey, user);
        outState.putParcelableArrayList(dataKey, previewItems);
        outState.putString(targetUrlKey, targetUrl);
        outState.putString(targetTitleKey, targetTitle);
    }

    /**
     * Teardown: clears the cached URLs, then unregisters the callback and unbinds, removes the
     * finish receiver, and recycles both bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpotOfflineCachePreference sharedPreferences = SpotOfflineCachePreference
                .getInstance(getApplicationContext());
        // Empties the cached share and target URLs so the next loadOfflineCache finds no URL and
        // does not reuse this trip's links.
        sharedPreferences.setSpotShareUrl("");
        sharedPreferences.setTargetTitle("");
        sharedPreferences.setTargetUrl("");
        if (serviceBound) {
            serviceBound = false;
            if (uploadService != null) {
                try {
                    // Unregisters before unbinding so the service stops calling into this
                    // destroyed activity; a RemoteException here is ignored.
                    uploadService.unregisterCallback(uploadCallback);
                } catch (RemoteException e) {
                }
            }
            // Must pass the same connection instance that was bound, which getServiceConnection
            // guarantees.
            unbindService(getServiceConnection());
        }

        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    finishReceiver);
        }

        if (sharePreviewBitmap != null && !sharePreviewBitmap.isRecycled()) {
            sharePreviewBitmap.recycle();
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }

    }

    /**
     * Any component can close open instances of this screen by sending this local broadcast.
     */
    public static void sendFinishBroadCast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(finishActionKey));
    }

    /**
     * Thumbnails for the share card; each is written by loadCoverImages, possibly from a
     * background thread, and stays null until that thread finishes.
     */
    private Bitmap sharePreviewBitmap;
    private Bitmap coverBitmap;

    /**
     * Target link and title passed to the preview fragment; set from the intent, the service, the
     * cache or the saved bundle, whichever runs last.
     */
    private String targetUrl;
    private String targetTitle;
    
    /**
     * Downloads the trip cover, sampled toward 150 by 150, on a background thread. It also fills
     * sharePreviewBitmap, decoding imagePath on the calling thread when the file exists, or else
     * downloading the trip cover again in the background. shareSpot reads whichever has loaded by
     * then.
     */
    private void loadCoverImages() {
        if (trip != null && !TextUtils.isEmpty(trip.coverImage)) {
            Logger.d("test", "cover = " + trip.coverImage);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    coverBitmap = ImageManager.downloadSampledBitmap(trip.coverImage, 150, 150);
                }
            })
            .start();
        }



        if (!TextUtils.isEmpty(imagePath)) {
            File targetFile = new File(imagePath);
            if (targetFile.exists()) {

                // Reads the image bounds first so decodeSampledBitmap can pick a sample size
                // toward 150 by 150 instead of decoding the full image.
                BitmapFactory.Options decodeBounds = BitmapUtil.decodeBounds(imagePath);
                sharePreviewBitmap = BitmapUtil.decodeSampledBitmap(imagePath,
                        decodeBounds, 150, 150);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (trip != null) {
                            sharePreviewBitmap = ImageManager.downloadSampledBitmap(
                                    trip.coverImage, 150, 150);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Dialog ids used with onCreateDialog: 1 save failed, 2 some images failed, 3 no network.
     */
    private void showSaveFailedDialog() {
        showDialog(1, null);
    }

    /**
     * The count goes into the bundle as a String because onCreateDialog reads it with getString to
     * format the message.
     */
    private void showImageFailedDialog(int failImageNum) {
        Bundle data = new Bundle();
        data.putString("key_fail_count", String.valueOf(failImageNum));
        showDialog(2, data);
    }

    private void showNoNetDialog() {
        showDialog(3, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        // Activity caches each dialog by id and calls onCreateDialog only once per id. The retry
        // buttons and the id 2 give-up button call removeDialog so the next show builds a fresh
        // dialog. The other give-up buttons only dismiss, so a later showDialog with the same id
        // reuses the existing dialog and its message.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setCancelable(false).create();
        switch (id) {
            case 2:
                // args must be non-null for id 2; showImageFailedDialog always passes the failure
                // count under "key_fail_count".
                dialog.setMessage(String.format(getString(R.string.save_spot_has_image_failed), args.getString("key_fail_count")));
                dialog.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.save_spot_repead_at_once),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // Removing before retrying lets a later failure build a new dialog
                                // that shows the new count.
                                removeDialog(2);
                                retrySave();
                            }
                        });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.save_spot_give_up),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                removeDialog(2);
                            }
                        });
                break;
            case 1:
                dialog.setMessage(getString(R.string.save_spot_failed));
                dialog.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.save_spot_repead_at_once),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                removeDialog(1);
                                retrySave();
                            }
                        });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.save_spot_give_up),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // Dismisses and calls giveUpSave, which finishes the activity and
                                // cancels the upload.
                                dialog.dismiss();
                                giveUpSave();
                            }
                        });
                break;
            // Retry here goes through retrySave, which shows this same dialog again if the device
            // is still offline.
            case 3:
                dialog.setMessage(getString(R.string.save_spot_no_net));
                dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.save_spot_repead), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        removeDialog(3);
                        retrySave();
                    }
                });
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.save_spot_give_up),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface arg0, int arg1) {
                                VdsAgent.onClick(this, arg0, arg1);
                                arg0.dismiss();
                                giveUpSave();
                            }
                        });
                break;
            // Any other id returns a dialog with only the title and no buttons.
            default:
                break;
        }
        return dialog;
    }

    /**
     * Does nothing when no service is bound. When shareUrl is missing it asks the service to redo
     * the data upload, and otherwise only to redo the images; when offline it shows the no-network
     * dialog instead.
     */
    private void retrySave() {
        if (hasNetwork()) {
            if (uploadService != null) {
                try {
                    if (isShareUrlMissing()) {
                        uploadService.retryUploadData();
                    } else {
                        uploadService.retryUploadImages();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showNoNetDialog();
        }
    }

    // type: 11 moments, 22 WeChat friend, 33 Sina Weibo
    private void shareSpot(int type) {
        // Returns without any message when the URL is missing; the network check follows and shows
        // a toast.
        if (isShareUrlMissing()) {
            return;
        }

        if (Utility.isNetworkConnected(getApplicationContext()) == false) {
			Utility.showToast(getApplicationContext(), R.string.toast_error_network);
            return;
		}

        // With a trip, the content is formatted with the spot count and trip name; without one the
        // unformatted resource text is used.
        String content = getString(R.string.save_spot_share_wx_content);
        if (trip != null) {
            content = String.format(content, spotCount, trip.getName());
            // Privacy setting 2 stops the share after the text is built and shows the privacy
            // notice instead.
            if (trip.privacySettings == 2) {
                showPrivacyDialog();
                return;
            }
        }

        String title = String
                .format(getString(R.string.save_spot_share_wx_title), spotText);

        // The default drawable stays as the thumbnail only for type 33.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.im_oblarel_share_default);

        // For types 11 and 22 the thumbnail is the preview bitmap when present, otherwise the
        // cover bitmap.
        if (type == 11 || type == 22) {
        	thumb=(sharePreviewBitmap != null) ? sharePreviewBitmap:coverBitmap;
        }

        // Adds the sns parameter first; for example "h?id=4" with type 22 becomes
        // "h?id=4&sns=friend", and btid and sns_share are appended to that result.
        String url = buildShareUrl(shareUrl, type);

		// The btid parameter is added only when the signed-in network id is not -1.
		long uid = UserCenter.getInstance(getApplicationContext()).getNetId();
		if (uid != -1) {
			url = UrlUtils.appendParam(url, "btid", "" + uid);
		}

		final SocialShare.Builder builder = new SocialShare.Builder()
				.setTitle(title).setText(content).setBitmap(thumb);

		// Each case adds its own sns_share code, picks its platform, and builds and shares at
		// once; any other type builds nothing.
		switch (type) {
		case 11: {
			String wxUrl = UrlUtils.appendParam(url, "sns_share", "201");
			builder.setLinkUrl(wxUrl)
					.setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE)
					.setShareListener(new OnShareListener() {
						@Override
						public void onShareToPlatform(SharePlatform platform) {
							Utility.showToast(getApplicationContext(),
									R.string.toast_share_success);
							if (trip != null) {
								// Share statistics are recorded only when a trip is present; the
								// analytics event is sent either way.
								ShareStatisitc.recordShare("1", "1002",
										String.valueOf(trip.getId()),
										"201");
							}
							TCAgent.onEvent(
									SpotSaveShareActivity.this,
									getString(R.string.tc_event_click_step3share),
									getString(R.string.tc_label_sharetomoments));
						}

						@Override
						public void onCancel() {
						}
					}).build().share(getApplicationContext());
			return;
		}

		case 22: {
			String wxfUrl = UrlUtils.appendParam(url, "sns_share", "202");
			builder.setLinkUrl(wxfUrl)
					.setDefaultPlatform(SharePlatform.WEIXIN_FRIEND)
					.setShareListener(new OnShareListener() {
						@Override
						public void onShareToPlatform(SharePlatform platform) {
							Utility.showToast(getApplicationContext(),
									R.string.toast_share_success);
							if (trip != null) {
								ShareStatisitc.recordShare("1", "1002",
										String.valueOf(trip.getId()),
										"202");
							}
							TCAgent.onEvent(
									SpotSaveShareActivity.this,
									getString(R.string.tc_event_click_step3share),
									getString(R.string.tc_label_sharetofriends));
						}

						@Override
						public void onCancel() {
						}
					}).build().share(getApplicationContext());
			return;
		}

		// The trip name is left empty here when no trip is present.
		case 33: {
			String sinaUrl = UrlUtils.appendParam(url, "sns_share", "101");
			// Weibo replaces the content text with its own format of spot count and trip name.
			builder.setText(
					String.format(
							getString(R.string.save_spot_share_sina_title),
							spotCount, trip != null ? trip.getName() : ""))
					.setLinkUrl(sinaUrl)
					.setDefaultPlatform(SharePlatform.SINA_WEIBO)
					.setShareListener(new OnShareListener() {
						@Override
						public void onShareToPlatform(SharePlatform platform) {
							Utility.showToast(getApplicationContext(),
									R.string.toast_share_success);
							if (trip != null) {
								ShareStatisitc.recordShare("1", "1002",
										String.valueOf(trip.getId()),
										"101");
							}
							TCAgent.onEvent(SpotSaveShareActivity.this,
									getString(R.string.tc_event_click_step3share),
									getString(R.string.tc_label_sharetoweibo));
						}

						@Override
						public void onCancel() {
						}
					}).build().share(getApplicationContext());
			return;
		}
		}
    }

    /**
     * Built fresh for each call rather than cached through showDialog, and closed only by its
     * single button.
     */
    private void showPrivacyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.save_spot_share_privacy))
                .setPositiveButton(getString(R.string.btn_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                }).create();
        Utility.showDialogWithOblaRelStyle(dialog);
    }


    /**
     * finish only schedules destruction, so the service reference is still valid for cancelUpload;
     * onDestroy then unbinds.
     */
    private void giveUpSave() {
        finish();
        if (uploadService != null) {
            try {
                uploadService.cancelUpload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasNetwork() {
        return Utility.isNetworkConnected(SpotSaveShareActivity.this);
    }

    /**
     * Adds the sns parameter with the right separator. "a" gives "a?sns=moments", "a?" gives
     * "a?sns=moments", "a?x=1" gives "a?x=1&sns=moments", and "a?x=1&" gives "a?x=1&sns=moments".
     * Any other type leaves "sns=" empty. baseUrl must not be null, so callers check
     * isShareUrlMissing first.
     */
    private String buildShareUrl(String baseUrl, int type) {
        // Works on a copy of baseUrl, and only the first "?" decides the separator.
        StringBuilder build = new StringBuilder(baseUrl);
        if (build.indexOf("?") == -1) {
            build.append("?");
        } else {
            if (build.indexOf("?") != build.length() - 1
                    && !build.toString().endsWith("&")) {
                build.append("&");
            }
        }
        build.append("sns=");
        if (type == 11) {
            build.append("moments");
        } else if (type == 22) {
            build.append("friend");
        } else if (type == 33) {
            build.append("weibo");
        }
        return build.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With a share URL present, it shows dialog 2 only when the counts differ, with the difference
     * truncated to int; equal counts show nothing. Without a URL it shows the save-failed dialog.
     * Example: total 12, uploaded 9 reports 3 failures.
     */
    private void updateUploadProgress() {
        if (!isShareUrlMissing()) {
            if (uploadedCount != totalCount) {
                showImageFailedDialog((int) (totalCount - uploadedCount));
            }
        } else {
            showSaveFailedDialog();
        }
    }


    /**
     * Used for type 0: it does nothing without the TripNew extra. Otherwise it applies the preview
     * items to a new SpotList, adds the current shareUrl, and hands both to WxShareUtil.
     */
    private void shareTripWithPlatform(SharePlatform platform) {
        if (getIntent().hasExtra(tripNewKey)) {
            TripNew tripNew = (TripNew) getIntent().getSerializableExtra(tripNewKey);
            SpotList spotList = new SpotList();
            SpotDisplaysDetailsActivity.applyPreviewItems(tripNew, spotList,
                    tripNew.toNetTrip(), previewItems);
            spotList.setShare_url(shareUrl);
            WxShareUtil.share(this, tripNew, spotList, platform);
        }
    }

    /**
     * For type 1 this shares to moments through shareSpot(11); for type 0 it shares the TripNew to
     * WEIXIN_TIMELINE. Other launch types do nothing.
     */
    @Override
    public void onPreviewShow() {
        switch (launchType) {
            case 1:
                shareSpot(11);
                break;
            case 0:
                shareTripWithPlatform(SharePlatform.WEIXIN_TIMELINE);
                break;
        }
    }

    /**
     * For type 1 this shares to a friend through shareSpot(22); for type 0 it uses WEIXIN_FRIEND.
     */
    @Override
    public void onPreviewHide() {
        switch (launchType) {
            case 1:
                shareSpot(22);
                break;
            case 0:
                shareTripWithPlatform(SharePlatform.WEIXIN_FRIEND);
                break;
        }
    }

    /**
     * For type 1 this shares to Weibo through shareSpot(33); for type 0 it uses SINA_WEIBO.
     */
    @Override
    public void onPreviewReset() {
        switch (launchType) {
            case 1:
                shareSpot(33);
                break;
            case 0:
                shareTripWithPlatform(SharePlatform.SINA_WEIBO);
                break;
        }
    }

    /**
     * Gives the fragment the launch type, 1 for spot list and 0 for TripNew.
     */
    @Override
    public int getEditState() {
        return launchType;
    }

	private void resetPreviewState() {
	}
}
