/*
 * Runs the app's main tab screen, which embeds four child activities in a TabHost, switches
 * between them through a custom tab bar and drives an animated publish menu. On creation it starts
 * the location service, moves old offline spot files and checks for unfinished spot uploads. It
 * also registers push and login receivers and sends several network requests: splash, version
 * check, push token and settings, and hunter agreement. All but the agreement request report to
 * one shared httpListener, which turns each response into a Message carrying the request code in
 * arg1 and a result flag in arg2; messageHandler then acts on it on the main thread. While resumed
 * with a logged-in user, a timer polls unread counts every 30 seconds, and refreshUserState may
 * rebuild a trip's content through ResumableTripService. Splash images are cached under a hash of
 * their URL and are shown only inside their date range and at most once a day.
 */
package com.oblarel.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.bean.TripParamsSerializable;
import com.oblarel.bean.UploadSpotParams;
import com.oblarel.bean.User;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.AsyncTask;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.HomeSplashBean;
import com.oblarel.net.bean.NetAccessToken;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetPoint;
import com.oblarel.net.bean.NetPushNotificationSetting;
import com.oblarel.net.bean.NetResumableTrip;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUnreadStatusAndMessage;
import com.oblarel.net.bean.NetVersion;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.receiver.OblaRelPushMessageReceiver;
import com.oblarel.service.LocationService;
import com.oblarel.service.ResumableTripService;
import com.oblarel.service.UpdateService;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.sharepreferences.UserInfoSharePreference;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PackageUtils;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.utility.ViewUtils;
import com.oblarel.view.base.AMapBaseActivity;
import com.oblarel.view.customview.HomeSplashDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.oblarel.view.home.CityHunterNewHomeActivity;
import com.oblarel.view.wish.WishActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Extends ActivityGroup so that TabHost.setup can use getLocalActivityManager to run each tab's
 * activity inside this one, and isAMapTabCreate can inspect the activity currently shown.
 */
public class OblaRelActivity extends ActivityGroup {

    /**
     * Set true in onCreate and false in onDestroy; messageHandler shows the update dialog only
     * while this is true.
     */
    public static boolean active;

    private CrashApplication crashApp;

    /**
     * Request codes handed to the network managers and echoed back to httpListener and
     * messageHandler, which branch on them. The other codes in use (9, 10, 12, 13, 14, 15, 2000
     * and 5000) are written as literals at their call sites.
     */
    private final int versionRequestCode = 2;
    private final int unreadRequestCode = 3;
    private final int resumableRequestCode = 5;
    private final int snsLoginRequestCode = 6;
    private final int snsRegisterRequestCode = 7;
    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeOneAlt = 1;
    private final int codeZeroAlt = 0;
    private final int codeTwo = 2;

    private TabHost tabHost;

    private LinearLayout tabBar;

    private RelativeLayout recommendLayout;
    private RelativeLayout discoveryLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout editLayout;
    private RelativeLayout meLayout;

    private TextView recommendText;
    private TextView discoveryText;
    private TextView messageText;
    private TextView meText;

    private ImageView recommendIcon;
    private ImageView discoveryIcon;
    private ImageView messageIcon;
    private ImageView meIcon;

    /**
     * Tab tag asked for through the "currentTab" extra in onCreate or onNewIntent; initTabs falls
     * back to "recommend" when it is empty.
     */
    private String currentTab;
    /**
     * Tag last applied by setCurrentTab, which skips a call whose tag equals this value; starting
     * empty means the first call with a real tag always switches.
     */
    private String currentTabName = "";
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Always this activity; used as the Context inside listeners and inner classes where a bare
     * "this" would mean the anonymous object.
     */
    private ActivityGroup hostGroup;

    private ImageButton tripButton;
    private ImageButton oblaRelButton;
    private ImageButton publishButton;
    private LinearLayout containerLayout;

    /**
     * Flipped by the edit button's click listener and cleared by collapseMenu, which runs on tab
     * clicks, back presses and taps on the menu backdrop.
     */
    private boolean menuExpanded; // flag indicating whether menu icon is rotated
    /**
     * Set by toggleMenu and cleared by an animateView end callback; while set, edit button clicks
     * are ignored so a second toggle cannot start mid-animation.
     */
    private boolean animating; // flag indicating animation status

    /**
     * Milliseconds at which the user last postponed a non-forced update, read from the
     * "isShowUpdateAd" preference; the update dialog is skipped on the same calendar day.
     */
    private long updateAdTime;

    private NetUtilityManager utilityManager;
    private NetUserManager userManager;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Badge total worked out by messageHandler from the unread response: new messages plus one
     * when any friend notification is pending.
     */
    private int unreadMessageCount;

    private TextView unreadCountText;

    private ImageView newStatusIcon;

    /**
     * Registered with the local broadcast manager for the "baidu_push_login" action; it binds the
     * device to the push channel or retries registration.
     */
    private PushUpdateReciver pushUpdateReceiver;

    /**
     * True after onCreate and cleared by the first resumeTripIfNeeded call that finds a current
     * trip, so the track check runs at most once per activity instance.
     */
    private boolean needResumeCheck;
    private Trip currentTrip;

    private CurrentTripCenter currentTripCenter;
    /**
     * Server trip content stored by resumableTripContentToDb and read by getTrackAt while that
     * method runs.
     */
    private NetWayPoints wayPoints;

    /**
     * Local user id, or -1 with nobody logged in; the me, message and discovery tabs send a guest
     * to LoginActivity instead of switching.
     */
    private int userId;

    /**
     * Created afresh in each onResume, because a cancelled Timer cannot be reused, and cancelled
     * in onPause.
     */
    private Timer unreadTimer;// 新消息

    /**
     * True while resumableEndReceiver is registered; onDestroy and the receiver itself unregister
     * it only when this is set.
     */
    private boolean resumeInProgress;
    /**
     * Starts as the current trip's id and is replaced by the newly saved local row id in
     * resumableTripContentToDb; resumableEndReceiver matches it against the "trip_id" extra.
     */
    private long resumableTripId;
    private String resumableTripName;

    private ProgressDialog progressDialog;
    private Dialog nameDialog;
    private SsoHandler ssoHandler;

    private UserCenter userCenter;

    /**
     * Splash data loaded from preferences in initData and replaced when the server returns a
     * splash with a photo.
     */
    private HomeSplashBean splashBean;

    /**
     * Photo URL of the most recent splash download; onReturnBytes hashes it to name the cache
     * file, so it must be set before downloadBytes is called.
     */
    private String splashUrl;
    /**
     * Holds the RxBus subscription made in onCreate, which onDestroy releases.
     */
    CompositeSubscription subscriptions;
    RxBus rxBus;

    /**
     * Keys in the "application" preferences file, where the splash bean, its last show time and
     * the last shown photo URL are stored.
     */
    private static final String HOME_SPLASH_JSONBEAN_KEY = "key_last_splash_jsonbean";
    private static final String LAST_SPLASH_SHOW_TIME_KEY = "key_last_splash_show_time";
    private static final String LAST_SPLASH_URL_KEY = "key_last_splash_url";
    /**
     * 86,400 seconds times 1000 gives 86,400,000 ms, the minimum gap between two splash showings.
     */
    private static final long ONE_DAY_TIME = 86400 * 1000;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        rxBus = RxBus.getInstance();
        active = true;
        crashApp = (CrashApplication) getApplication();
        utilityManager = new NetUtilityManager(this);
        // The layout must be set before initTabs and initListeners look up the tab bar and menu
        // views.
        setContentView(R.layout.main);
        Intent intent = getIntent();
        // A launcher may ask for a particular tab; the value is applied at the end of initTabs.
        if (intent != null){
            currentTab = intent.getStringExtra("currentTab");
        }
        hostGroup = this;

        // Order matters: initData needs utilityManager from above, initTabs creates userCenter and
        // userManager that the rest of onCreate uses, and initListeners needs the views initTabs
        // finds.
        initData();
        initTabs();
        initListeners();
        requestVersionCheck();
        // Lets the first refreshUserState, run from onResume, look for a trip to resume.
        needResumeCheck = true;

