/*
 * Launch activity that shows an optional splash image, then opens the main screen and any target
 * screens named by push or deep-link extras. onCreate reads the extras and starts a background
 * thread that copies local data, uploads a hashed device id and starts MakePhotoService. It also
 * requests fresh splash settings with request code 4 and, 1500 ms later, runs checkStorageSpace,
 * which leads to loadSplashImage and then openNextScreen after the cached display time. Replies to
 * the notification, splash and comment-status requests share one HttpTaskEventListener, which
 * tells them apart by request code; all of these methods read the same intent-derived fields.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.CrashApplication;
import com.oblarel.CrashLogger;
import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateDetailActivity;
import com.oblarel.database.MarsDatabase;
import com.oblarel.database.TimeZoneDatabase;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.im.ChatUtils;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.EmptyListener;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetAccessToken;
import com.oblarel.net.bean.NetChannelMessage;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetMessage;
import com.oblarel.receiver.OblaRelPushMessageReceiver;
import com.oblarel.service.MakePhotoService;
import com.oblarel.sharepreferences.VideoGuidePreference;
import com.oblarel.utility.ChannelUtils;
import com.oblarel.utility.DeviceUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.StorageUtil;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity
 */
public class MainActivity extends BaseCompatActivity
{
    /**
     * Set once in onCreate before the background thread and the delayed storage check read it;
     * when false, checkStorageSpace shows a toast and finishes without opening any screen.
     */
    private boolean hasSdCard = false;

    // intent参数变量;
    private long notificationId;
    /**
     * Extras that default to 0 when absent; openNextScreen treats 0 as no target.
     */
    private long tripId;
    private long userId;
    private String htmlUrl;
    private NetChannelMessage.Destination destination;
    /**
     * These default to -1 when absent, so an order is only opened when a positive order_id
     * arrives.
     */
    private long orderId;
    private long productId;
    private int orderStatus;
    private int pushType;

    /**
     * When true, openNextScreen starts CityHunterHunterFragmentActivity again on top of the base
     * screen, whatever the current mode.
     */
    private boolean isHunter;
    /**
     * Created only in openNextScreen when a notification id is present; the request-code 0 reply
     * calls readNotification on it.
     */
    private NetUserManager netUserManager;
    /**
     * One listener serves every request in this class; the request code passed with each call
     * selects its branch in onReturnValues.
     */
    private HttpTaskEventListener httpTaskListener;

    /**
     * Alias of this activity, used from the anonymous and inner classes.
     */
    private Activity activity;
    /**
     * Read from the "application" preferences with a default of true, and persisted as false after
     * the first successful deletion.
     */
    private boolean amapFilePending;//清除amap文件夹标记
    private ImageView splashScreenView;
    /**
     * Stays true unless a VIEW intent's URI carries splashscreen=false; when false the storage
     * check and splash are skipped.
     */
    private boolean showSplashScreen;
    /**
     * Cached from an earlier splash reply; an empty value means no splash is shown.
     */
    private String splashScreenUrl;
    /**
     * Milliseconds the splash stays visible; 1500 when nothing is cached.
     */
    private int splashScreenTime;
    /**
     * Target opened when the splash is tapped; empty disables the tap.
     */
    private String splashScreenGotoUrl;
    private NetCityHunterManager netCityHunterManager;
    private NetChannelMessage.HunterReview hunterReview;
    /**
     * Photo URL from the latest splash reply; it is only written to preferences, so it is shown on
     * a later launch.
     */
    private String splashScreenPhoto;
    /**
     * Once set, openNextScreen returns immediately, so the main screen is not opened a second
     * time.
     */
    private boolean isWebViewOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Intent intent = getIntent();