        // 启动location service
        Intent serviceIntent = new Intent();
        // The location service is started on every creation, whether or not a user is logged in.
        serviceIntent.setClass(hostGroup, LocationService.class);
        startService(serviceIntent);

        //=== 当前用户离线轨迹检测及详情
        if (userCenter.getUser() != null) {
            //1、原有的离线轨迹图片文件目录spot，迁移到以用户命名的目录下
            File cacheDirOld = new File(LocalCache.baseDir, "spot");
            // Only plain files move from the shared "spot" folder into
            // "<userBaseDir><netId>/spot/"; subfolders stay behind. The result of renameTo is not
            // checked.
            if (cacheDirOld.exists()) {
                for (File file : cacheDirOld.listFiles()) {
                    if (file.isFile()) {
                        File destFile = new File(LocalCache.userBaseDir + userCenter.getUser().netId + "/spot/", file.getName());
                        file.renameTo(destFile);
                    }
                }
            }
            //2、检查是否有离线轨迹未保存完毕，有的话弹框提醒
            checkOfflineSpots();
        }

        // 上传服务未运行时，清理临时照片目录
        if(!Utility.isServiceRunning(UploadSpotService.class.getName(),getApplicationContext())) {
            // The temporary track photo folders are removed only while UploadSpotService is not
            // running, and the deletion runs on its own thread so that file I/O stays off the main
            // thread.
            new Thread(){
                @Override
                public void run() {
                    FileUtil.deleteFile(PathUtility.getDefaultTrackPhotoDir());
                    FileUtil.deleteFile(PathUtility.getTrackPhotoDirThree());
                }
            }.start();
        }

        //临时数据清除
        SpotOfflineCachePreference offlinePref = SpotOfflineCachePreference.getInstance(getApplicationContext());
        // Resets the share URL and the image progress counters kept for spot uploads on every
        // launch.
        offlinePref.setSpotShareUrl("");
        offlinePref.setSpotImageSuccessTotal(0);
        offlinePref.setSpotImageTotal(0);

        //未读消息通知
        subscriptions = new CompositeSubscription();
        // Only MessageUnreadCount events update the badge through setUnReadMessageCount; any other
        // object sent on the bus is ignored here.
        subscriptions.add(RxBus.getInstance().toObservable().subscribe((Action1<Object>) object -> {
            if (object instanceof MessageFragment.MessageUnreadCount){
                setUnReadMessageCount(((MessageFragment.MessageUnreadCount) object).count);
            }

        }));

        // 百度push
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered for the push login action before registerPush runs, so the
        // activity is listening when push registration reports back.
        pushUpdateReceiver = new PushUpdateReciver();

        IntentFilter fil = new IntentFilter();
        fil.addAction("baidu_push_login");
        localBroadcastManager.registerReceiver(pushUpdateReceiver, fil);
        registerPush();