        // Created before any request below is issued, because every request passes this listener.
        httpTaskListener = new HttpTaskEventListener();
        showSplashScreen = true;
        if (intent != null){
            notificationId = intent.getLongExtra("notificaionId", 0);
            tripId = intent.getLongExtra("tripId", 0);
            userId = intent.getLongExtra("userId", 0);
            htmlUrl = intent.getStringExtra("html_url");
            destination = (NetChannelMessage.Destination) intent.getSerializableExtra("destination");
            orderId = intent.getLongExtra("order_id", -1);
            productId = intent.getLongExtra("product_id", -1);
            orderStatus = intent.getIntExtra("order_status",-1);
            pushType = intent.getIntExtra("push_type", -1);
            hunterReview = (NetChannelMessage.HunterReview) intent.getSerializableExtra("review");
            isHunter = intent.getBooleanExtra("hunter",false);
            // Only a VIEW intent with a data URI can turn the splash off; a missing parameter
            // reads as true.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    showSplashScreen = uri.getBooleanQueryParameter("splashscreen", true);
                }
            }
        }
        // Called with the application context for its side effect; the returned instance is not
        // kept.
        LocationCenter.getInstance(getApplicationContext());
        final NetUtilityManager netUtilityManager = new NetUtilityManager(this);

        // The "application" preferences file also stores the splash settings written by the
        // request-code 4 reply and the amap flag.
        SharedPreferences preferences = getSharedPreferences("application", Context.MODE_PRIVATE);
        netCityHunterManager = new NetCityHunterManager(this);
        amapFilePending=preferences.getBoolean("amap_file",true);

        activity=MainActivity.this;
        splashScreenView = (ImageView)this.findViewById(R.id.splashScreen);
        // Taps are ignored while the go-to URL is empty; otherwise the splash always finishes
        // after opening the target.
        splashScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!TextUtils.isEmpty(splashScreenGotoUrl)) {
                    // App-scheme links go through Utility.openUrl; any other URL opens the main
                    // screen first and a WebViewActivity on top of it.
                    if (splashScreenGotoUrl.startsWith("oblarel://")) {
                        Utility.openUrl(splashScreenGotoUrl, activity);
                    } else {
                        // Runs before the flag is set so the main screen sits under the web view;
                        // later calls then do nothing.
                        openNextScreen();
                        isWebViewOpened = true;
                        final Intent webIntent = new Intent();
                        webIntent.setClass(activity, WebViewActivity.class);
                        webIntent.putExtra("isLoadJS", true);
                        webIntent.putExtra("isFromSplash", true);
                        webIntent.putExtra("url", splashScreenGotoUrl);
                        startActivity(webIntent);
                    }
                    finish();
                }
            }
        });
        // These keys must match the ones written in the request-code 4 branch of the listener, or
        // the cached splash is never found.
        splashScreenUrl = preferences.getString("splash_screen_url", "");
        splashScreenTime = preferences.getInt("splash_screen_time", 1500);
        splashScreenGotoUrl = preferences.getString("splash_screent_goto_url", "");

        hasSdCard = PathUtility.isExternalStorageMounted();

        // Blocking file copies and uploads run off the UI thread; nothing waits for this thread,
        // so the next screen can open before it ends.
        new Thread(){
            @Override
            public void run() {
                //预先拷贝数据存至SD卡中
                StorageUtil.copyCityDataToSdcard(MainActivity.this);

                //上传deviceId
                uploadDeviceInfo();

                User user = UserCenter.getInstance(activity).getUser();
                if (user != null) {
                    if (CrashLogger.isCrashReportingEnabled()) {
                        Crashlytics.setUserName(user.userName);
                    }
                    // The user's netId is turned into a string to initialise the chat client.
                    ChatUtils.initClient(user.netId + "");
                }

                prepareLocalData();
            }
        }.start();

        // 延迟1.5s后检查存储空间并进入欢迎界面;
        if (showSplashScreen) {
            // The Handler binds to the main looper, so checkStorageSpace runs on the UI thread
            // after a fixed 1500 ms, separate from splashScreenTime; with the default time the
            // next screen appears after about 1500 + 1500 = 3000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    checkStorageSpace();
                }
            }, 1500);//1.5s后执行

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Height comes first, e.g. a 1080x1920 portrait screen sends "1920x1080"; request code
            // 4 routes the reply to the splash branch.
            String imgSize = dm.heightPixels + "x" + dm.widthPixels;
            netUtilityManager.getSplashScreen(imgSize, 4, httpTaskListener);
        } else {
            // Without a splash the storage check is skipped and the activity closes at once.
            openNextScreen();
            finish();
        }
    }

    // 上传DeviceID到服务器
    private void uploadDeviceInfo(){
        // Runs on the background thread. It returns silently when no device id is available and
        // otherwise sends only its MD5 hash with the channel; the reply goes to an EmptyListener,
        // not to httpTaskListener.
        String channel = ChannelUtils.getChannel(this);
        String rawDeviceId = DeviceUtils.getDeviceId(this);

        if (rawDeviceId == null || rawDeviceId.isEmpty()) {
            return;
        }
        NetUtilityManager mBeanManager = new NetUtilityManager(this);
        //deviceId md5
        Logger.e("cookie:" + rawDeviceId);
        mBeanManager.addDeviceId(Utility.md5(rawDeviceId), channel, 0, new EmptyListener());
    }

    /**
     * 根据状态打开activity
     */
    private void openNextScreen() {
        if (isWebViewOpened) {
            return;
        }
        VideoGuidePreference preference = VideoGuidePreference.getInstance(getApplicationContext());
        // On the first launch only the video guide starts; the main screen and push targets are
        // not opened on that pass. The played flag is saved right after starting, so the guide
        // appears once.
        if (!preference.isPlayed()) { //video guide has not been played
            startActivity(new Intent(this, VideoGuideActivity.class));
            preference.setPlayStatus(true);
        } else {
            Intent intent=new Intent();
            // Mode 1 opens OblaRelActivity; any other value opens
            // CityHunterHunterFragmentActivity.
            if(PrefUtils.getCurrentMode(activity) == 1){
                intent.setClass(this, OblaRelActivity.class);
            }else{
                intent.setClass(this, CityHunterHunterFragmentActivity.class);
            }

            // The base screen starts first, so each target started below stacks on top of it in
            // this order.
            startActivity(intent);

            if (notificationId != 0) {
                netUserManager = new NetUserManager(getBaseContext());
                // Request code 0: the listener later opens the notification's own intent and marks
                // it read.
                netUserManager.getNotification(notificationId, httpTaskListener, 0);
            }
            if (tripId != 0) {
                Intent tripIntent = new Intent();
                tripIntent.setClass(activity, BrowseTripActivity.class);
                tripIntent.putExtra("tripId", tripId);
                startActivity(tripIntent);
                TCAgent.onEvent(this, getString(R.string.talking_data_push_message), getString(R.string.talking_data_push_message_browse_trip));
            }
            if (userId != 0) {
                UserInfoActivity.startForUser(activity, userId);
                TCAgent.onEvent(this, getString(R.string.talking_data_push_message), getString(R.string.talking_data_push_message_userinfo));
            }
            if (htmlUrl != null && !htmlUrl.isEmpty()) {
                Intent webIntent = new Intent();
                webIntent.setClass(activity, WebViewActivity.class);
                webIntent.putExtra("url", htmlUrl);
                webIntent.putExtra("isLoadJS", true);
                startActivity(webIntent);
                TCAgent.onEvent(this, getString(R.string.talking_data_push_message), getString(R.string.talking_data_push_message_webview));
            }
            if (destination != null) {
                // Type "5" opens the POI detail with id and type as strings; any other type opens
                // SpotActivity with the raw values.
                if (destination.type.equals("5")) {
                    Intent poiIntent = new Intent();
                    poiIntent.setClass(activity, DestinationPoiDetailActivity.class);
                    poiIntent.putExtra("id", destination.id + "");
                    poiIntent.putExtra("type", destination.type + "");
                    startActivity(poiIntent);
                } else {
                    Intent spotIntent = new Intent();
                    spotIntent.setClass(activity, SpotActivity.class);
                    spotIntent.putExtra("id", destination.id);
                    spotIntent.putExtra("type", destination.type);
                    startActivity(spotIntent);
                }
                TCAgent.onEvent(this, getString(R.string.talking_data_push_message), getString(R.string.talking_data_push_message_destination));
            }
            if (hunterReview != null) {
                // Request code 6: the reply decides whether the evaluation detail or the
                // evaluation form opens.
                netCityHunterManager.getCommentStatus(hunterReview.orderId, httpTaskListener, 6);
            }
            if (isHunter) {
                Intent hunterIntent = new Intent();
                hunterIntent.setClass(activity, CityHunterHunterFragmentActivity.class);
                startActivity(hunterIntent);
            }
            // pushType 1 opens the booking detail only for status 3 or 12 and ignores other
            // statuses. pushType 0 opens the client evaluation for status 30, or else the
            // order-detail web page with the id in its path; for example, order 42 gives
            // ".../order_detail/42/".
            if (orderId > 0) {
                if (pushType == 1) {
                    if (orderStatus == 3 || orderStatus == 12) {
                        Intent bookingIntent = new Intent(activity, BookingDetailActivity.class);
                        bookingIntent.putExtra("order_id", orderId);
                        startActivity(bookingIntent);
                    }
                } else if (pushType == 0) {
                    if (orderStatus == 30) {
                        CityHunterEvaluateContentActivity.startEvaluate(this, orderId, "client", 0);
                    } else {
                        Intent orderIntent = new Intent();
                        orderIntent.setClass(activity, WebViewActivity.class);
                        orderIntent.putExtra("url", String.format("http://web.travelapp.example/order_detail/%s/", orderId));
                        orderIntent.putExtra("isLoadJS", true);
                        startActivity(orderIntent);
                    }
                }
            }
        }
    }

    /**
     * Runs on the background thread. Each database is copied only when its file is missing and
     * getTotalSpace reports under 1,000,000; a failed copy deletes the partial file so the next
     * launch tries again.
     */
    private void prepareLocalData() {
        // 数据库文件不存在时重新拷贝
        File file=new File(MarsDatabase.path);
        Logger.d("debug","file.getTotalSpace = " + file.getTotalSpace());
        if(!file.exists()){
            if(file.getTotalSpace()<1000000){
                file.delete();
                Logger.d("debug", "file is error");
                try {
                    MarsDatabase.copyBigDataBase(activity);
                    Logger.e("write end");
                } catch (Exception e) {
                    Logger.e("write failed");
                    file.delete();
                    e.printStackTrace();
                }
            }
        }

        file=new File(TimeZoneDatabase.databasePath);
        Logger.d("debug","file.getTotalSpace = " + file.getTotalSpace());
        if (!file.exists()) {
            if (file.getTotalSpace() < 1 * 1000 * 1000) {
                file.delete();
                Logger.d("debug", "file is error");
                try {
                    TimeZoneDatabase.copyBigDataBase(activity);
                    Logger.e("write end");
                } catch (Exception e) {
                    Logger.e("write failed");
                    file.delete();
                    e.printStackTrace();
                }
            }
        }

        // 清除amap文件夹
        File file1 = PathUtility.getAmapDir();
        // If there is no SD card or no amap folder, the flag stays true and the cleanup is retried
        // on the next launch.
        if (amapFilePending && hasSdCard && file1.exists()) {
            PathUtility.deleteRecursively(file1);
            SharedPreferences preferences = getSharedPreferences("application", Context.MODE_PRIVATE);
            // commit writes synchronously, which is acceptable here because this runs off the UI
            // thread.
            preferences.edit().putBoolean("amap_file", false).commit();
            amapFilePending=false;
        }

        Intent intent1 = new Intent();
        // 启动MakePhotoService
        intent1.setClass(getApplicationContext(), MakePhotoService.class);
        // MakePhotoService is started on every launch once the local data step ends.
        startService(intent1);
    }

    /**
     * Runs 1500 ms after onCreate. Less than 10485760 bytes (10 × 1024 × 1024) free shows a dialog
     * whose confirm button finishes the activity, so neither the splash nor the next screen opens
     * in that launch.
     */
    private void checkStorageSpace() {
        if (hasSdCard) {
            String dir = Environment.getExternalStorageDirectory().getPath();
            long availbe = Utility.getAvailableSpace(dir);
            Logger.d("debug", "MIN = 10485760");
            //判断SD卡上是否有足够的空间
            if (availbe < 10485760L) {
                Logger.d("debug", "availbe is true");
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).setMessage(getString(R.string.tv_spare_space_is_insufficient))
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                finish();
                            }
                        }).create();
                // Skips the dialog when the activity is already closing, so no window is attached
                // to a finishing activity.
                if (!isFinishing()) {
                    Utility.showDialogWithOblaRelStyle(dialog);
                }
            } else {
                loadSplashImage();
            }
        } else {
            Utility.showToast(getApplicationContext(), R.string.toast_no_sdcard);
            finish();
        }
    }

    /**
     * With a cached URL, the image loads asynchronously while the next screen is scheduled after
     * splashScreenTime, whether or not the image arrives. A stored time of 0 moves on almost at
     * once.
     */
    public void loadSplashImage() {
        Logger.d("debug", "splashScreenUrl = " + splashScreenUrl);
        if (splashScreenUrl.isEmpty()) {
            openNextScreen();
            finish();
        } else {
            showSplashOrContinue();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // A splash tap may already have finished the activity; this stops a second
                    // navigation.
                    if (isFinishing()) {
                        return;
                    }
                    openNextScreen();
                    finish();
                }
            }, splashScreenTime);
        }
    }

    /**
     * Fetches the cached splash URL and fades it in on success; a failure leaves the view hidden
     * until the timer moves on.
     */
    private void showSplashOrContinue(){
        ImageResponseListener listener = new ImageResponseListener() {
            @Override
            public void onSuccess(final Bitmap bmp) {
                // The success callback is marshalled onto the UI thread before the view is
                // touched.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashScreenView != null) {
                            splashScreenView.setVisibility(View.VISIBLE);

                            Animation animFadeIn = AnimationUtils.loadAnimation(activity,
                                    R.anim.splash_screen_fade_in);
                            splashScreenView.startAnimation(animFadeIn);
                            splashScreenView.setImageBitmap(bmp);

                            // Counts only splashes that were actually displayed.
                            TCAgent.onEvent(MainActivity.this, getString(R.string.talking_data_splash_screen_count));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        };
        FrescoManager.loadImage(splashScreenUrl).fetchBitmap(this, listener);
    }

    /**
     * Back is ignored, so the splash can only be left by the timer or by a tap.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Request codes handled: 0 notification detail, 2 access token, 4 splash settings, 6 comment
     * status; any other code, such as the code 3 read-receipt reply, falls through without action.
     */
    private class HttpTaskEventListener implements HttpTask.EventListener
    {
        @Override
        public void onStart(int requestCode)
        {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int code)
        {
            Logger.d("debug","MainActivity values = " + values);
            // The notification reply is handled even when the activity is finishing, which is
            // usual by then, so the application context builds the intent; a non-200 code opens
            // ToastNetworkErrorActivity.
            if (requestCode == 0){
                if (code == 200) {
                    NetMessage message = BeanFactory.parseMessage(values);
                    // The open-count event is sent only when a trip or HTML target came with the
                    // push; an empty title is logged as "noTitle".
                    if (tripId != 0 || (htmlUrl != null && !htmlUrl.isEmpty())) {
                        String title = message.title;
                        if (title == null || title.isEmpty())
                        {
                            title = "noTitle";
                        }
                        TCAgent.onEvent(CrashApplication.getInstance(),
                                CrashApplication.getInstance().getString(R.string.talking_data_operations_notification_open_count), title);
                    }

                    Intent intent = message.getIntent(CrashApplication.getInstance());
                    Logger.e("intent = " + intent);
                    if (intent != null)
                    {
                        MainActivity.this.startActivity(intent);
                        // Relies on netUserManager, which openNextScreen creates just before
                        // issuing request code 0.
                        netUserManager.readNotification(message.id, httpTaskListener, 3);
                    }
                } else {//跳转到alert界面，提示用户网络异常
                    Intent intent1 = new Intent();
                    intent1.setClass(MainActivity.this, ToastNetworkErrorActivity.class);
                    MainActivity.this.startActivity(intent1);
                }
            } else {
                // Apart from the notification reply, replies are dropped once the activity is
                // finishing.
                if (!MainActivity.this.isFinishing()) {
                    if (requestCode == 2 && code == 200) {
                        Logger.d("channel", "code_get_token values = " + values);
                        NetAccessToken token = BeanFactory.parseAccessTokenData(values);
                        OblaRelPushMessageReceiver.saveAccessToken(token, getApplicationContext());
                    }
                    if (requestCode == 4) {
                        if (code == 200) {
                            try {
                                // optString gives "" and optInt gives 0 for missing keys, and
                                // those values are still stored. The time and go-to fields are
                                // also changed in memory, so a reply that arrives before the 1500
                                // ms check alters the current wait and tap target, while the image
                                // still comes from the URL read in onCreate.
                                JSONObject obj = new JSONObject(values);
                                splashScreenPhoto = obj.optString("photo");
                                splashScreenTime = obj.optInt("time");
                                splashScreenGotoUrl = obj.optString("url");
                                SharedPreferences sharedPref = getSharedPreferences("application", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sharedPref.edit();
                                ed.putString("splash_screen_url", splashScreenPhoto);
                                ed.putInt("splash_screen_time", splashScreenTime);
                                ed.putString("splash_screent_goto_url", splashScreenGotoUrl);
                                ed.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (splashScreenPhoto != null && !splashScreenPhoto.isEmpty()) {
                                //加载图片，但不显示
                                FrescoManager.loadImage(splashScreenPhoto);
                            }
                        }
                    } else if (requestCode == 6 && code == 200) {
                        // Both sides commented opens the read-only detail (false); neither side
                        // opens the evaluation form; exactly one side opens the detail with true.
                        // The role is "client" only when the type equals "client", otherwise
                        // "hunter".
                        NetCityHunterBase<EvaluateDetail> bean = parseEvaluateDetail(values);
                        if (bean != null) {
                            String type = bean.data.getType();
                            if (bean != null) {
                                if (bean.data.isClientCommented() && bean.data.isHunterCommented()) {
                                    CityHunterEvaluateDetailActivity.startDetail(MainActivity.this, hunterReview.orderId, type.equals("client") ? "client" : "hunter", false);
                                } else if (!bean.data.isClientCommented() && !bean.data.isHunterCommented()) {
                                    CityHunterEvaluateContentActivity.launchEvaluate(MainActivity.this, hunterReview.orderId, type.equals("client") ? "client" : "hunter");
                                } else {
                                    CityHunterEvaluateDetailActivity.startDetail(MainActivity.this, hunterReview.orderId, type.equals("client") ? "client" : "hunter", true);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int code)
        {
        }

        private NetCityHunterBase<EvaluateDetail> parseEvaluateDetail(String values) {
            // The anonymous TypeReference keeps the generic argument, so the nested data is parsed
            // as EvaluateDetail instead of a plain map.
            NetCityHunterBase<EvaluateDetail> msgItemBeans = JSON.parseObject(values, new TypeReference<NetCityHunterBase<EvaluateDetail>>() {
            });
            return msgItemBeans;
        }
    }
}