        // Push settings belong to a user, so a guest's stored push_service and im_service flags
        // keep their current values.
        if (UserCenter.getInstance(this).hasUserId()) {
            requestPushSettings();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver");
        // loginReceiver is registered with the global context, so it must be unregistered in
        // onDestroy.
        registerReceiver(loginReceiver, intentFilter);

        UserCenter center = UserCenter.getInstance(hostGroup);
        // userManager was created in initTabs. The agreement status is requested under code 5000
        // with its own listener, and any value above 0 records the agreement in
        // UserInfoSharePreference.
        long user_netid = center.getNetId();
        userManager.getHunterAgreement(user_netid, 5000, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onReturnValues(String values, int requestCode, int status) {
                if (BeanFactory.parseAgreeStatus(values) > 0) {
                    UserInfoSharePreference.getInstance();
                    UserInfoSharePreference.setAgreeProtocol();
                }
            }

            @Override
            public void onReturnBytes(byte[] values, int requestCode, int status) {
            }
        });
    }

    /**
     * Starts push work directly when a stored token is present and not expired; otherwise it
     * requests a new token under code 13, and httpListener saves that token and starts push.
     */
    private void registerPush() {
        // 如果没有accesstoken或过期
        NetAccessToken accessToken = OblaRelPushMessageReceiver.loadAccessToken(this);
        boolean pushEnabled = getSharedPreferences("application", MODE_PRIVATE)
                .getBoolean("push_service", true);
        long timeOut = System.currentTimeMillis();
        Logger.debug("channel", "timeOut = " + timeOut + "; expiresIn = " + accessToken.expiresIn);
        NetUtilityManager manager = new NetUtilityManager(this);
        // expiresIn is compared directly with the current time in milliseconds, so it is used as
        // an absolute expiry moment; an empty token or a passed moment both trigger a new request.
        if (accessToken.accessToken.isEmpty() || timeOut > accessToken.expiresIn) {
            manager.getBaiduAccessToken(13, httpListener);
        } else {
            // push_service defaults to true, so push starts until a settings response or a logout
            // changes the flag.
            if (pushEnabled) {
                if (!TextUtils.isEmpty(accessToken.accessToken)) {
                    PushManager.startWork(getApplicationContext(),
                            1,
                            accessToken.accessToken);
                }
            }
        }
    }
    /**
     * Sends the splash request (code 12) and, without waiting for it, loads the bean saved by the
     * last successful fetch, so a splash can be shown before the network answers.
     */
    private void initData() {
        utilityManager.getChSplashScreen(12, httpListener);
        splashBean = loadSavedSplash();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling runs only for a logged-in user. The first run comes 30 seconds after resume and
        // then every 30 seconds. Each run requests the unread count and sends a global
        // "action_unread_count" broadcast from the timer's thread.
        if (UserCenter.getInstance(hostGroup).getUserId() != -1) {
            unreadTimer = new Timer();
            unreadTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    loadUnreadCount();
                    Intent mIntent = new Intent();
                    mIntent.setAction("action_unread_count");
                    OblaRelActivity.this.sendBroadcast(mIntent);
                }
            }, 30000L, 30000L);
        }
        // Runs on every resume, so logins and logouts made in other screens are picked up here.
        refreshUserState();

        //通知fragment onResume
        if (rxBus.hasObservers()){
            rxBus.send(new MessageFragment.OnResumeEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the activity is paused; onResume makes a new timer.
        if(unreadTimer != null)
            unreadTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Clearing active stops messageHandler from showing the update dialog after destruction.
        super.onDestroy();
        active = false;
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        // unregisterReceiver throws for a receiver that is not registered, so resumableEndReceiver
        // is removed only while resumeInProgress shows it is still registered.
        if (resumeInProgress) {
            unregisterReceiver(resumableEndReceiver);
            resumeInProgress = false;
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(pushUpdateReceiver);
        }

        if (loginReceiver != null){
            unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent; the tab switches only when the
        // new intent names one.
        setIntent(intent);
        String tab = intent.getStringExtra("currentTab");
        if (!TextUtils.isEmpty(tab)) {
            currentTab = tab;
            setCurrentTab(currentTab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("debug", "oblarelActivity requestCode = " + requestCode );
        // Only RESULT_OK results are handled. Request code 1 comes from the publish button's login
        // launch: after a successful login it opens the city hunter join page, and every OK result
        // is also passed to the SSO handler when one exists.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && userCenter.hasUserId()) {
            	jumpToWebView("http://web.app.example/m/club/join_city_hunter/");
            }
            // 登录回调
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }

        }
    }

    /**
     * 初始化tabhost
     */
    private void initTabs() {
        // TabHost.setup with the local activity manager is required for tabs whose content is an
        // Intent; each tab's activity is then created when its tab is first shown.
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup(this.getLocalActivityManager());
        // userCenter and userManager are created here rather than in onCreate, which uses both
        // after initTabs returns.
        userCenter = UserCenter.getInstance(getApplicationContext());
        userManager = new NetUserManager(this);

        // Home
        Intent headlineIntent = new Intent(this, CityHunterNewHomeActivity.class);
        // The tags "recommend", "me", "message" and "discovery" are the keys that setCurrentTab,
        // refreshUserState and showSplashIfReady compare against.
        tabHost.addTab(tabHost.newTabSpec("recommend")
                .setContent(headlineIntent).setIndicator("recommend"));

        // Me
        userCenter.getUser();
        Intent meIntent = UserInfoActivity.buildSelfIntent(this);
        tabHost.addTab(tabHost.newTabSpec("me").setContent(meIntent)
                .setIndicator("me"));

        // Message
        Intent mineIntent = new Intent(this, MessageFragmentActivity.class);

        tabHost.addTab(tabHost.newTabSpec("message").setContent(mineIntent)
                .setIndicator("message"));

        //Discover
        Intent dIntent = new Intent(this, WishActivity.class);
        tabHost.addTab(tabHost.newTabSpec("discovery")
                .setContent(dIntent).setIndicator("discovery"));

        tripButton = (ImageButton) findViewById(R.id.btn_trip);

        recommendLayout = (RelativeLayout) findViewById(R.id.rlRecommend);
        discoveryLayout = (RelativeLayout) findViewById(R.id.rlDiscovery);
        messageLayout = (RelativeLayout) findViewById(R.id.rlMessage);
        meLayout = (RelativeLayout) findViewById(R.id.rlMe);

        recommendText = (TextView) findViewById(R.id.tvRecommend);
        discoveryText = (TextView) findViewById(R.id.tvDiscovery);
        messageText = (TextView) findViewById(R.id.tvMessage);
        meText = (TextView) findViewById(R.id.tvMe);

        recommendIcon = (ImageView) findViewById(R.id.ivRecommend);
        discoveryIcon = (ImageView) findViewById(R.id.ivDiscovery);
        messageIcon = (ImageView) findViewById(R.id.ivMessage);
        meIcon = (ImageView) findViewById(R.id.ivMe);

        tabBar = (LinearLayout)this.findViewById(R.id.llTabbar);

        unreadCountText = (TextView) findViewById(R.id.tv_unread_message_count);
        newStatusIcon = (ImageView) findViewById(R.id.ivNewStatus);
        publishButton = (ImageButton) findViewById(R.id.ib_publish);
        oblaRelButton = (ImageButton)findViewById(R.id.ib_oblarel);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);

        currentTripCenter = CurrentTripCenter.getInstance(this);
        userId = userCenter.getUserId();
        // app更新时上次的记录值
        SharedPreferences sharedPreferences = getSharedPreferences("application", Context.MODE_PRIVATE);
        updateAdTime = sharedPreferences.getLong("isShowUpdateAd",0);

        // Without a requested tab the home tab is shown.
        if(TextUtils.isEmpty(currentTab))
            currentTab = "recommend";
        // 无论是否为游客都初始化
        setCurrentTab("message");

        setCurrentTab(currentTab);
    }

    /**
     * flag 0 shows the button: translationY 600 to 0, rotation 0 to 360 and scale 0 to 1. Any
     * other flag runs the reverse: translationY 0 to 600, rotation -360 to 0 and scale 1 to 0,
     * over 300 ms.
     */
    public void animateView(View v, int flag) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("translationY", flag == 0 ? 600 : 0, flag == 0 ? 0 : 600),
                PropertyValuesHolder.ofFloat("rotation", flag == 0 ? 0 : -360, flag == 0 ? 360 : 0),
                PropertyValuesHolder.ofFloat("scaleX", flag == 0 ? 0 : 1, flag == 0 ? 1 : 0),
                PropertyValuesHolder.ofFloat("scaleY", flag == 0 ? 0 : 1, flag == 0 ? 1 : 0));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) { }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Each button's animation ends after the same 300 ms, and the first one to end
                // clears animating.
                animating = false;
                // The menu container is hidden only after the collapse animation (flag 1) ends, so
                // the buttons stay visible while they fly out.
                if (flag == 1)
                    containerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) { }

            @Override
            public void onAnimationStart(Animator arg0) { }
        });

        animator.setDuration(300).start();
    }

    /**
     * flag 1 collapses: the trip button rotates from 135 to 0 degrees and the container fades from
     * alpha 1 to 0. flag 0 expands: the rotation runs from 0 to 135 and the alpha from 0 to 1.
     */
    private void toggleMenu(int flag) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(tripButton,
                "rotation", flag == 1 ? 135 : 0, flag == 1 ? 0 : 135);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(containerLayout,
                "alpha", flag == 1 ? 1 : 0, flag == 1 ? 0 : 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(rotationAnimator, alphaAnimator);
        animatorSet.start();
        animating = true;
        // On expand the container must be visible before its fade-in and the button animations can
        // be seen; on collapse animateView hides it when the animation ends.
        if(flag == 0) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        animateView(publishButton, flag);
        animateView(oblaRelButton, flag);
    }

    /**
     * With delay set, the collapse animation starts 500 ms later on the calling thread's looper,
     * but menuExpanded is cleared right away, so the next edit click counts as an expand.
     */
    private void collapseMenu(boolean delay) {
        if (delay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleMenu(1);
                }
            }, 500);
        } else {
            toggleMenu(1);
        }
        menuExpanded = false;
    }

    private void initListeners() {
        // Ignores clicks mid-animation, then flips menuExpanded and runs the matching half of
        // toggleMenu.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) {
                    return;
                }
                if (menuExpanded) {
                    // collapse menu icon
                    menuExpanded = false;
                    toggleMenu(1);
                } else {
                    // expand menu icon
                    menuExpanded = true;
                    toggleMenu(0);
                }
            }
        });

        // Each tab click first collapses an open menu without delay, then switches tab and logs an
        // analytics event only when the tab is not already current.
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (containerLayout.isShown()) {
                    collapseMenu(false);
                }
                if (!"recommend".equals(currentTabName)) {
                    setCurrentTab("recommend");
                    TCAgent.onEvent(OblaRelActivity.this, getString(R.string.talking_data_tab),
                            getString(R.string.talking_data_tab_featured));
                }

            }
        });

        meLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (containerLayout.isShown()) {
                    collapseMenu(false);
                }
                if (!"me".equals(currentTabName)) {
                    // A guest tapping the me tab is sent to LoginActivity; the tab itself does not
                    // change.
                    if (userId == -1) {
                         goToLogin();
                    } else {
                        setCurrentTab("me");
                        TCAgent.onEvent(OblaRelActivity.this, getString(R.string.talking_data_tab_userinfo));
                    }
                }
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (containerLayout.isShown()) {
                    collapseMenu(false);
                }
                if (!"message".equals(currentTabName)){
                    if (userId == -1){
                        goToLogin();
                    }else{
                        setCurrentTab("message");
                        TCAgent.onEvent(OblaRelActivity.this,getString(R.string.talking_data_tab),getString(R.string.talking_data_tab_destination));
                    }
                }
            }
        });

        discoveryLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (containerLayout.isShown()) {
                    collapseMenu(false);
                }
                // Unlike the other tabs, this one does not compare with currentTabName, so the two
                // analytics events are logged even when discovery is already shown; setCurrentTab
                // then returns early.
                if (userId == -1){
                    goToLogin();
                }else{
                    setCurrentTab("discovery");
                    TCAgent.onEvent(OblaRelActivity.this,getString(R.string.talking_data_tab),
                            getString(R.string.talking_data_tab_cityhunter));
                    TCAgent.onEvent(OblaRelActivity.this,getString(R.string.talking_data_tab_cityhunter_click),
                            getString(R.string.talking_data_tab_cityhunter_click));
                }
            }
        });

        // Hunters open the publish page, logged-in non-hunters open the join page, and guests go
        // to login with request code 1, which onActivityResult follows up. The menu collapses
        // after 500 ms.
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 长游记
                TCAgent.onEvent(OblaRelActivity.this, getString(R.string.talking_data_create_long_trip));
                if (userCenter.getUser() != null) {
                    if (userCenter.getUser().isHunter) {
                        jumpToWebView("http://web.app.example/hunter/self/publish/");
                    } else {
                        jumpToWebView("http://web.app.example/m/club/join_city_hunter/");
                    }
                } else {
                	LoginActivity.launchForResult(OblaRelActivity.this, 1);
                }
                collapseMenu(true);
            }
        });

        oblaRelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the named component of the separate package when it is installed, and
                // otherwise opens a topic page in the in-app WebView.
                if (PackageUtils.isPackageInstalled(getApplication(), "com.oblarel.trip")) {
                    PackageUtils.startComponent(OblaRelActivity.this, "com.oblarel.trip", "com.oblarel.view.MainActivity");
                } else {
                    jumpToWebView("http://web.app.example/mobile/destination/topic/2387719162/");
                }
                collapseMenu(true);
            }
        });

        // Tapping the backdrop around the menu buttons closes the menu at once.
        containerLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                collapseMenu(false);
            }
        });
    }

    /**
     * Opens WebViewActivity with the URL and isLoadJS set to true, the same extras handleSplashUrl
     * uses for web links.
     */
    public void jumpToWebView(String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        startActivity(intent);
    }


    /**
     * Started without a request code, so returning from this login does not reach
     * onActivityResult; onResume's refreshUserState picks up the new user instead.
     */
    private void goToLogin(){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);

    }

    /**
     * Returns early when the tag is already current. An unknown tag leaves every tab-bar item
     * unselected and is still passed to TabHost. The indicator view of the tab being left is read
     * before switching, so its drawing cache is the one released.
     */
    public void setCurrentTab(String tab) {
        if(tab.equals(currentTabName))
            return;
        Logger.debug("debug", "set tab tag");
        if ("recommend".equals(tab)) {
            selectTab(recommendIcon, recommendText);
        } else if ("me".equals(tab)) {
            selectTab(meIcon, meText);
        } else if ("message".equals(tab)){
            selectTab(messageIcon,messageText);
        } else if ("discovery".equals(tab)){
            selectTab(discoveryIcon,discoveryText);
        }

        View view = tabHost.getCurrentTabView();
        Logger.debug("crash", "tabHost = " + tabHost + " , tab = " + tab);
        tabHost.setCurrentTabByTag(tab);
        view.destroyDrawingCache();
        currentTabName = tab;
    }

    /**
     * Clears the selected state on all four icon and label pairs, then selects only the given
     * pair, so exactly one tab looks active afterwards.
     */
    public void selectTab(ImageView iconView, TextView textView) {
        recommendText.setSelected(false);
        discoveryText.setSelected(false);
        messageText.setSelected(false);
        meText.setSelected(false);

        recommendIcon.setSelected(false);
        discoveryIcon.setSelected(false);
        messageIcon.setSelected(false);
        meIcon.setSelected(false);

        iconView.setSelected(true);
        textView.setSelected(true);
    }

    public String getCurrentTabTag() {
        return tabHost.getCurrentTabTag();
    }

    /**
     * Shows the splash only on the home or discovery tab, each gated by its own flag in the bean.
     * isSplashReady may also start a background download as a side effect.
     */
    public void showSplashIfReady() {
        if (tabHost.getCurrentTabTag().equals("recommend")) {
            if (isSplashReady(splashBean) && splashBean.isShowInHomeTab()) {
                showSplashDialog();
            }
        } else if (tabHost.getCurrentTabTag().equals("discovery")) {
            if (isSplashReady(splashBean) && splashBean.isShowInCHTab()) {
                showSplashDialog();
            }
        }
    }

    /**
     * user.id becomes the local userId; hunters do not see the external app button. A logout hides
     * the unread badge and moves a user viewing "me" back to the home tab.
     */
    private void refreshUserState() {
        User user = userCenter.getUser();
        if (user != null) {
            userId = user.id;
            oblaRelButton.setVisibility(userCenter.getUser().isHunter?View.GONE:View.VISIBLE);
        } else {
            userId = -1;
            unreadCountText.setVisibility(View.GONE);
            oblaRelButton.setVisibility(View.VISIBLE);
        }

        if (userId == -1) {
            if (currentTabName.equals("me")) {
                setCurrentTab("recommend");
            }
        } else {
            // Unread counts are fetched right away except when the me tab is shown; for a
            // logged-in user the current trip is reloaded and a resume check follows.
            if(!"me".equals(tabHost.getCurrentTabTag()))
                loadUnreadCount();
            tabBar.setVisibility(View.VISIBLE);
            currentTrip = currentTripCenter.loadCurrentTrip();

            resumeTripIfNeeded();
            Logger.e("currentTrip is null  = " + (currentTrip == null));
        }
    }

    /**
     * Runs only with a user. When a current trip exists, no check has run yet and no resume is in
     * progress, it calls getTracksInRange on the trip with 3. A non-empty result registers
     * resumableEndReceiver, records the trip id and name, and starts ResumableTripService unless
     * it is already downloading. In that case the receiver only waits for the running job's end
     * broadcast.
     */
    public void resumeTripIfNeeded() {
        if (userCenter.getUser() != null) {
            SharedPreferences sp = getSharedPreferences("application", MODE_PRIVATE);
            boolean serviceIsBusy = ResumableTripService.isDownloading();

            if (currentTrip != null && needResumeCheck && !resumeInProgress) {
                needResumeCheck = false;
                List<Track> trackList = currentTripCenter.getTracksInRange(currentTrip.id, 3);
                if (trackList != null && trackList.size() > 0) {
                    resumeInProgress = true;
                    // 向用户提示正在下载，完毕之后提示下载完毕
                    IntentFilter endFilter = new IntentFilter();
                    endFilter.addAction("com.oblarel.service.resumable_end");
                    registerReceiver(resumableEndReceiver, endFilter);
                    resumableTripId = currentTrip.id;
                    resumableTripName = currentTrip.name;
                    if (!serviceIsBusy) {
                        Intent intent = new Intent();
                        intent.setClass(hostGroup, ResumableTripService.class);
                        intent.setAction("com.oblarel.service.resumable_trip");
                        intent.putExtra("trip_id", resumableTripId);
                        startService(intent);
                    }
                }
            }

            // Written on every call with a user, whether or not a resume started; the key is
            // spelled "frist_use".
            sp.edit().putBoolean("frist_use", false).commit();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.e("tab activity key down");
        // The back key is always routed to onBackPressed and reported as handled, so the menu and
        // double-press rules below apply and the default handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first. Otherwise the activity finishes only on a second press
        // within 2000 ms: a press at 10,000 ms shows the toast, and one at 11,500 ms (a gap of
        // 1,500) finishes. A press at 12,500 ms instead (a gap of 2,500) shows the toast again and
        // restarts the window.
        if (containerLayout.isShown()) {
            collapseMenu(false);
        } else {
            long time = System.currentTimeMillis();
            if (time - lastBackPressTime < 2000) {
                finish();
            } else {
                lastBackPressTime = time;
                Utility.showToastMessage(getApplicationContext(),
                        getString(R.string.double_click_toexit));
            }
        }
    }

    /** Whether the tab shown now holds a screen with an AMap map. */
    public boolean isAMapTabCreate() {
        return getLocalActivityManager().getCurrentActivity() instanceof AMapBaseActivity;
    }

    /**
     * The response comes back to httpListener under unreadRequestCode; a 401 logs the user out.
     */
    public void loadUnreadCount() {
        Logger.debug("debug", "demoapp load unmessage count !!");
        userManager.getNotificationCounts(httpListener, unreadRequestCode);
    }

    /**
     * A negative count hides both indicators, 0 shows only the new-status dot, 1 to 99 show the
     * number, and anything above 99 shows "N"; for example 120 gives "N".
     */
    public void setUnReadMessageCount(int count) {
        if (count < 0) {
            newStatusIcon.setVisibility(View.GONE);
            unreadCountText.setVisibility(View.GONE);
        } else if (count == 0) {
            newStatusIcon.setVisibility(View.VISIBLE);
            unreadCountText.setVisibility(View.GONE);
        } else {
            newStatusIcon.setVisibility(View.GONE);
            unreadCountText.setVisibility(View.VISIBLE);
            if (count > 99) {
                unreadCountText.setText("N");
            } else {
                unreadCountText.setText(count + "");
            }
        }
    }

    /**
     * Sends the installed version name; messageHandler compares the server's new_version against
     * it.
     */
    public void requestVersionCheck() {
        String version = PackageUtils.getVersionName(this);
        utilityManager.checkVersion(version, versionRequestCode, httpListener);
    }

    /**
     * The && chain short-circuits: the cache check, which may start a download, runs only for a
     * splash within its dates, and the show-interval check runs only once the image is on disk.
     */
    private boolean isSplashReady(HomeSplashBean splashBean) {
        if (splashBean == null) {
            return false;
        }
        return isSplashInDateRange(splashBean) && isSplashCached(splashBean.getPhoto()) && shouldShowSplash(splashBean.getPhoto());
    }

    /**
     * A null start or end date leaves that side open, and both bounds are inclusive. With start
     * yesterday and end null the result is true; with end yesterday it is false whatever the
     * start.
     */
    private boolean isSplashInDateRange(HomeSplashBean splashBean) {
        boolean inRange = true;
        Date currentDate = new Date();
        Date startDate = ISODateUtils.parseIsoDate(splashBean.getStart());
        Date endDate = ISODateUtils.parseIsoDate(splashBean.getEnd());
        if (startDate != null) {
            inRange = !startDate.after(currentDate);
        }
        if (endDate != null) {
            inRange &= !endDate.before(currentDate);
        }

        return inRange;
    }

    /**
     * A file counts as cached only if it exists and is not empty. A miss starts DownloadSplash and
     * returns false, so the image can only be shown on a later check.
     */
    private boolean isSplashCached(String url) {
        boolean isCached = false;
        File file = new File(getSplashFilePath(url));
        if (file.exists() && file.length() > 0) {
            isCached = true;
        }
        if (!isCached) {
            new DownloadSplash().execute(url);
        }

        return isCached;
    }

    /**
     * With no recorded last show, the splash may show. Otherwise the url argument plays no part
     * and only elapsed time counts: shown at T, a check at T+23h gives false and one at T+25h
     * gives true.
     */
    private boolean shouldShowSplash(String url) {
        boolean shouldShow = false;
        SharedPreferences splashShareP = getSharedPreferences("application", MODE_PRIVATE);
        String lastShowSplashUrl = splashShareP.getString(LAST_SPLASH_URL_KEY, null);
        if (lastShowSplashUrl != null) {
            long time = splashShareP.getLong(LAST_SPLASH_SHOW_TIME_KEY, 0);
            long currentTime = System.currentTimeMillis();
            shouldShow = currentTime - time > ONE_DAY_TIME;
        } else {
            // preference中不存在上次显示过的闪屏，应该显示
            shouldShow = true;
        }
        return shouldShow;
    }

    /**
     * Records the show time and photo URL that shouldShowSplash reads; apply writes them in the
     * background.
     */
    private void saveSplashUrl(String url) {
        SharedPreferences splashShareP = getSharedPreferences("application", MODE_PRIVATE);
        SharedPreferences.Editor editor = splashShareP.edit();
        long currentTime = System.currentTimeMillis();
        editor.putLong(LAST_SPLASH_SHOW_TIME_KEY, currentTime);
        editor.putString(LAST_SPLASH_URL_KEY, url);
        editor.apply();
    }

    /**
     * Stores the bean as fastjson text under HOME_SPLASH_JSONBEAN_KEY, where loadSavedSplash reads
     * it on the next launch.
     */
    private void saveSplashBean(HomeSplashBean splashBean) {
        SharedPreferences splashShareP = getSharedPreferences("application", MODE_PRIVATE);
        SharedPreferences.Editor editor = splashShareP.edit();
        String jsonString = JSON.toJSONString(splashBean);
        editor.putString(HOME_SPLASH_JSONBEAN_KEY, jsonString);
        editor.apply();
    }

    private HomeSplashBean loadSavedSplash() {
        SharedPreferences splashShareP = getSharedPreferences("application", MODE_PRIVATE);
        String jsonString = splashShareP.getString(HOME_SPLASH_JSONBEAN_KEY, null);
        HomeSplashBean homeSplashBean = JSON.parseObject(jsonString, HomeSplashBean.class);
        return homeSplashBean;
    }

    /**
     * The cache file name is the MD5 of the photo URL, the same naming onReturnBytes uses when it
     * writes the download, so reads and writes find the same file.
     */
    private String getSplashFilePath(String url) {
        File file = new File(PathUtility.getSplashCacheDir(), Utility.md5(url));
        return file.getAbsolutePath();
    }

    private void handleSplashUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("oblarel://")) {
            if (url.equals("oblarel://main/ch_product_list")) {
                setCurrentTab("discovery");
            } else {
                Utility.openUrl(url, hostGroup);
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent();
            intent.setClass(hostGroup, WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Uses the project's own AsyncTask class. The URL is stored in splashUrl before the request,
     * because the byte response under code 2000 carries no URL and onReturnBytes derives the file
     * name from that field.
     */
    private class DownloadSplash extends AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                String url = params[0];
                HttpCommCenter httpCommCenter = new HttpCommCenter(hostGroup);
                splashUrl = url;
                httpCommCenter.downloadBytes(url,httpListener,2000);
            }

            return null;
        }
    }

    /**
     * The response (code 15) updates the push_service and im_service preferences and is not passed
     * on to messageHandler.
     */
    private void requestPushSettings() {
        userManager.getPushNotifications(httpListener, 15);
    }

    /**
     * commit writes synchronously, so the postponement time is on disk before the dialog callback
     * returns.
     */
    private void saveUpdateAdTime(){
        SharedPreferences sharedPreferences = getSharedPreferences("application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("isShowUpdateAd", System.currentTimeMillis());
        editor.commit();
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
    }

    /**
     * The dialog is built on first use and reused; show is skipped when it is already up.
     */
    private void showProgress() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示改名对话框
     */
    private void showNameDialog() {
        // Builds the rename dialog without showing it; messageHandler shows it when an SNS
        // response asks for a name change.
        nameDialog = new Dialog(this);
        nameDialog.setContentView(R.layout.rename_dialog);
        nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button closeButton = (Button)nameDialog.findViewById(R.id.btnClose);
        Button submitButton = (Button)nameDialog.findViewById(R.id.btnSubmit);
        final EditText userNameEdit = (EditText)nameDialog.findViewById(R.id.etUserName);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameDialog.isShowing()) {
                    nameDialog.cancel();
                }
            }
        });

        // The new name is sent under snsRegisterRequestCode, so its answer goes through the same
        // SNS branch of messageHandler, which hides the progress dialog this shows.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = userNameEdit.getText().toString();
                userManager.changeUsername(userName, httpListener,
                        snsRegisterRequestCode);
                showProgress();
            }
        });
    }

    /**
     * Parses each response by request code and hands the result to messageHandler, so dialog and
     * view work happens in handleMessage. Some branches act directly here, such as logging out on
     * 401, saving the push token and writing push settings.
     */
    private HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnValues(String values, int requestCode, int status) {
            // arg1 carries the request code. arg2 carries the result: 1 for success, 0 for
            // failure, and 2 for an unauthorized unread request. A freshly obtained Message starts
            // with arg2 at 0 and obj null.
            Message msg = Message.obtain();
            msg.arg1 = requestCode;
            // the push token response is not written to the log
            Logger.debug("debug", "requestCode = " + requestCode + "; values = " + (requestCode == 13 ? "<hidden>" : values));
            if (requestCode == versionRequestCode) {
            	if (status == 200) {
                	msg.obj = BeanFactory.parseVersion(values);
                	msg.arg2 = 1;
                } else {
                	msg.arg2 = 0;
                }
            } else if (requestCode == unreadRequestCode) {
                if (status == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseUnreadStatus(values);
                } else if(status == 401){
                    msg.arg2 = 2;
                    UserCenter.getInstance(hostGroup).logout();
                } else {
                    msg.arg2 = 0;
                }
            } else if (requestCode == resumableRequestCode) {
                // The resumable trip content is written to the database here, before
                // messageHandler starts ResumableTripService for it.
                if (status == 200) {
                    msg.arg2 = 1;
                    NetResumableTrip netResumableTrip = BeanFactory.parseResumableTrip(values);
                    resumableTripContentToDb(netResumableTrip);
                } else {
                    msg.arg2 = 0;
                }
            } else if (requestCode == snsLoginRequestCode) {
                if (status == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseSnsUserInfo(values);
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(values);
                }
            } else if (requestCode == snsRegisterRequestCode) {
                if (status == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseSnsUserInfo(values);
                } else if (status == 400) {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(values);
                }
            } else if (requestCode == 9) {

                if (status == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseFollowedFlag(values);
                }
            } else if (requestCode == 10) {

                if (status == 200) {
                    msg.arg2 = 1;
                }
            } else if (requestCode == 12) {
                // obj is set only when the data holds a non-empty photo URL; otherwise the message
                // still goes out with a null obj and the handler skips it.
                if (status == 200) {
                    NetCityHunterBase netHomeSplashBase = BeanFactory.parseSplashResponse(values);
                    if (netHomeSplashBase != null && netHomeSplashBase.data != null &&
                            !TextUtils.isEmpty(((HomeSplashBean) netHomeSplashBase.data).getPhoto())) {
                        msg.obj = netHomeSplashBase.data;
                    }
                }
            } else if (requestCode == 13) {
                // The new token is saved first so that registerPush finds it next time, then push
                // work starts if the user has not turned push off.
                if (status == 200) {
                    NetAccessToken accessToken = BeanFactory.parseAccessTokenData(values);
                    OblaRelPushMessageReceiver.saveAccessToken(accessToken, getApplicationContext());

                    boolean pushEnabled = getSharedPreferences("application", MODE_PRIVATE)
                            .getBoolean("push_service", true);

                    if (pushEnabled) {
                        PushManager.startWork(getApplicationContext(),
                                1,
                                accessToken.accessToken);
                    }
                }
            } else if (requestCode == 15) {
                if (status == 200) {
                    NetPushNotificationSetting setting = BeanFactory.parsePushSetting(values);
                    SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
                    // push_service becomes true when any of the five categories is on. With all
                    // five off, it becomes false and push work stops. im_service mirrors the
                    // private message setting alone.
                    if (setting.hotContent || setting.comment || setting.like || setting.addFriend || setting.startTrip) {
                        sharedPreferences.edit().putBoolean("push_service", true).commit();
                    } else {
                        sharedPreferences.edit().putBoolean("push_service", false).commit();
                        PushManager.stopWork(hostGroup);
                    }

                    if (setting.privateMessage) {
                        sharedPreferences.edit().putBoolean("im_service", true).commit();
                    } else {
                        sharedPreferences.edit().putBoolean("im_service", false).commit();
                    }
                }
                // The settings response is fully handled here, so no message is sent.
                return;
            }

            // Every other request code is passed on, including codes that messageHandler has no
            // branch for.
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int status) {
            // Bytes under code 2000 are the splash image. Any old file is deleted and a new one
            // written under the hash of splashUrl, and an empty body is ignored.
            if (requestCode == 2000) {
                if (status == 200 && values.length > 0) {
                    File file = new File(PathUtility.getSplashCacheDir(), Utility.md5(splashUrl));
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream stream = null;
                    try {
                        file.createNewFile();
                        stream = new FileOutputStream(file);
                        stream.write(values);
                        stream.flush();
                        stream.close();
                        // On success the stream is closed and nulled, so the finally block closes
                        // the stream and deletes the partial file only when writing failed part
                        // way.
                        stream = null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            file.delete();
                        }
                    }
                }
            }
        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An update dialog appears when new_version is neither the text "null" nor the
            // installed version name. It cannot be cancelled by tapping outside or pressing back.
            if (msg.arg1 == versionRequestCode) {
                if (msg.arg2 == 1) {
                    final NetVersion version = (NetVersion) msg.obj;
                    if (!version.new_version.equals("null") && !version.new_version.equals(PackageUtils.getVersionName(OblaRelActivity.this))) {
                        final AlertDialog adquit = new AlertDialog.Builder(hostGroup, R.style.OblaRelAlerDialogStyle)
                                        .setTitle(R.string.tv_update_prompt)
                                        .setMessage(version.prompt)
                                        .setCancelable(false)
                                        .setNegativeButton(R.string.btn_later_prompt,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.cancel();
                                                        // Only a non-forced update records the postponement,
                                                        // so a forced update is offered again on the next
                                                        // check even on the same day.
                                                        if (!version.isForceUpdate) {
                                                            // remember the prompt time only when it is not a force update
                                                            saveUpdateAdTime();
                                                        }
                                                    }
                                                })
                                        .setPositiveButton(R.string.btn_update_now,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("download_url", version.download_url);
                                                        intent.setClass(OblaRelActivity.this, UpdateService.class);
                                                        startService(intent);
                                                    }
                                                }).create();
                        // With updateAdTime at 09:00 today and the check at 18:00 the same day,
                        // isSameDay is true and the dialog is skipped. It is also skipped when the
                        // activity is inactive or finishing.
                        boolean isShow = Utility.isSameDay(updateAdTime, System.currentTimeMillis());
                        if (!isShow && active && !isFinishing()) {
                            Utility.showDialogWithOblaRelStyle(adquit);
                        }
                    }
                }
            } else if (msg.arg1 == unreadRequestCode) {
                if (msg.arg2 == 1) {
                    NetUnreadStatusAndMessage netUnreadStatusAndMessage = (NetUnreadStatusAndMessage) msg.obj;

                    // Friend notifications add one to the total however many there are: 3 messages
                    // with 2 friend notifications gives 4, 0 messages with 5 gives 1, 3 with 0
                    // gives 3, and 0 with 0 gives 0.
                    if (netUnreadStatusAndMessage.newMessagesCount > 0 && netUnreadStatusAndMessage.friendsNoiCount == 0)
                        unreadMessageCount = netUnreadStatusAndMessage.newMessagesCount;
                    else if (netUnreadStatusAndMessage.newMessagesCount > 0 &&  netUnreadStatusAndMessage.friendsNoiCount > 0)
                        unreadMessageCount = netUnreadStatusAndMessage.newMessagesCount + 1;
                    else if (netUnreadStatusAndMessage.newMessagesCount == 0 &&  netUnreadStatusAndMessage.friendsNoiCount > 0)
                        unreadMessageCount = 1;
                    else
                        unreadMessageCount = netUnreadStatusAndMessage.newMessagesCount;
                } else if (msg.arg2 == 2) {
                    // The listener has already logged out, so refreshUserState sets userId to -1,
                    // hides the badge and leaves the me tab.
                    refreshUserState();
                }
            }  else if (msg.arg1 == resumableRequestCode) {
                // On success the end receiver is registered and the download service started for
                // resumableTripId, which by now holds the local row saved from the server data. On
                // failure the resume flag is cleared and a toast names the trip.
                if (msg.arg2 == 1) {
                    // 注册completed 广播
                    IntentFilter endFilter = new IntentFilter();
                    endFilter.addAction("com.oblarel.service.resumable_end");
                    registerReceiver(resumableEndReceiver, endFilter);

                    Intent intent = new Intent();
                    intent.setClass(hostGroup, ResumableTripService.class);
                    intent.setAction("com.oblarel.service.resumable_trip");
                    intent.putExtra("trip_id", resumableTripId);
                    startService(intent);
                } else {
                    resumeInProgress = false;
                    Utility.showToastMessage(hostGroup, getString(R.string.dialog_resumable_trip_failed, resumableTripName));
                }
            } else if (msg.arg1 == snsLoginRequestCode || msg.arg1 == snsRegisterRequestCode) {
                // Hides the progress dialog for both login and rename answers. A user who must
                // change name gets the rename dialog, built once and reused; anyone else has an
                // open rename dialog closed and dropped, and is converted and logged in.
                hideProgress();
                if (msg.arg2 == 1) {
                    NetSNSUserInfo userInfo = (NetSNSUserInfo) msg.obj;
                    if (userInfo.needChangeUser) {
                        if (nameDialog == null) {
                            showNameDialog();
                        }

                        if (!nameDialog.isShowing()) {
                            nameDialog.show();
                        }
                    } else {
                        if (nameDialog != null && nameDialog.isShowing()) {
                            nameDialog.cancel();
                            nameDialog = null;
                        }
                        User user = userCenter.toUserFromSns(userInfo);
                        userCenter.login(user);
                    }
                    // Only a new user coming from SNS login, not from the rename step, is logged
                    // as a registration.
                    if (userInfo.newUser && msg.arg1 == snsLoginRequestCode) {
                            TCAgent.onEvent(hostGroup,getString(R.string.talking_data_register_user),getString(R.string.tv_SNS_sina));
                    }

                } else {
                    // A failure shows the server's prompt text when one was parsed.
                    if (msg.obj != null) {
                        Utility.showToastMessage(hostGroup, msg.obj.toString());
                    }
                }
            } else if (msg.arg1 == 12) {
                // A splash with a photo replaces the current bean, starts caching its image if
                // needed and is saved for the next launch.
                HomeSplashBean splashBean = (HomeSplashBean) msg.obj;

                if (splashBean != null && !TextUtils.isEmpty(splashBean.getPhoto())) {
                    OblaRelActivity.this.splashBean = splashBean;
                    isSplashCached(splashBean.getPhoto());
                    saveSplashBean(splashBean);
                }
            }
        }
    };

    /**
     * When the push login broadcast arrives, it binds the push user and channel ids to the device
     * under code 14 if both are present and push is enabled. Otherwise it runs registerPush again.
     * Its local userId is the push user id string, not the field.
     */
    class PushUpdateReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userId = OblaRelPushMessageReceiver.getUserId(OblaRelActivity.this);
            String channelId = OblaRelPushMessageReceiver.getChannelId(OblaRelActivity.this);

            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
                if (PushManager.isPushEnabled(OblaRelActivity.this)) {
                    utilityManager.bindDeviceToken(userId, channelId, 14, httpListener);
                } else {
                    registerPush();
                }
            } else {
                registerPush();
            }
        }
    }


    /**
     * Treats the tracks of all days as one list in day order. With days of 2 and 3 tracks,
     * position 3 passes day one (count 0, end 2) and returns index 1 of day two (count 2, end 5).
     * A position at or past the total returns null.
     */
    public NetTrack getTrackAt(int position) {
        int count = 0;
        for (int i = 0, size = wayPoints.days.size(); i < size; i++) {
            NetDay day = wayPoints.days.get(i);
            int temp = count + day.tracks.size();
            if (temp > position) {
                return day.tracks.get(position - count);
            }
            count = temp;
        }
        return null;
    }

    /**
     * Handles only the end broadcast for the trip being resumed with progress 100; a missing
     * progress extra defaults to 2 and so never counts. On a match it shows a toast, unregisters
     * itself and clears resumeInProgress; other broadcasts leave it registered.
     */
    private BroadcastReceiver resumableEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null
                        && "com.oblarel.service.resumable_end".equals(action)) {
                    long tripId = intent.getLongExtra("trip_id", -1);
                    int progress = intent.getIntExtra("progress_value", 2);
                    if (tripId == resumableTripId && progress == 100) {
                        Utility.showToastMessage(hostGroup, getString(R.string.dialog_resumable_trip_end, resumableTripName));
                        unregisterReceiver(resumableEndReceiver);
                        resumeInProgress = false;
                    }
                }
            }
        }
    };

    /**
     * Rebuilds a server trip in the local database: it saves the trip row, then hotels, flights,
     * one track per server track and one track per extra point, all tied to the new local id. It
     * is called from httpListener with the resumable response and fills wayPoints for getTrackAt.
     */
    public void resumableTripContentToDb(NetResumableTrip netResumableTrip) {
        wayPoints = netResumableTrip.netWayPoints;
        Trip tripRecord = new Trip();
        tripRecord.name = wayPoints.tripName;
        tripRecord.userId = UserCenter.getInstance(hostGroup).getUserId();
        tripRecord.status = 1;
        tripRecord.privacy = wayPoints.privacy;
        tripRecord.syncOnlyWifi = wayPoints.wifiSync;
        tripRecord.pendingEnd = true;
        tripRecord.needUpload = false;
        tripRecord.sinaBind = false;
        tripRecord.startTime = wayPoints.dateAdded;
        tripRecord.tripType = 0;
        tripRecord.netId = wayPoints.id;
        // The start coordinates get the same 2000 value that the tracks below receive when a
        // server track has no coordinates.
        tripRecord.startLongitude = 2000.;
        tripRecord.startLatitude = 2000.;
        tripRecord.ended = false;
        tripRecord.cover = wayPoints.cover;
        // resumableTripId now holds the local row id, replacing the earlier current trip id; every
        // child record below stores it cast to int.
        resumableTripId = currentTripCenter.saveTrip(tripRecord);
        currentTripCenter.updateNetId(resumableTripId, wayPoints.id, 0);
        // 保存住宿信息
        List<Hotel> hotels = netResumableTrip.hotels;
        // Each hotel's POI is saved first so that the returned POI id can be stored on the hotel
        // before the hotel is saved.
        if (hotels != null && hotels.size() > 0) {
            for (Hotel hotel : hotels) {
                hotel.isDeleted = false;
                hotel.tripId = (int) resumableTripId;
                NetPoi hotelPoi = hotel.poi;
                hotelPoi.tripId = (int) resumableTripId;
                hotel.poiId = currentTripCenter.saveNetPoi(hotelPoi);
                currentTripCenter.saveHotel(hotel);
            }
        }
        // 保存班机信息
        List<Flight> flights = netResumableTrip.flights;
        if (flights != null && flights.size() > 0) {
            for (Flight flight : flights) {
                flight.needUpload = false;
                flight.fromNet = true;
                flight.tripId = (int) resumableTripId;
                currentTripCenter.saveFlight(flight);
            }
        }
        int trackCount = wayPoints.trackCount;
        ArrayList<Track> trackList = new ArrayList<>();
        List<Long> trackIdList = new ArrayList<>();
        ArrayList<String> photoUrls = new ArrayList<>();

        // wayPoints.trackCount drives the loop, and getTrackAt maps each index into the per-day
        // track lists.
        for (int i = 0; i < trackCount; i++) {
            NetTrack netTrack = getTrackAt(i);

            Track track = new Track();
            track.tripId = (int) resumableTripId;
            track.type = 1;
            track.time = netTrack.dateAdded;
            track.notes = netTrack.text;
            track.photo = netTrack.photo;
            track.isShare = false;
            track.needUpload = false;
            track.netTrackId = netTrack.id;
            track.sourceType = 3;
            track.timeZone = netTrack.timeZone;
            if (netTrack.photo != null && !netTrack.photo.isEmpty()) {
                photoUrls.add(netTrack.photo);
            }
            // A server track with latitude and longitude both exactly 0 gets 2000 in all four
            // coordinate fields; any other pair is copied as is.
            if (netTrack.latitude == 0 && netTrack.longitude == 0) {
                track.earthLatitude = 2000.0;
                track.earthLongitude = 2000.0;
                track.marsLatitude = 2000.0;
                track.marsLongitude = 2000.0;
            } else {
                track.earthLatitude = netTrack.latitude;
                track.earthLongitude = netTrack.longitude;
                track.marsLatitude = netTrack.marsLatitude;
                track.marsLongitude = netTrack.marsLongitude;
            }
            track.privacySettings = netTrack.privacy;
            track.dataReady = true;

            // A POI is linked to the track only when saving it returned an id above 0.
            NetPoi netPoi = netTrack.netpoi;
            if (netPoi != null) {
                netPoi.tripId = (int) resumableTripId;
                long poi_id = currentTripCenter.saveNetPoi(netPoi);
                if (poi_id > 0) {
                    track.poi_id = poi_id;
                }
            }
            // The server ids collected here keep the point loop below from creating a second track
            // for a point that is already a track.
            trackIdList.add(netTrack.id);
            trackList.add(track);

        }

        List<NetPoint> points = netResumableTrip.netPoints;

        // Points with an id above 0 that are not already tracks become type 0 tracks, shown and
        // with privacy 0; points with id 0 or below are skipped.
        for (NetPoint point : points) {
            if (point.id > 0) {
                if (!trackIdList.contains(point.id)) {
                    Track track = new Track();
                    track.isShare = false;
                    track.earthLatitude = point.latitude;
                    track.earthLongitude = point.longtitude;
                    track.marsLatitude = point.marsLatitude;
                    track.marsLongitude = point.marsLongtitude;

                    track.needUpload = false;
                    track.privacySettings = 0;
                    track.shown = 1;
                    track.time = point.dateAdded;
                    track.tripId = (int) resumableTripId;
                    track.type = 0;
                    track.dataReady = true;
                    track.netTrackId = point.id;
                    trackList.add(track);
                }
            }
        }

        // All tracks, from server tracks and points alike, are saved together in one call at the
        // end.
        currentTripCenter.saveTracks(trackList);
    }

    /**
     * A login fetches the user's push settings. A logout sets both push_service and im_service
     * back to true, their default, so the next user starts with push on until their settings
     * arrive.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver".equals(intent.getAction())){
                if (intent.getBooleanExtra("isLogin",false)){
                    requestPushSettings();
                }else {
                    SharedPreferences sharedPreferences = getSharedPreferences("application",Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("push_service",true).commit();
                    sharedPreferences.edit().putBoolean("im_service",true).commit();
                }
            }
        }
    };

    /**
     * Acts on the saved upload status and the object cached under the spot key. While
     * UploadSpotService runs, only status 5 leads to action. A cached trip then offers a retry, a
     * Map is cleared from the cache, and a List triggers a count of unsaved images for a retry
     * prompt. With the service stopped, a trip or List offers a retry (status 5) or a continue
     * prompt (other statuses), and a Map is cleared.
     */
    private void checkOfflineSpots() {
        // 检查离线轨迹的保存状态
        SpotOfflineCachePreference offlinePref = SpotOfflineCachePreference.getInstance(getApplicationContext());
        int status = offlinePref.getUploadStatus();
        boolean isRunning = Utility.isServiceRunning(UploadSpotService.class.getName(), getApplicationContext());

        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        Object obj = localCache.getObject(localCache.getSpotKey());

        if (isRunning) {
            if (status == 5) {
                // 未保存完成，是否继续上传
                if (obj instanceof TripParamsSerializable) {
                    showRetrySaveDialog();
                } else if (obj instanceof Map) {
                    //清除本地缓存
                    localCache.removeObject(localCache.getSpotKey());
                    localCache.removeObject(localCache.getPhotoMapKey());
                } else if (obj instanceof List) {
                    int failedImageCount = 0;
                    List<UploadSpotParams> uploadList = (List<UploadSpotParams>) obj;
                    for (UploadSpotParams uploadParam : uploadList) {
                        // Photo ids are comma-separated per entry, so entries "a,b,c" and "d" add
                        // up to 3 + 1 = 4 unsaved images.
                        failedImageCount += uploadParam.getPhotoId().split(",").length;
                    }
                    showUnsavedImagesDialog(failedImageCount);
                }
            }
        } else {
            if (obj instanceof TripParamsSerializable) {
                if (status == 5) {
                    // 未保存完成，是否继续上传
                    showRetrySaveDialog();
                } else {
                    // 正在上传中，显示继续上传
                    showContinueSaveDialog();
                }
            } else if (obj instanceof Map) {
                //清除本地缓存
                localCache.removeObject(localCache.getSpotKey());
                localCache.removeObject(localCache.getPhotoMapKey());
            } else if (obj instanceof List) {
                if (status == 5) {
                    // 部分图片保存失败
                    int failedImageCount = 0;
                    List<UploadSpotParams> uploadList = (List<UploadSpotParams>) obj;
                    for (UploadSpotParams uploadParam : uploadList) {
                        failedImageCount += uploadParam.getPhotoId().split(",").length;
                    }
                    showUnsavedImagesDialog(failedImageCount);
                } else {
                    // 仍在保存中
                    showContinueSaveDialog();
                }
            }
        }
    }

    /**
     * Retry restarts UploadSpotService with the current time and uploadtype 1. Without a network
     * it builds and shows the same prompt again, since the button press closes the current one.
     * Giving up clears both the flag and the cached data.
     */
    private void showUnsavedImagesDialog(final int failedImageCount) {
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage("面包君发现上次保存的内容中有 " + failedImageCount + " 张图没有保存成功，重新保存这些图片?")
                .setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                        if(Utility.isNetworkConnected(OblaRelActivity.this)) {
                        	//【重试：重新启动UploadSpotService】
                    		Intent intent = new Intent(OblaRelActivity.this, UploadSpotService.class);
        					long time = System.currentTimeMillis();
        					intent.putExtra("time", time);
        					intent.putExtra("uploadtype", 1);
        					startService(intent);
                            dialog.dismiss();
                        } else {
                        	showUnsavedImagesDialog(failedImageCount);
                        }
                	}
                })
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清除本地缓存
                		clearOfflineFlag();
                        clearOfflineCache();
                        dialog.dismiss();
                    }
                }).create();
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * Same retry and give-up rules as showUnsavedImagesDialog, with the failed-save message.
     */
    private void showRetrySaveDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt)
                .setMessage("面包君发现上次编辑的内容保存失败，是否重新尝试保存？").setCancelable(false)
                .setPositiveButton("重新保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int whichButton) {
                        if (Utility.isNetworkConnected(OblaRelActivity.this)) {
                            Intent intent = new Intent(OblaRelActivity.this,
                                    UploadSpotService.class);
                            long time = System.currentTimeMillis();
                            intent.putExtra("time", time);
                            intent.putExtra("uploadtype", 1);
                            startService(intent);
                            dialog.dismiss();
                        } else {
                            showRetrySaveDialog();
                        }
                    }

                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int whichButton) {
                        clearOfflineFlag();
                        clearOfflineCache();
                        dialog.dismiss();
                    }
                }).create();

        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * Same continue and give-up rules as showUnsavedImagesDialog, with the not-yet-finished
     * message.
     */
    private void showContinueSaveDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt)
                .setMessage("面包君发现上次编辑的内容尚未保存完成，是否继续保存？").setCancelable(false)
                .setPositiveButton("继续保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int whichButton) {
                        if (Utility.isNetworkConnected(OblaRelActivity.this)) {
                            Intent intent = new Intent(OblaRelActivity.this,
                                    UploadSpotService.class);
                            long time = System.currentTimeMillis();
                            intent.putExtra("time", time);
                            intent.putExtra("uploadtype", 1);
                            startService(intent);
                            dialog.dismiss();
                        } else {
                            showContinueSaveDialog();
                        }
                    }

                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int whichButton)  {
                        clearOfflineFlag();
                        clearOfflineCache();
                        dialog.dismiss();
                    }
                }).create();

        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * Removes the cached spot object and clears the offline trip flag; unlike clearOfflineCache it
     * keeps the photo map entry.
     */
    private void clearOfflineFlag() {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        localCache.removeObject(localCache.getSpotKey());
        SpotOfflineCachePreference preference = SpotOfflineCachePreference.getInstance(getApplicationContext());
        preference.setOfflineTripFlag(false);
    }

    /**
     * Removes both the spot object and the photo map from the local cache, then clears the offline
     * trip flag.
     */
    private void clearOfflineCache() {
        LocalCache localCache = LocalCache.getInstance(getApplicationContext());
        localCache.removeObject(localCache.getSpotKey());
        localCache.removeObject(localCache.getPhotoMapKey());
        SpotOfflineCachePreference preference = SpotOfflineCachePreference
                .getInstance(getApplicationContext());
        preference.setOfflineTripFlag(false);
    }


    private void showSplashDialog() {
        // The tab bar is measured first so that its height is known even before layout. The dialog
        // fills the screen above it and below the status bar: 1920 - 150 - 75 = 1695 px. A tap on
        // the image goes to handleSplashUrl, and the show time is recorded under the photo URL for
        // the one-day rule.
        ViewUtils.measureView(tabBar);
        final int screenHeight = DisplayUtils.getScreenHeight(this);
        final int tabBarHeight = tabBar.getMeasuredHeight();
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        int dialogHeight = screenHeight - tabBarHeight - statusBarHeight;
        String splashPath = getSplashFilePath(splashBean.getPhoto());
        HomeSplashDialog dialog = new HomeSplashDialog(this, dialogHeight, splashPath);
        dialog.setOnSplashClickListener(new HomeSplashDialog.OnSplashImageClick() {
            @Override
            public void onSplashClick() {
                handleSplashUrl(splashBean.getUrl());
            }
        });
        saveSplashUrl(splashBean.getPhoto());
    }
}
