/*
 * Shows a web page inside a fragment and links it to native screens through a JavaScript bridge
 * registered under the name "android". parseIntent reads the target URL and flags from the
 * launching intent. initViews configures the WebView and registers broadcast receivers, then
 * loadCurrentUrl loads the page, switching to a saved offline copy when one exists and the device
 * is offline. Page scripts call MyJavascriptInterface methods, which post view work to the UI
 * thread, start activities, or send network requests; httpListener turns the replies into Messages
 * for messageHandler, which reports back to the page through javascript: URLs. cachedUrls is
 * shared between request interception and the UI thread, so every access synchronizes on the list
 * itself.
 */
package com.oblarel.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.alipay.AlipayUtils;
import com.oblarel.alipay.PayResult;
import com.oblarel.bean.OfflineRoute;
import com.oblarel.bean.User;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.cityhunter.calendarprice.CityHunterCalendarActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateDetailActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.im.base.RxBus;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.NetWishManager;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetClub;
import com.oblarel.net.bean.NetClubActivity;
import com.oblarel.net.bean.NetClubs;
import com.oblarel.net.bean.NetWebListObject;
import com.oblarel.net.bean.NetWxPayInfo;
import com.oblarel.service.OfflineRouteDownServie;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.IntentUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.controller.ShareTrack;
import com.oblarel.view.controller.WXPay;
import com.oblarel.view.customview.OblarelWebChromeClient;
import com.oblarel.view.customview.ControllableProgressBar;
import com.oblarel.view.wish.ChooseWishActivity;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishDetailActivity;
import com.oblarel.wxapi.WXPayEntryActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * A fragment that is both the load-layout controller, supplying reload() for the reload view, and
 * a WeChat API event handler whose onReq and onResp only log.
 */
@Instrumented
public class WebViewFragment extends Fragment implements ILoadLayoutController, IWXAPIEventHandler {
    /**
     * Codes passed to startActivityForResult and matched again in onActivityResult. The second
     * group below is used as the requestCode of network calls and as Message.arg1 in
     * messageHandler, so equal values in the two groups (0, 1, 9) do not collide:
     * cancelOrderRequestCode and sinaBindRequestCode are both 9, but the first is only seen in
     * onActivityResult and the second only in messageHandler.
     */
    private final int noRequestCode = -1;
    private final int friendshipRequestCode = 0;
    private final int commentRequestCode = 1;
    private final int followLoginRequestCode = 3;
    private final int inviteFriendRequestCode = 4;
    private final int commentLoginRequestCode = 5;
    private final int fileChooserRequestCode = 8;
    private final int cancelOrderRequestCode = 9;
    private final int orderRequestCode = 20;
    private final int webActivityRequestCode = 21;
    private final int wishRequestCode = 23;

    /**
     * Network request codes: httpListener copies each one into Message.arg1, and messageHandler
     * picks its branch by that value. clubListRequestCode is also posted directly by
     * setTitleListView to carry the title list to the UI thread.
     */
    private final int clubRequestCode = 6;
    private final int wxPayRequestCode = 7;
    private final int sinaBindRequestCode = 9;
    private final int alipayRequestCode = 10;
    private final int clubListRequestCode = 1;
    private final int unusedRequestCode = 0;

    private final int defaultRequestCode = 0;
    private final int resultRequestCode = 1;

    private Intent intent;

    /**
     * Static, so the value is shared by every instance of this fragment and the last
     * loadShareButton call from any page wins. ShareListener reads its fields, so a
     * loadShareButton call must have set it before a share target is tapped.
     */
    private static ShareTrack.WebShareData shareData;

    /**
     * Lollipop-and-later chooser callback from onShowFileChooser; onActivityResult gives it
     * precedence over uploadMessage, and it is cleared once a value has been delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-Uri callback used by the openFileChooser overloads; it receives null when the pick is
     * cancelled and is then cleared.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Decides in addJavascriptBridge whether the "android" bridge is installed; ACTION_VIEW
     * launches always set it to true.
     */
    private boolean loadJsEnabled = false;
    /**
     * When true, every finished page load also runs the page's refreshHunterProduct data refresh.
     */
    private boolean queryStock = false;
    private boolean isFromSplash;
    private boolean canNotBack;
    /**
     * Tracks whether the title dropdown (clubActivityNav) is open; every open and close path
     * updates it together with the arrow image and title color.
     */
    private boolean isTitleListExpanded = false;
    private ImageButton backButton;
    private ImageButton homeButton;
    private ImageButton shareButton;
    private ImageButton likedButton;
    private TextView titleText;
    private ControllableProgressBar loadingProgressBar = null;
    private View shareDialogView;
    private Dialog shareDialog;
    private TextView createPictureView;
    private TextView wishShareFriendView;
    private TextView wishShareCircleView;
    private TextView wishShareSinaView;
    private RelativeLayout actionBarLayout;
    private RelativeLayout titleLayout;
    private ImageView titleArrow;
    private ListView cityListView;
    private ListView activityListView;
    private ListView singleRowListView;
    private MyClubCityAdapter cityAdapter;
    private MyClubCityCategoryAdapter categoryAdapter;
    private MySingerListAdapter webListAdapter;
    private ImageView actionBarIcon;
    private RelativeLayout clubActivityNav;
    private RelativeLayout downloadLayout;
    private WebView webView;
    protected ILoadLayoutUi loadLayoutUi;
    /**
     * Saved by startCommentActivity so that, after a login started with commentLoginRequestCode,
     * onActivityResult can open the comments screen for the same trip and track.
     */
    private long tripId;
    private long trackId;
    /**
     * Stored by addFollowings before the follow request or login is started.
     */
    private long followUserId;
    /**
     * Set by showOrderComment and showWriteHunterReview; messageHandler reads both orderId and
     * isOrderComment when the comment-status reply (request 17) arrives.
     */
    private long orderId;
    /**
     * -1 means no product is known; loadWishInfo sends nothing in that case, and setWishlistState
     * replaces it only with positive ids.
     */
    private long productId = -1;

    private boolean isOrderComment;
    /**
     * Index of the highlighted row in MyClubCityAdapter, updated by the city list click handler
     * and by the dropdown opener in setClubActivityList.
     */
    private int selectedCityIndex;
    private WXPay wxPay;
    private IWXAPI wxApi;
    private String currentUrl;
    /**
     * Set by the page through setDisableBack; while true, onBackPressed finishes the page instead
     * of navigating web history.
     */
    private boolean disableBack;
    /**
     * URL of the most recent page start; onPageStarted uses it to tell a first load from a reload
     * after an error.
     */
    String startedUrl;
    /**
     * Raw text given to loadDownLoadButton, forwarded unchanged to the offline download service.
     */
    private String offlineRouteCoverData;
    /**
     * URL loaded by loadCurrentUrl before any offline substitution; it names the offline directory
     * and is the share link fallback in the ten-argument loadShareButton.
     */
    private String baseUrl;
    /**
     * Set by the page; when non-empty, back presses load this URL instead of going back in
     * history.
     */
    private String goBackUrl;
    /**
     * First element is the page URL set by loadCurrentUrl, followed by every URL the WebView
     * requests; the whole list is handed to the download service as the files to save.
     */
    private ArrayList<String> cachedUrls;
    private String offlineRoutePath;
    private Handler handler;
    private ImageButton downloadButton;
    private DownOfflineRouteBroadCast downOfflineReceiver;
    private Activity activity;

    /**
     * Bookmark state reported first by the page; later reports are compared with it to compute
     * bookmarkChangeCount, which finishPage returns to the caller when nonzero.
     */
    private boolean bookmarked = false;
    private boolean firstBookmarkState = true;
    private int bookmarkChangeCount = 0;

    /**
     * Wish-list counterparts of the bookmark fields; the liked button reads wishlisted to decide
     * whether to delete the product or open the wish chooser.
     */
    private boolean wishlisted = false;
    private boolean firstWishState = true;
    private int wishChangeCount = 0;

    private boolean showTitle = true;

    private CompositeSubscription subscriptions;
    private NetCityHunterManager cityHunterManager;
    private NetUtilityManager utilityManager;
    private NetUserManager userManager;

    /**
     * Set on the first liked-button tap; setBookmarkState shows the saved toast only once this is
     * true, so the page's initial state report stays silent.
     */
    private boolean likeClicked;
    /**
     * wishListEnabled takes precedence over likedEnabled when the liked button is tapped; both are
     * written directly on the bridge thread.
     */
    private boolean wishListEnabled;
    private boolean likedEnabled;

    /**
     * 1 selects a black theme, disables zoom and wide viewport, and makes back finish the activity
     * at once; -1 when the extra is absent.
     */
    private int keyMode;
    /**
     * Keeps the intent in a field rather than in fragment arguments; parseIntent reads only this
     * field, so an instance must be created through this method or newUrlInstance for any URL to
     * load.
     */
    public static WebViewFragment newInstance(Intent intent) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.intent = intent;
        return fragment;
    }

    public static WebViewFragment newUrlInstance(String url, boolean isShowTitle) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("show_title",isShowTitle);
        Logger.d("url=" + url);
        return newInstance(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Mode 2 selects the hunter theme and layout and skips the RxBus subscription, so
        // subscriptions stays null there and onDestroy checks for that.
        if (PrefUtils.getCurrentMode(getActivity()) == 2) {
            getActivity().setTheme(R.style.HunterAppTheme_NoActionBar);
            Utility.setStatusBarColorRes(getActivity(), R.color.black);
            rootView = inflater.inflate(R.layout.webview_activity_hunter, null);
        } else {
            getActivity().setTheme(R.style.OblaRelAppTheme_NoActionBar);
            rootView = inflater.inflate(R.layout.webview_activity, null);
            subscribeRxBus();
        }
        parseIntent();
        initViews(rootView);
        initShareDialog();
        setClickListeners();
        addJavascriptBridge();
        loadCurrentUrl();

        // Wraps root_container and the WebView in a loading/error layout; its reload view calls
        // back into reload() through this fragment's controller role.
        LoadLayoutUi.Builder builder =
            LoadLayoutUi.Builder.create(getActivity(),
                this,
                (ViewGroup) rootView.findViewById(R.id.root_container),
                webView);
        builder.setReloadView(R.layout.view_webview_reload, R.id.tv_reload, R.id.btn_reload);

        loadLayoutUi = builder.build();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (wxPayReceiver != null) {
            getActivity().unregisterReceiver(wxPayReceiver);
        }

        if (downOfflineReceiver != null) {
            getActivity().unregisterReceiver(downOfflineReceiver);
        }

        super.onDestroy();
        if (cachedUrls != null) {
            synchronized (cachedUrls) {
                cachedUrls.clear();
            }
        }
        if (webView != null) {
            // Zoom controls are turned back on and the view hidden before the delayed destroy that
            // the existing comment describes.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // 缩放按钮超时消失后再销毁 WebView
            long timer = ViewConfiguration.getZoomControlsTimeout();
            // The timer fires on its own thread, so destroy is posted to the handler created in
            // initViews to run on the main thread that owns the WebView.
            Timer t = new Timer();
            t.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webView.destroy();
                                webView = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, timer);
        }

        // Paired with the registrations made in startLifeStoryEditActivity and
        // startProductChoosePhotoActivity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void reload() {
        if (loadLayoutUi != null && webView != null) {
            loadError = false;
            loadLayoutUi.showLoading(false);
            webView.reload();
        }
    }

    private void registerDownOfflineReceiver() {
        // A global activity receiver, not a local one; its action string must match the broadcast
        // sent when an offline route download ends, and onDestroy unregisters it.
        downOfflineReceiver = new DownOfflineRouteBroadCast();
        IntentFilter filter = new IntentFilter("com.oblarel.view.DownOfflineRouteBroadCast");
        getActivity().registerReceiver(downOfflineReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("debug", "ActivityResult = " + resultCode + "; requestCode = " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == friendshipRequestCode) {
                int relationship = data.getIntExtra("relationship", 1);
                // relationship defaults to 1 when the result carries no such extra.
                webView.loadUrl(String.format("javascript:changeFriendshipCallback(%s, %s)", 1,
                        relationship));
            } else if (requestCode == commentRequestCode) {
                boolean liked = data.getBooleanExtra("liked", false);
                int likeCount = data.getIntExtra("likeCount", 0);
                int commentCount = data.getIntExtra("commentsCount", 0);
                boolean success = data.getBooleanExtra("success", false);

                webView.loadUrl(String.format(
                        "javascript:startCommentActivityCallback(%s, %s, %s, %s)", liked, likeCount,
                        commentCount, success));
                // Marks the hosting activity's result so the previous screen reloads;
                // setReloadResult replaces any result set earlier.
                setReloadResult(true);
            } else if (requestCode == cancelOrderRequestCode) {
                Utility.showToast(activity, R.string.toast_order_cancel_success);
                webView.reload();

            } else if (requestCode == orderRequestCode || requestCode == 12) {
                webView.reload();

            } else if (requestCode == 13) {

                // 13 comes from introduceToHunter. The early return skips the login and
                // file-chooser stages for this code.
                if (data != null && data.getBooleanExtra("sendOk", false)) {
                    showSendToHunterToast();
                }
                return;
            } else if (requestCode == 14) {
                webView.reload();
            } else if (requestCode == 1005) {
                webView.reload();
                setReloadResult(true);
            } else if (requestCode == webActivityRequestCode && data.getBooleanExtra("reload", false)) {
                webView.reload();
            }
        }
        // Each login screen was started with its own code so that, once the user is logged in, the
        // action that needed the login can continue. If the user backs out of login, getUserId
        // stays -1 and nothing in this stage runs.
        if (UserCenter.getDefaultInstance().getUserId() != -1) {
            if (requestCode == inviteFriendRequestCode) {
                loadCurrentUrl();
                Intent addFriendsIntent = new Intent();
                addFriendsIntent.setClass(activity, AddFriendsActivity.class);
                addFriendsIntent.putExtra("invite_friend", true);
                startActivity(addFriendsIntent);
            } else if (requestCode == commentLoginRequestCode) {
                loadCurrentUrl();
                Intent commentsIntent = new Intent();
                commentsIntent.setClass(activity, CommentsActivity.class);
                commentsIntent.putExtra("tripId", tripId);
                commentsIntent.putExtra("trackId", trackId);
                commentsIntent.putExtra("inrush", true);
                startActivityForResult(commentsIntent, commentRequestCode);
            } else if (requestCode == 2
                    || requestCode == followLoginRequestCode) {
                loadCurrentUrl();
            }
        }

        // The Lollipop callback is answered first; otherwise the older single-Uri callback gets
        // the picked Uri, or null on cancel or a missing intent, and is cleared so a later chooser
        // starts fresh.
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback != null) {
                onFileChooserResult(requestCode, resultCode, data);
                return;
            }

            if (uploadMessage == null) {
                return;
            }

            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[] { Uri.parse(dataString) };
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    /**
     * Fills currentUrl and the page flags from the stored intent and logs and returns when none
     * was given.
     */
    private void parseIntent() {
        if (intent == null) {
            Log.e(WebViewFragment.class.getSimpleName(),
                    "analysisIntent error!");
            return;
        }

        // Deep links carry the page address in the "url" query parameter and always enable the
        // bridge; productId, isFromSplash and canNotBack keep their defaults on this path.
        // getData() must be non-null for such intents.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            currentUrl = intent.getData().getQueryParameter("url");
            loadJsEnabled = true;
        } else {
            currentUrl = intent.getStringExtra("url");
            productId = intent.getLongExtra("product_id", -1);
            loadJsEnabled = intent.getBooleanExtra("isLoadJS", true);
            isFromSplash = intent.getBooleanExtra("isFromSplash", false);
            canNotBack = intent.getBooleanExtra("canNotBack", false);
        }

        if (currentUrl != null && !currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
            currentUrl = "http://" + currentUrl;
        }

        // These extras are read for both launch paths; show_title defaults to true and key_mode to
        // -1.
        queryStock = intent.getBooleanExtra("query_stock", false);

        showTitle = intent.getBooleanExtra("show_title",true);
        keyMode = intent.getIntExtra("key_mode", -1);
    }

    /**
     * Substring match against two fixed password-reset addresses; startLoginActivity finishes the
     * activity instead of opening login on these pages. currentUrl must be non-null.
     */
    private boolean isPasswordResetUrl() {
        return currentUrl.contains("http://web.tripsite.example/accounts/reset_password/") || currentUrl.contains("http://web.tripsite.example/accounts/password/reset/mobile/?type=phone");
    }

    private void loadCurrentUrl() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        synchronized (cachedUrls) {
            cachedUrls.clear();
            cachedUrls.add(currentUrl);
        }
        baseUrl = currentUrl;
        // baseUrl equals currentUrl at this point, so the directory and the index file share the
        // same md5 name; loadDownLoadButton rebuilds the same path from cachedUrls.get(0).
        File dir = PathUtility.getOffRouteDir(Utility.md5(baseUrl));
        offlineRoutePath = dir.getAbsolutePath();
        File index = new File(offlineRoutePath, Utility.md5(currentUrl));
        if (index.exists() && !Utility.isNetworkConnected(getActivity())) {
            currentUrl = "file:///" + offlineRoutePath + "/" + Utility.md5(currentUrl);
        }
        webView.loadUrl(currentUrl);
    }

    private void initViews(View rootView) {
        // handler and cachedUrls are created first because onDestroy, loadCurrentUrl and request
        // interception all depend on them.
        handler = new Handler();
        cachedUrls = new ArrayList<String>();
        // A default root for offline files; loadCurrentUrl replaces it with the page-specific
        // directory.
        offlineRoutePath = PathUtility.getOffRouteDir("").getAbsolutePath();

        userManager = new NetUserManager(getActivity());

        downloadButton = (ImageButton) rootView.findViewById(R.id.btnDownTrip);
        loadingProgressBar = (ControllableProgressBar) rootView
                .findViewById(R.id.pb_down_webview_downing);
        downloadLayout = (RelativeLayout) rootView.findViewById(R.id.rl_down);
        registerDownOfflineReceiver();
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        homeButton = (ImageButton) rootView.findViewById(R.id.btnHome);
        shareButton = (ImageButton) rootView.findViewById(R.id.btnShare);
        likedButton = (ImageButton) rootView.findViewById(R.id.btnLiked);
        webView = (WebView) rootView.findViewById(R.id.webView);
        titleText = (TextView) rootView.findViewById(R.id.tvActionTitle);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rlTitle);
        actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actionbar);
        // The whole action bar is removed for pages that must not be left or that asked for no
        // title.
        if (canNotBack || !showTitle) {
            actionBarLayout.setVisibility(View.GONE);
        }
        clubActivityNav = (RelativeLayout) rootView.findViewById(R.id.rlClubActivityNav);
        titleArrow = (ImageView) rootView.findViewById(R.id.ivTitleArrow);
        cityListView = (ListView) rootView.findViewById(R.id.clubActivityCityListView);
        activityListView = (ListView) rootView.findViewById(R.id.clubActivityListView);
        singleRowListView = (ListView) rootView.findViewById(R.id.lvSingleRow);
        actionBarIcon = (ImageView) rootView.findViewById(R.id.ivActionbarIcon);

        // The share button opens the bottom dialog built by initShareDialog, which onCreateView
        // calls after this method; taps arrive only after both have run.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showShareDialog();
            }
        });

        // Pages opened from a hunter message get an accent-colored bar and orange back button.
        if (intent != null && intent.getBooleanExtra("isFromHunterMsg", false)) {
            actionBarLayout.setBackgroundResource(R.color.chh_accent);
            backButton.setBackgroundResource(R.drawable.
                    cityhunter_hunter_orange_btn_bg_selector);
        }

        if (keyMode == 1) {
            actionBarLayout.setBackgroundResource(R.color.black);
            rootView.setBackgroundResource(R.color.black);
            backButton.setBackgroundResource(R.color.black);
            Utility.setStatusBarColorRes(getActivity(), R.color.black);
        }
        // The confirm button of the WeChat pay dialog reloads this page through
        // reloadClickListener.
        wxPay = new WXPay(getActivity());
        wxPay.setConfirmClickListener(reloadClickListener);

        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        WebSettings web = webView.getSettings();
        web.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.setUseWideViewPort(true);
        web.setSavePassword(true);
        web.setSaveFormData(true);
        web.setDomStorageEnabled(true);
        web.setJavaScriptEnabled(true);
        web.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setCacheMode(WebSettings.LOAD_DEFAULT);

        String cacheDirPath = getActivity().getApplicationContext()
                .getDir("webCaCheDatabase", Context.MODE_PRIVATE).getPath();
        // App cache limit of 1024 * 1024 * 8 = 8,388,608 bytes, stored in the private
        // webCaCheDatabase directory.
        web.setAppCacheMaxSize(1024 * 1024 * 8);
        web.setAppCachePath(cacheDirPath);
        // 设置支持缓存
        web.setAllowFileAccess(true);
        web.setAppCacheEnabled(true);

        // Appends the value from Utility.getReferer to the default user agent rather than
        // replacing it.
        web.setUserAgentString(web.getUserAgentString() + Utility.getReferer(getActivity()));
        // Pinch zoom stays on while setZoomControlGone swaps in a controller whose on-screen zoom
        // buttons are hidden.
        web.setBuiltInZoomControls(true);
        setZoomControlGone(webView);
        // 打开地理库
        web.setDatabaseEnabled(true);
        String dir = getActivity().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // Geolocation permissions are stored in the private "database" directory; the chrome
        // client asks the user for each origin.
        web.setGeolocationEnabled(true);
        web.setGeolocationDatabasePath(dir);

        // Runs after the general settings, so keyMode 1 overrides the zoom and wide-viewport
        // values set above.
        if (keyMode == 1) {
            web.setBuiltInZoomControls(false);
            web.setUseWideViewPort(false);
        }

        setupChromeClient();
        setupWebViewClient();

        // Downloads are not handled in the WebView; the URL is handed to any app that can view it,
        // and a failure such as no matching app shows a toast.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(WebViewFragment.class.getSimpleName(), e.getMessage());
                    ToastUtils.showToast(CrashApplication.getInstance(),
                            R.string.down_failed);
                }
            }
        });

        cityHunterManager = new NetCityHunterManager(getActivity());
        utilityManager = new NetUtilityManager(getActivity());

        // Cached because bridge methods and receivers use this reference; it is assigned before
        // the pay receiver is registered.
        activity = getActivity();
        // Receives the pay-result broadcast from the WeChat pay entry screen; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wxpay_callback_msg");
        getActivity().registerReceiver(wxPayReceiver, filter);
        // Clears the WebView cache, including disk files, each time the view is created.
        webView.clearCache(true);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("oblarel://")) {
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (IntentUtils.isIntentAvailable(getActivity(), linkIntent)) {
                        startActivity(linkIntent);
                    }
                } else if(url.startsWith("bainuo://")) {
                    // bainuo:// 链接不处理
                } else if (url.startsWith("cmbnetpay")) {
                    return false;
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                if(!TextUtils.isEmpty(startedUrl) && loadError) {
                    showLoading(true);
                } else {
                    showLoading(false);
                }
                startedUrl = url;
                resetTitleBar();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, currentUrl);
                view.loadUrl("javascript:onPageLoad()");
                if (queryStock) {
                    view.loadUrl("javascript:btAppSchema.refreshAppData('refreshHunterProduct')");
                }
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                loadLayoutUi.showContent();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Logger.debug("debug_", "onReceivedSslError");
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    response = null;
                }

                if (url.endsWith("js") || url.endsWith("css") || url.contains("jpg") || url.contains("JPG") ||
                        url.contains("png") || url.contains("PNG") || url.contains("covers")) {

                }

                synchronized (cachedUrls) {
                    cachedUrls.add(url);
                }
                if (Utility.isNetworkConnected(activity)) {

                } else {
                    File cacheFile = new File(offlineRoutePath, Utility.md5(url));
                    FileInputStream inputStream;
                    if (cacheFile.exists()) {
                        try {
                            if (url.endsWith("css")) {
                                inputStream = new FileInputStream(cacheFile);
                                response = new WebResourceResponse("", "UTF-8", inputStream);
                            } else if (url.contains("jpg") || url.contains("JPG") || url.contains("png") || url.contains("PNG")) {
                                inputStream = new FileInputStream(cacheFile);
                                response = new WebResourceResponse("image/*", "UTF-8", inputStream);
                            } else {
                                inputStream = new FileInputStream(cacheFile);
                                response = new WebResourceResponse("application/x-javascript", "UTF-8", inputStream);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return response;
            }

        });
    }

    private void setupChromeClient() {
        OblarelWebChromeClient chromeClient = new OblarelWebChromeClient() {

            // Asks the user for each origin; cancel denies and OK grants, both with retain=false,
            // so the choice is not stored for later requests.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                        .setTitle(origin)
                        .setMessage("是否允许该网页获取您的位置？")
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                callback.invoke(origin, true, false);
                            }
                        })
                        .create());
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallback == null) {
                    return false;
                }

                WebViewFragment.this.filePathCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                WebViewFragment.this.startActivityForResult(
                        Intent.createChooser(i, "完成操作需要使用"), fileChooserRequestCode);
                return true;
            }

            // The openFileChooser overloads feed the single-Uri uploadMessage path that
            // onActivityResult completes; like onShowFileChooser they ignore acceptType and
            // capture and always ask for images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebViewFragment.this.startActivityForResult(
                        Intent.createChooser(i, "完成操作需要使用"), fileChooserRequestCode);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebViewFragment.this.startActivityForResult(
                        Intent.createChooser(i, "完成操作需要使用"), fileChooserRequestCode);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                // Only the three-argument overload ignores a null callback; the other two store
                // whatever they receive.
                if (uploadMsg == null) {
                    return;
                }
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebViewFragment.this.startActivityForResult(
                        Intent.createChooser(i, "完成操作需要使用"), fileChooserRequestCode);
            }

        };

        // For a non-null webView the instanceof test is true, so the client is installed through
        // VdsAgent.setWebChromeClient.
        if (webView instanceof WebView){
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }
        else {
            webView.setWebChromeClient(chromeClient);
        }
    }

    /**
     * The flag is passed on unchanged; callers pass true after an error or for bridge-driven
     * loading and false for an ordinary page start.
     */
    private void showLoading(boolean showMomentBitmap) {
        loadLayoutUi.showLoading(showMomentBitmap);
    }

    /**
     * Calls hideError only when no load error was recorded, so the state set by onReceivedError
     * stays on screen until a successful reload.
     */
    private void hideLoading() {
        if (!loadError) {
            loadLayoutUi.hideError();
        }
    }

    /**
     * Always returns true so the host does not apply its own back handling. Order of precedence:
     * keyMode 1 finishes; otherwise the page may save its contact first, then disableBack
     * finishes, a goBackUrl is loaded, web history goes back, and only when none of these apply
     * the page finishes unless canNotBack is set, in which case nothing happens.
     */
    public boolean onBackPressed() {
        if (keyMode == 1) {
            getActivity().finish();
        } else {
            saveContact();
            if (disableBack) {
                finishPage();
            } else if(!TextUtils.isEmpty(goBackUrl)){
                webView.loadUrl(goBackUrl);
            } else if (webView.canGoBack()){
                webView.goBack();
            }else if (!canNotBack) {
                finishPage();
            }
        }
        return true;
    }

    /**
     * When launched from inside the app (from splash, or while the main or hunter activity is
     * alive) it just finishes, returning bookmarkChangeCount as liked_changed_count when nonzero.
     * Otherwise it starts MainActivity in a new task before finishing, so closing this page leads
     * to the main screen.
     */
    private void finishPage() {
        if (isFromSplash || OblaRelActivity.active || CityHunterHunterFragmentActivity.isRunning) {
            if (bookmarkChangeCount != 0) {
                Intent intent = new Intent();
                intent.putExtra("liked_changed_count", bookmarkChangeCount);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Listens on the app-wide RxBus; a CreateWishEvent marks the product as wish-listed and shows
     * the checked icon. The subscription is ended in onDestroy.
     */
    private void subscribeRxBus() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof CreateWishActivity.CreateWishEvent) {
                    wishlisted = true;
                    likedButton.setImageResource(R.drawable.btn_spot_liked_check_normal);
                }
            }
        }));
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(activity);
            }
        });

        // likeClicked is set first so the following bookmark report may toast. Logged-out users go
        // to login. With the wish list enabled, a listed product is removed at once (icon, server
        // delete and a DeleteProductEvent when the bus has observers), while an unlisted one opens
        // the wish chooser and becomes listed later through CreateWishEvent. Otherwise, with
        // liking enabled, the page toggles the bookmark and reports back through setBookmarkState.
        likedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                likeClicked = true;
                if (UserCenter.getInstance(activity).getUserId() == -1) {
                    Intent addFriendsIntent = new Intent();
                    addFriendsIntent.setClass(activity, LoginActivity.class);
                    startActivity(addFriendsIntent);
                } else {
                    if (wishListEnabled) {
                        if (wishlisted) {
                            wishlisted = false;
                            likedButton.setImageResource(R.drawable.btn_spot_liked_normal);

                            // 删除心愿
                            NetWishManager netWishManager = new NetWishManager(CrashApplication.getInstance());
                            netWishManager.deleteProductFromWish(productId);
                            if (RxBus.getInstance().hasObservers()) {
                                WishDetailActivity.DeleteProductEvent deleteProductEvent = new WishDetailActivity.DeleteProductEvent();
                                deleteProductEvent.setmProductId(productId);
                                RxBus.getInstance().send(deleteProductEvent);
                            }
                        } else {
                            ChooseWishActivity.start(getActivity(), productId);
                        }
                    } else if (likedEnabled) {
                        webView.loadUrl("javascript:btAppSchema.toggleBookmark()");
                    }
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, index, arg3);
                // Swaps the right-hand list to the clicked city's activities and moves the
                // highlight; both adapters are refreshed because their data changed.
                categoryAdapter.clubActivity = cityAdapter.netClub.get(index).clubActivity;
                categoryAdapter.notifyDataSetChanged();
                selectedCityIndex = index;
                cityAdapter.notifyDataSetChanged();
            }
        });

        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, index, arg3);
                // A different activity URL is loaded with the error-style loading view; picking
                // the current one only closes the dropdown.
                String activityUrl = categoryAdapter.clubActivity.get(index).htmlUrl;
                if (!activityUrl.equals(currentUrl)) {
                    currentUrl = activityUrl;
                    showLoading(true);
                    webView.loadUrl(currentUrl);
                }
                clubActivityNav.setVisibility(View.GONE);
                titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_normal);
                titleText.setTextColor(getResources().getColor(R.color.white));
                isTitleListExpanded = false;
            }
        });

        singleRowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                VdsAgent.onItemClick(this, arg0, view, index, arg3);
                // Loads the entry's returnValue directly; currentUrl is updated later by
                // onPageFinished.
                NetWebListObject netWebListObject = webListAdapter.netWebListObjects.get(index);
                webView.loadUrl(netWebListObject.returnValue);

                clubActivityNav.setVisibility(View.GONE);
                titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_normal);
                actionBarIcon.setVisibility(View.GONE);
                titleText.setTextColor(getResources().getColor(R.color.white));
                isTitleListExpanded = false;
            }
        });

        // Tapping the dim overlay closes the dropdown the same way a list pick does.
        clubActivityNav.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clubActivityNav.setVisibility(View.GONE);
                isTitleListExpanded = false;
                titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_normal);
                actionBarIcon.setVisibility(View.GONE);
                titleText.setTextColor(getResources().getColor(R.color.white));
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Logged-out users go to login. Otherwise the button is disabled and an
                // indeterminate bar shown until DownOfflineRouteBroadCast reports back; the
                // service gets the target directory, every URL in cachedUrls, the cover data and a
                // flag that the receiver uses to recognise the reply.
                if (UserCenter.getDefaultInstance().getUserId() == -1) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(activity, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    showDownloadProgress();
                    downloadButton.setEnabled(false);
                    Intent serviceIntent = new Intent(activity, OfflineRouteDownServie.class);
                    serviceIntent.putExtra("offline_route_path", offlineRoutePath);
                    serviceIntent.putExtra("offline_route", cachedUrls);
                    serviceIntent.putExtra("offline_route_cover_data", offlineRouteCoverData);
                    serviceIntent.putExtra("offline_route_flag", "offline_route_flag");
                    getActivity().startService(serviceIntent);
                }
            }
        });
    }

    private void showDownloadProgress() {
        loadingProgressBar.startIndeterminate();
    }

    /**
     * Must run before the first loadUrl so the page can reach the bridge under the name "android";
     * with loadJsEnabled false no bridge method is reachable.
     */
    private void addJavascriptBridge() {
        if (loadJsEnabled) {
            MyJavascriptInterface myJavascriptInterface = new MyJavascriptInterface();
            webView.addJavascriptInterface(myJavascriptInterface, "android");
        }
    }

    /**
     * Mode 0 shows the single-column title list used by setTitleListView; any other value shows
     * the two-column city and activity lists used by setClubActivityList.
     */
    private void switchListMode(int mode) {
        if (mode == 0) {
            singleRowListView.setVisibility(View.VISIBLE);
            cityListView.setVisibility(View.GONE);
            activityListView.setVisibility(View.GONE);
        } else {
            singleRowListView.setVisibility(View.GONE);
            cityListView.setVisibility(View.VISIBLE);
            activityListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the title and arrow; the page brings them back through setTitle, setTitleListView or
     * setClubActivityList.
     */
    private void hideTitleBar() {
        actionBarLayout.setOnClickListener(null);
        titleArrow.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    /**
     * With the share button gone the liked button's margins are cleared; showShareButton restores
     * a negative 8 dp right margin.
     */
    private void hideShareButton() {
        shareButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) likedButton.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        likedButton.setLayoutParams(lp);
    }

    private void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) likedButton.getLayoutParams();
        lp.setMargins(0, 0, -Utility.dipToPx(CrashApplication.getInstance(), 8.0F), 0);
        likedButton.setLayoutParams(lp);
    }

    private void hideLikedButton() {
        likedButton.setVisibility(View.GONE);
    }

    private void hideDownloadLayout() {
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Called on every page start so controls from the previous page do not carry over.
     */
    private void resetTitleBar() {
        hideTitleBar();
        hideShareButton();
        hideLikedButton();
        hideDownloadLayout();
    }

    /**
     * Uses reflection to replace WebView's private mZoomButtonsController field with a controller
     * whose zoom buttons are hidden. On platforms without that field, NoSuchFieldException is
     * caught and printed and the default controls stay.
     */
    public void setZoomControlGone(View view) {
        Field field;
        Class<WebView> webViewClass;
        try {
            webViewClass = WebView.class;
            field = webViewClass.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);

            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /**
     * The TypeReference keeps the generic EvaluateDetail type so fastjson builds data as
     * EvaluateDetail; httpListener calls this off the UI thread and passes the result in msg.obj.
     */
    private NetCityHunterBase<EvaluateDetail> parseEvaluateDetail(String response) {
        return JSON.parseObject(response,
            new TypeReference<NetCityHunterBase<EvaluateDetail>>() {
            });
    }

    /**
     * Pages whose URL contains "savecontact" get their save hook run before back navigation
     * continues.
     */
    private void saveContact() {
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("savecontact")) {
            webView.loadUrl("javascript:btAppSchema.saveContact()");
        }
    }

    /**
     * Confirms the introduction to the hunter and asks the page to refresh itself.
     */
    private void showSendToHunterToast() {
        Toast toast = Toast.makeText(getActivity(),
                getResources().getString(R.string.sendto_hunter_btn_ok), Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
        webView.loadUrl("javascript:btAppSchema.refreshPage()");
    }

    /**
     * Lists the activities of the selected city; the outer class assigns clubActivity directly and
     * then calls notifyDataSetChanged. A null list counts as empty, and getItem returns the index
     * rather than the element.
     */
    public class MyClubCityCategoryAdapter extends BaseAdapter {
        private List<NetClubActivity> clubActivity;

        @Override
        public int getCount() {
            int count = 0;
            if (clubActivity != null) {
                count = clubActivity.size();
            }
            return count;
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()
                        .getApplicationContext()).inflate(
                        R.layout.club_activity_group_view_item, null);
            }

            TextView title = (TextView) convertView
                    .findViewById(R.id.tvClub);
            NetClubActivity netClubActivity = clubActivity.get(index);
            title.setText(netClubActivity.name + ": "
                    + netClubActivity.title);
            return convertView;
        }
    }

    /**
     * Lists the cities; the row at selectedCityIndex gets the highlight color and every other row
     * the normal selector, which a recycled view needs reset.
     */
    public class MyClubCityAdapter extends BaseAdapter {
        private List<NetClub> netClub;

        @Override
        public int getCount() {
            int count = 0;
            if (netClub != null) {
                count = netClub.size();
            }
            return count;
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup group) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()
                        .getApplicationContext()).inflate(
                        R.layout.club_activity_group_view, null);
            }
            if (index == selectedCityIndex) {
                convertView
                        .setBackgroundResource(R.color.poi_track_corners_normal);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.club_city_listview_item);
            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.tvClubCity);
            NetClub club = netClub.get(index);
            title.setText(club.city);

            return convertView;
        }
    }

    /**
     * Rows of the single-column title list; the entry flagged isCurrent is drawn in the highlight
     * color.
     */
    public class MySingerListAdapter extends BaseAdapter {
        private List<NetWebListObject> netWebListObjects;

        @Override
        public int getCount() {
            int count = 0;
            if (netWebListObjects != null) {
                count = netWebListObjects.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup group) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.webactivity_singer_listview_item, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.tvClub);
            NetWebListObject object = netWebListObjects.get(index);
            title.setText(object.title);
            if (object.isCurrent) {
                title.setTextColor(getResources().getColor(R.color.tracksNotes));
            } else {
                title.setTextColor(getResources().getColor(R.color.hintColor));
            }

            return convertView;
        }

        /**
         * Returns the first entry flagged isCurrent, or -1 when none is flagged or the list is
         * empty.
         */
        public int getSelectedPosition() {
            int position = -1;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (netWebListObjects.get(i).isCurrent) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * Caps the list at five rows: with more than five entries the height becomes five times
         * the measured first row plus five dividers, e.g. 8 entries, 40 px rows and 1 px dividers
         * give 205 px. Five or fewer entries keep the layout height.
         */
        public void refreshListViewHeight() {
            Logger.debug("debug", "refreshListViewHeight");
            int count = getCount();
            if (count > 5) {
                View temp = getView(0, null, singleRowListView);
                // measure(0, 0) is an UNSPECIFIED spec in both directions, so the row reports its
                // natural height.
                temp.measure(0, 0);
                Logger.debug("debug", "5 height = " + temp.getMeasuredHeight());
                ViewGroup.LayoutParams lp = singleRowListView.getLayoutParams();
                lp.height = temp.getMeasuredHeight() * 5 + singleRowListView.getDividerHeight() * 5;
            }
        }
    }

    /**
     * Receives the result broadcast from the offline download service, filtered by the same flag
     * string the download button sent.
     */
    class DownOfflineRouteBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String offlineRouteFlag = intent.getStringExtra("offline_route_flag");
                if (!"offline_route_flag".equals(offlineRouteFlag)) {
                    return;
                }

                String downStatus = intent.getStringExtra("down_status");
                // Success hides the download bar; any other status re-enables the button and hides
                // the progress bar so the user can try again.
                if ("down_success".equals(downStatus)) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    downloadButton.setEnabled(true);
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Set by onReceivedError and cleared by reload(); hideLoading and onPageStarted read it.
     */
    boolean loadError = false;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Messages come from httpListener, setTitleListView and the pay
     * thread. The checks are separate ifs, so each message is tested against every branch; an arg1
     * of -1 only shows the network toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.toast_error_network);
            }

            // A follow reply with arg2 1 tells the page the relationship is now 2; any failure
            // calls changeFriendshipCallback(0).
            if (msg.arg1 == friendshipRequestCode) {
                if (msg.arg2 == 1) {
                    webView.loadUrl(String.format(
                            "javascript:changeFriendshipCallback(1, %s)",
                            2));
                } else {
                    webView.loadUrl("javascript:changeFriendshipCallback(0)");
                }
            }

            // Sets up the single-column title dropdown from the list in msg.obj. The title becomes
            // the current entry's title, or the first entry's when none is current; the
            // titleLayout click listener is replaced on each message.
            if (msg.arg1 == clubListRequestCode) {
                titleArrow.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);

                switchListMode(0);

                if (webListAdapter == null) {
                    webListAdapter = new MySingerListAdapter();
                    singleRowListView.setAdapter(webListAdapter);
                }

                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (!isTitleListExpanded) {
                            titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_presssed);
                            clubActivityNav.setVisibility(View.VISIBLE);
                            actionBarIcon.setVisibility(View.VISIBLE);
                            titleText.setTextColor(getResources().getColor(R.color.btnRegister));
                            isTitleListExpanded = true;

                            int selectedIndex = webListAdapter.getSelectedPosition();
                            // Opening scrolls so the current entry sits two rows below the top:
                            // index 5 gives setSelection(3), while 0 and 1 are used as they are.
                            if (selectedIndex > 1) {
                                selectedIndex -= 2;
                            }

                            singleRowListView.setSelection(selectedIndex);
                        } else {
                            titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_normal);
                            clubActivityNav.setVisibility(View.GONE);
                            actionBarIcon.setVisibility(View.GONE);
                            titleText.setTextColor(getResources().getColor(R.color.white));
                            isTitleListExpanded = false;
                        }
                    }
                });
                webListAdapter.netWebListObjects = (List<NetWebListObject>)msg.obj;
                webListAdapter.notifyDataSetChanged();
                int selectedIndex = webListAdapter.getSelectedPosition();
                if (selectedIndex == -1)
                    selectedIndex = 0;

                NetWebListObject object = webListAdapter.netWebListObjects.get(selectedIndex);
                titleText.setText(object.title);
                webListAdapter.refreshListViewHeight();
            }

            if (msg.arg1 == wxPayRequestCode) {
                // Success sends the prepared pay request and tells the page the request was
                // issued; the final outcome comes later through wxPayReceiver. A failure without a
                // message shows only the network toast and sends no callback, otherwise the
                // message is shown and the page gets false.
                if (msg.arg2 == 1) {
                    NetWxPayInfo payInfo = (NetWxPayInfo)msg.obj;
                    wxPay.sendReq(payInfo);
                    webView.loadUrl("javascript:btAppSchema.paymentRequestCallback('wxpay',true)");
                } else {
                    String desc = (String)msg.obj;
                    if (desc == null || desc.isEmpty()) {
                        Utility.showToast(getActivity(), R.string.toast_error_network);
                    } else {
                        wxPay.showError(desc);
                        webView.loadUrl("javascript:btAppSchema.paymentRequestCallback('wxpay',false)");
                    }
                }

                hideLoading();
            }

            // Only a successful bind updates the stored binding flag; the loading view is hidden
            // either way.
            if (msg.arg1 == sinaBindRequestCode) {
                if (msg.arg2 == 1) {
                    UserCenter.getInstance(activity).setSinaBind(true);
                }
                hideLoading();
            }

            // Result string from aliPay's background thread; the existing comment covers the
            // success status, any status other than the two tested values reports false, and
            // "8000" sends nothing to the page.
            if (msg.arg1 == 16) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    webView.loadUrl(
                        String.format("javascript:btAppSchema.paymentResponseCallback('alipay', %s)", true));
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // "8000" 不回调页面
                } else {
                    webView.loadUrl(
                        String.format("javascript:btAppSchema.paymentResponseCallback('alipay', %s)", false));
                }
            }

            // Reply to getCommentStatus from showOrderComment or showWriteHunterReview. Both sides
            // commented opens the detail with false; neither commented, or a call from
            // showWriteHunterReview, opens the evaluation editor with result code 1005; otherwise
            // the detail opens with true. For example, from showOrderComment with only the client
            // commented, the last branch runs. A nonzero status shows the server message.
            if (msg.arg1 == 17) {
                NetCityHunterBase<EvaluateDetail> base =
                        (NetCityHunterBase<EvaluateDetail>)msg.obj;
                if (base != null) {
                    if (base.status == 0) {
                        String who = base.data.getType();
                        // who is "client" only when the type equals "client"; any other type is
                        // treated as "hunter".
                        who =
                                base.data.getType().equals(
                                        "client") ? "client"
                                        : "hunter";
                        if (base != null) {
                            if (base.data.isClientCommented()
                                    && base.data.isHunterCommented()) {
                                CityHunterEvaluateDetailActivity.startDetail(getActivity(), orderId,
                                    who, false);
                            } else if ((!base.data.isClientCommented() && !base.data
                                .isHunterCommented()) || !isOrderComment) {
                                CityHunterEvaluateContentActivity.startSingleEvaluate(getActivity(),
                                        orderId,
                                        who.equals("client") ? "client"
                                                : "hunter",
                                    CityHunterEvaluateDetailActivity.class.getSimpleName(), true,
                                    1005
                                );
                            } else {
                                CityHunterEvaluateDetailActivity.startDetail(getActivity(), orderId,
                                        who
                                            .equals("client") ? "client"
                                            : "hunter",
                                    true);
                            }
                        }
                    } else {
                        Utility.showToastMessage(getActivity(), base.message + "");
                    }
                }
            }
        }
    };

    /**
     * Turns a network reply into Messages for messageHandler. A returnCode of 0 first sends a
     * separate -1 message for the network toast and then starts a new Message, because a Message
     * already sent cannot be sent again. For example a follow reply with code 200 becomes arg1=0,
     * arg2=1.
     */
    private HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String values, int requestCode, int returnCode) {
            Message msg = new Message();
            Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode);
            if (returnCode == 0) {
                msg.arg1 = -1;
                messageHandler.sendMessage(msg);
                msg = new Message();
            }
            // Request codes with no branch below are still sent with arg2 0 and no obj.
            msg.arg1 = requestCode;
            if (requestCode == friendshipRequestCode) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            if (requestCode == wxPayRequestCode) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseWxPayInfo(values);
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(values);
                }
            }
            if (requestCode == sinaBindRequestCode || requestCode == alipayRequestCode
                    || requestCode == clubRequestCode) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            if (requestCode == 17) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                    // Only a 200 reply carries parsed data, so a failed comment-status request
                    // reaches messageHandler with obj null and that branch does nothing.
                    msg.obj = parseEvaluateDetail(values);
                } else {
                    msg.arg2 = 0;
                }
            }
            if (requestCode == wishRequestCode) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseCreatePostResponse(values);
                } else {
                    msg.arg2 = 0;
                }
            }
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
        }

        @Override
        public void onStart(int requestCode) {
        }
    };

    /**
     * Given to WXPay as its confirm action; it reloads the page to show the current order state.
     */
    private DialogInterface.OnClickListener reloadClickListener = new DialogInterface.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            webView.reload();
        }
    };

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.debug("debug", "onReq = " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.debug("debug", "onResp = " + baseResp.toString());
    }

    /**
     * Methods the page calls through window.android. WebView runs them on a background bridge
     * thread, so each one that touches views posts the work with webView.post; intents and network
     * requests are started directly.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void startWebActivity(String url) {
            if (url.toLowerCase().contains("miniprogram")) {
                String miniProgramPath = extractMiniProgramPath(url);
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(),"YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

                req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
                req.path = EncodeUtils.decodeUrl(miniProgramPath);
                req.miniprogramType = 0;
                api.sendReq(req);
            } else{
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", url);
                startActivityForResult(intent, webActivityRequestCode);
            }
        }

        @JavascriptInterface
        public void showHomeButton(boolean isShow) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        homeButton.setVisibility(View.VISIBLE);
                        hideShareButton();
                    } else {
                        homeButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            Logger.debug("debug", "setTitle = " + title);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (title != null && !title.isEmpty()) {
                        Logger.debug("debug", "rlActionBar = " + actionBarLayout + "; tvTitle = " + titleText);
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void loadShareButton(final String text, final String photo, final String qqTitle,
                                    final String qqSummary, final String qqImage, final String wechatTitleFriend,
                                    final String wechatSummaryFriend, final String wechatTitleCircle,
                                    final String wechatSummaryCircle, final String wechatImage, final String url) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("debug", "load button");
                    showShareButton();
                    homeButton.setVisibility(View.GONE);
                    ShareTrack.WebShareData data = new ShareTrack.WebShareData();
                    String[] array = text.split("http://");
                    if (array.length == 2) {
                        data.text = array[0];
                    } else {
                        data.text = text;
                    }
                    data.photo = photo;
                    data.qqTitle = qqTitle;
                    data.qqSummary = qqSummary;
                    data.qqImage = qqImage;
                    data.wechatTitleFriend = wechatTitleFriend;
                    data.wechatSummaryFriend = wechatSummaryFriend;
                    data.wechatTitleCircle = wechatTitleCircle;
                    data.wechatSummaryCircle = wechatSummaryCircle;
                    data.wechatImage = wechatImage;
                    data.shareUrl = url;
                    shareData = data;
                }
            });
        }

        @JavascriptInterface
        public void loadShareButton(final String text, final String photo, final String qqTitle,
                                    final String qqSummary, final String qqImage, final String wechatTitleFriend,
                                    final String wechatSummaryFriend, final String wechatTitleCircle,
                                    final String wechatSummaryCircle, final String wechatImage) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("debug", "load button");
                    showShareButton();
                    homeButton.setVisibility(View.GONE);
                    ShareTrack.WebShareData data = new ShareTrack.WebShareData();

                    if (text.contains("file:///")) {
                        String[] array = text.split("file:///");
                        if (array.length == 2) {
                            data.text = array[0] + baseUrl;
                        }
                    } else {
                        String[] array = text.split("http://");
                        if (array.length == 2) {
                            data.text = array[0];
                            data.shareUrl = "http://" + array[1];
                        } else {
                            data.text = text;
                            data.shareUrl = baseUrl;
                        }
                    }

                    data.photo = photo;
                    data.qqTitle = qqTitle;
                    data.qqSummary = qqSummary;
                    data.qqImage = qqImage;
                    data.wechatTitleFriend = wechatTitleFriend;
                    data.wechatSummaryFriend = wechatSummaryFriend;
                    data.wechatTitleCircle = wechatTitleCircle;
                    data.wechatSummaryCircle = wechatSummaryCircle;
                    data.wechatImage = wechatImage;
                    shareData = data;
                }
            });
        }

        @JavascriptInterface
        public void loadDownLoadButton(final String text) {
            offlineRouteCoverData = text;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    OfflineRoute offlineRoute = new OfflineRoute(text);
                    if (offlineRoute.isRoute()) {
                        File file = null;
                        if (cachedUrls.size() > 0) {
                            file = new File(offlineRoutePath, Utility.md5(cachedUrls.get(0)));
                        }

                        if (file != null) {
                            if (!file.exists()) {
                                downloadLayout.setVisibility(View.VISIBLE);
                            } else {
                                String userPath = Utility.md5(offlineRoute.getImageUrl());
                                OfflineRoute route = OfflineRoute.loadRoute(activity, userPath);
                                if (route == null) {
                                    downloadLayout.setVisibility(View.VISIBLE);
                                    removeFirstCachedUrl();
                                } else {
                                    if (!route.hasUserId(activity, UserCenter.getDefaultInstance().getNetId())) {
                                        downloadLayout.setVisibility(View.VISIBLE);
                                        removeFirstCachedUrl();
                                    }
                                }

                                if (file.length() > 0) {
                                    removeFirstCachedUrl();
                                }

                                if (!OfflineRouteDownServie.idle) {
                                    downloadLayout.setVisibility(View.VISIBLE);
                                    loadingProgressBar.setVisibility(View.VISIBLE);
                                    downloadButton.setEnabled(false);

                                    showDownloadProgress();
                                }
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setClubActivityList(final String clubString) {
            Logger.debug("debug", "setClubActivityList");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("activityList", clubString);
                    final NetClubs netClubs = BeanFactory.parseClubs(clubString);
                    switchListMode(1);
                    if (cityAdapter == null) {
                        cityAdapter = new MyClubCityAdapter();
                        categoryAdapter = new MyClubCityCategoryAdapter();
                        cityListView.setAdapter(cityAdapter);
                        activityListView.setAdapter(categoryAdapter);
                    }

                    titleArrow.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(netClubs.currnetNetClubActivity.name);
                    titleText.requestFocus();
                    titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (!isTitleListExpanded) {
                                cityAdapter.netClub = netClubs.mNetClubs;
                                int cityCount = netClubs.mNetClubs.size();
                                for (int i = 0; i < cityCount; i++) {
                                    if (netClubs.currnetNetClubActivity.place
                                            .contains(netClubs.mNetClubs.get(i).city)) {
                                        categoryAdapter.clubActivity = netClubs.mNetClubs.get(i).clubActivity;
                                        selectedCityIndex = i;
                                        categoryAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }

                                cityAdapter.notifyDataSetChanged();
                                titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_presssed);
                                clubActivityNav.setVisibility(View.VISIBLE);
                                titleText.setTextColor(getResources().getColor(R.color.btnRegister));
                                isTitleListExpanded = true;
                            } else {
                                titleArrow.setImageResource(R.drawable.icon_webview_title_arrow_normal);
                                clubActivityNav.setVisibility(View.GONE);
                                titleText.setTextColor(getResources().getColor(R.color.white));
                                isTitleListExpanded = false;
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setTitleListView(final String title) {
            Logger.debug("debug", "setTitleListView");
            if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("Undefined")) {
                List<NetWebListObject> list = BeanFactory.parseWebList(title);
                if (list != null && !list.isEmpty()) {
                    Message message = new Message();
                    message.arg1 = clubListRequestCode;
                    message.obj = list;
                    messageHandler.sendMessage(message);
                }
            }
        }

        @JavascriptInterface
        public void startLoginActivity() {
            if (isPasswordResetUrl()) {
                getActivity().finish();
            } else {
                Intent addFriendsIntent = new Intent();
                addFriendsIntent.setClass(activity, LoginActivity.class);
                startActivityForResult(addFriendsIntent, 2);
            }
        }

        @JavascriptInterface
        public void startLoginAndBrowseTrip(final long tripId, long waypointId) {
            UserCenter loginInfo = UserCenter.getInstance(getActivity()
                    .getApplicationContext());
            if (loginInfo.getUserId() == -1) {
                Intent addFriendsIntent = new Intent();
                addFriendsIntent.setClass(activity, LoginActivity.class);
                addFriendsIntent.putExtra("tripId", tripId);
                addFriendsIntent.putExtra("waypointId", waypointId);
                startActivity(addFriendsIntent);
            } else {
                startBrowseTripActivity(tripId, waypointId);
            }
        }

        @JavascriptInterface
        public void startCommentActivity(long tripId, long trackId) {
            Intent intent = new Intent();
            WebViewFragment.this.tripId = tripId;
            WebViewFragment.this.trackId = trackId;
            if (UserCenter.getInstance(activity).getUserId() == -1) {
                intent.setClass(activity, LoginActivity.class);
                startActivityForResult(intent, commentLoginRequestCode);
            } else {
                intent.setClass(activity, CommentsActivity.class);
                intent.putExtra("tripId", WebViewFragment.this.tripId);
                intent.putExtra("trackId", WebViewFragment.this.trackId);
                intent.putExtra("inrush", true);
                startActivityForResult(intent, commentRequestCode);
            }
        }

        @JavascriptInterface
        public void startSpotActivitiy(String name, String id, String type) {
            if ("5".equals(type)) {
                Intent intent = new Intent();
                intent.setClass(activity, DestinationPoiDetailActivity.class);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", "" + type);
                intent.putExtra("name", name);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, SpotActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void startSpotActivity(String name, String id, String type, String tag) {
            if ("5".equals(type)) {
                Intent intent = new Intent();
                intent.setClass(activity, DestinationPoiDetailActivity.class);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", "" + type);
                intent.putExtra("name", name);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, SpotActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id", "" + id);
                intent.putExtra("type", type);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void startSpotActivity(String name, String id, String type, String tag, long tipId) {
            Logger.debug("debug", "startSpotActivity tag = " + tag);
            if (tag != null && !tag.isEmpty()) {
                if (tag.equals("map")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AMapSpotMapActivity.class);
                    intent.putExtra("id", "" + id);
                    intent.putExtra("type", type);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                } else if ("5".equals(type)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, DestinationAllTipsActivity.class);
                    intent.putExtra("poiId", "" + id);
                    intent.putExtra("type", type);
                    Bundle mBundle = new Bundle();
                    mBundle.putLong("tip_id", tipId);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, SpotActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", "" + id);
                    intent.putExtra("type", type);
                    intent.putExtra("tag", tag);
                    Logger.debug("debug", "subTag");
                    startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void startSpotActivity(String name, String id, String type, String tag, long tipId,
                                      long tipsCount) {
            if (tag != null && !tag.isEmpty()) {
                if (tag.equals("map")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AMapSpotMapActivity.class);
                    intent.putExtra("id", "" + id);
                    intent.putExtra("type", type);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                } else if ("5".equals(type)) {
                    if (tipsCount >= 3) {
                        Intent intent = new Intent();
                        intent.setClass(activity, DestinationAllTipsActivity.class);
                        intent.putExtra("poiId", "" + id);
                        intent.putExtra("type", type);
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("tip_id", tipId);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, DestinationPoiDetailActivity.class);
                        intent.putExtra("id", "" + id);
                        intent.putExtra("type", "" + type);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, SpotActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", "" + id);
                    intent.putExtra("type", type);
                    intent.putExtra("tag", tag);
                    Logger.debug("debug", "subTag");
                    startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void startFindFriendActivity() {
            Intent addFriendsIntent = new Intent();
            if (UserCenter.getInstance(getActivity().getApplicationContext()).getUserId() == -1) {
                addFriendsIntent.setClass(activity, LoginActivity.class);
                startActivityForResult(addFriendsIntent, inviteFriendRequestCode);
            } else {
                addFriendsIntent.setClass(activity, AddFriendsActivity.class);
                addFriendsIntent.putExtra("invite_friend", true);
                startActivity(addFriendsIntent);
            }

        }

        @JavascriptInterface
        public void introduceToHunter(String title, String content, String url) {
            Intent intent = new Intent(activity, SendtoHunterActivity.class);
            intent.putExtra(SendtoHunterActivity.EXTRA_HUNTER_NAME, title);
            intent.putExtra(SendtoHunterActivity.EXTRA_HINT, content);
            intent.putExtra(SendtoHunterActivity.EXTRA_ORDER_ID, url);
            startActivityForResult(intent, 13);
        }

        @JavascriptInterface
        public void showFormattedToast(String message) {
            Toast toast = null;
            String firstPart;
            String[] texts = message.replace("*", "").replace("+", "_").split("_");
            if (texts.length == 2) {
                String lastString = texts[1];
                String[] lastArray = lastString.split("积");
                if (lastArray.length == 2) {
                    firstPart = "<font color='#ffcb5b'>+" + lastArray[0] + "</font>积";
                    toast = Toast.makeText(activity,
                        Html.fromHtml(texts[0] + firstPart + lastArray[1]), Toast.LENGTH_SHORT);
                }
            }

            if (toast == null) {
                toast = Toast.makeText(activity,
                    Html.fromHtml("审核成功后，<font color='#ffcb5b'>+15</font>积分。"),
                    Toast.LENGTH_SHORT);
            }

            VdsAgent.showToast(toast);
        }

        @JavascriptInterface
        public void startCurrentPersonInfo() {
            UserCenter loginInfoManage = UserCenter
                    .getInstance(getActivity().getApplicationContext());
            Intent personalIntent = new Intent();
            personalIntent.setClass(getActivity(), PersonInfoActivity.class);
            if (loginInfoManage != null) {
                User personInfo = loginInfoManage.getUser();
                if (personInfo != null) {
                    personalIntent.putExtra("user_name", personInfo.userName);
                    personalIntent.putExtra("user_avatar_url", personInfo.avatarUrl);
                    startActivity(personalIntent);
                }
            }
        }

        @JavascriptInterface
        public void addFollowings(long userId) {
            followUserId = userId;
            UserCenter loginInfo = UserCenter.getInstance(getActivity()
                    .getApplicationContext());
            if (loginInfo.getUserId() == -1) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(activity, LoginActivity.class);
                startActivityForResult(loginIntent, followLoginRequestCode);
            } else {
                userManager.getFollowings(followUserId, httpListener, 0);
            }
        }

        @JavascriptInterface
        public void isReloadPrePage(boolean reload) {
            setReloadResult(reload);
        }

        /**
         * 用户点击左上角返回键要返回的链接
         * @param url
         */
        @JavascriptInterface
        public void goBackUrl(String url) {
            // Stays set until the page sends another value; an empty or null value returns
            // onBackPressed to its normal handling because it tests TextUtils.isEmpty.
            goBackUrl = url;
        }

        @JavascriptInterface
        public void startBrowseTripActivity(long tripId) {
            Intent intent = new Intent();
            intent.setClass(activity, BrowseTripActivity.class);
            intent.putExtra("tripId", tripId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void startBrowseTripActivity(long tripId, long trackId) {
            Intent intent = new Intent();
            intent.setClass(activity, BrowseTripActivity.class);
            intent.putExtra("tripId", tripId);
            // A trackId of -1 leaves the extra out so the trip opens at its default position.
            if (trackId != -1)
                intent.putExtra("trackId", trackId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void startUserInfoActivity(long userId, String remark) {
            UserInfoActivity.startForUser(activity, userId);
        }

        @JavascriptInterface
        public void showToast(String message) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Utility.showToastMessage(activity, message);
                }
            });
        }

        @JavascriptInterface
        public void showUsageRules(String ruleName) {
        }

        @JavascriptInterface
        public void setBookmarkState(int state) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    boolean bookmarked = false;
                    if (state == 1) {
                        bookmarked = true;
                        if (likeClicked) {
                            ToastUtils.showToast(CrashApplication.getInstance(), "已收藏");
                        }
                        likedButton.setImageResource(R.drawable.btn_spot_liked_check_normal);
                        if (firstBookmarkState) {
                            WebViewFragment.this.bookmarked = true;
                        }
                    } else if (state == 0){
                        bookmarked = false;
                        likedButton.setImageResource(R.drawable.btn_spot_liked_normal);
                        if (firstBookmarkState) {
                            WebViewFragment.this.bookmarked = false;
                        }

                    }

                    if (firstBookmarkState) {
                        firstBookmarkState = false;
                    } else {
                        if (WebViewFragment.this.bookmarked != bookmarked) {
                            if (bookmarked) {
                                bookmarkChangeCount = 1;
                            } else {
                                bookmarkChangeCount = -1;
                            }
                        } else {
                            bookmarkChangeCount = 0;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setWishlistState(final int state, final long productId) {
            if (productId > 0) {
                WebViewFragment.this.productId = productId;
            }

            webView.post(new Runnable() {
                @Override
                public void run() {
                    boolean wishlisted = false;
                    if (state == 1) {
                        wishlisted = true;
                        likedButton.setImageResource(R.drawable.btn_spot_liked_check_normal);
                        if (WebViewFragment.this.firstWishState) {
                            WebViewFragment.this.wishlisted = true;
                        }
                    } else if (state == 0) {
                        wishlisted = false;
                        likedButton.setImageResource(R.drawable.btn_spot_liked_normal);
                        if (WebViewFragment.this.firstWishState) {
                            WebViewFragment.this.wishlisted = false;
                        }
                    }

                    if (WebViewFragment.this.firstWishState) {
                        WebViewFragment.this.firstWishState = false;
                    } else {
                        if (WebViewFragment.this.wishlisted != wishlisted) {
                            if (wishlisted) {
                                wishChangeCount = 1;
                            } else {
                                wishChangeCount = -1;
                            }
                        } else {
                            wishChangeCount = 0;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void showWishListButton(final boolean flag) {
            wishListEnabled = flag;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        likedButton.setVisibility(View.VISIBLE);
                    } else {
                        likedButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showLikedButton(final boolean isShow) {
            Logger.debug("debug_", "showLikedButton = " + isShow);
            likedEnabled = isShow;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        likedButton.setVisibility(View.VISIBLE);
                    } else {
                        likedButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendGiftToWeixinFriend(String title, String contentBody, String thumbUrl, String url) {
            SocialShare.Builder builder = new SocialShare.Builder();
            SocialShare share = builder.setTitle(title).setText(contentBody).
                    setThumbUrl(thumbUrl).setLinkUrl(url).setDefaultPlatform(SharePlatform.WEIXIN_FRIEND).
                    setShareListener(new OnShareListener() {
                        @Override
                        public void onShareToPlatform(SharePlatform platform) {
                            if (shareTrackListener != null) {
                                shareTrackListener.onShareToPlatform(platform, true);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build();
            share.share(activity);
        }

        @JavascriptInterface
        public void startShareButton() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }

        @JavascriptInterface
        public void wxPay(String ticketKey) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showLoading(true);
                }
            });

            utilityManager.getWxPayParams(ticketKey, wxPayRequestCode, httpListener);
        }

        @JavascriptInterface
        public void showDialog(final String title, final String content, final String cancelString, final String confirmString, final String url, final String callbackUrl) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                            .setTitle(title)
                            .setMessage(content)
                            .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VdsAgent.onClick(this, dialog, whichButton);
                                    if (!TextUtils.isEmpty(url)) {
                                        Uri uri = Uri.parse(url);
                                        if (uri != null && uri.getScheme() != null) {
                                            String scheme = uri.getScheme();
                                            if ("oblarel".equals(scheme)) {
                                                String host = uri.getHost();
                                                if ("homePage".equals(host)) {
                                                    String query = uri.getQuery();
                                                    Utility.goHomeWithTab(activity, query);
                                                } else if ("verifyPayment".equals(host)) {
                                                    if ("finish".equals(uri.getQuery())) {
                                                        WebViewFragment.this.getActivity().finish();
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    dialog.cancel();

                                    if (!TextUtils.isEmpty(callbackUrl)) {
                                        webView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl(String.format(callbackUrl, false));
                                            }
                                        });
                                    }
                                }
                            }
                            ).setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VdsAgent.onClick(this, dialog, whichButton);
                                    if (!TextUtils.isEmpty(url)) {
                                        Uri uri = Uri.parse(url);
                                        if (uri != null && uri.getScheme() != null) {
                                            String scheme = uri.getScheme();
                                            if (!"oblarel".equals(scheme)) {
                                                Utility.openUrl(url, WebViewFragment.this.getActivity().getApplicationContext());
                                            }
                                        }
                                    }

                                    dialog.cancel();

                                    if (!TextUtils.isEmpty(callbackUrl)) {
                                        webView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl(String.format(callbackUrl, true));
                                            }
                                        });
                                    }
                                }
                            }
                            ).create());
                }
            });

        }

        @JavascriptInterface
        public void showDialog(final String title, final String content, final String buttonText, final String callbackUrl) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VdsAgent.onClick(this, dialog, whichButton);
                                    dialog.cancel();

                                    if (!TextUtils.isEmpty(callbackUrl)) {
                                        webView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl(String.format(callbackUrl, true));
                                            }
                                        });
                                    }
                                }
                            }
                    ).create());
                }
            });

        }

        @JavascriptInterface
        public void setProgressDialog(final boolean show) {
            if (webView != null)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            showLoading(true);
                        } else {
                            hideLoading();
                        }
                    }
                });
        }

        @JavascriptInterface
        public void setDisableBack(final boolean disableBackWeb) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (disableBackWeb) {
                        disableBack = true;
                    } else {
                        disableBack = false;
                    }
                }
            });
        }

        @JavascriptInterface
        public void startMapActivity(String name, double lat, double lng, int zoomLevel) {
            Intent intent = new Intent();
            intent.setClass(activity, AMapSpotMapActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("mode", 1);
            intent.putExtra("zoom_level", zoomLevel);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("show_navigation", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
        }

        @JavascriptInterface
        public void startPrivateMessageActivity(long userId, String userName) {
            OblaRelChatActivity.startChat(getActivity(), userId, userName, "");
        }

        @JavascriptInterface
        public void startPrivateMessageActivity(long userId, String userName, int productType, long productId) {
            OblaRelChatActivity.startChatWithProduct(getActivity(), userId, userName, productId, "");
        }

        @JavascriptInterface
        public void startLifeStoryEditActivity(long productType, long lifeStoryId) {
            LifeStoryActivity.launchWithProductType(activity, String.valueOf(productType), String.valueOf(lifeStoryId));
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_webview");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,intentFilter);
        }

        @JavascriptInterface
        public void startSpotDispalyFragmentActivity(long spotId) {
            SpotDisplaysFragmentActivity.launch(activity, String.valueOf(spotId));
        }

        @JavascriptInterface
        public void startSpotDispalyLargerFragment(long displayId, long lifeStoryId) {
            SpotDisplaysFragmentActivity.launchWithSpot(activity, String.valueOf(displayId), String.valueOf(lifeStoryId));
        }

        @JavascriptInterface
        public void startSpotDetailActivity(long spotId) {
            SpotDisplaysDetailsActivity.launch(activity, String.valueOf(spotId));
        }

        @JavascriptInterface
        public void showSpotDetailComment(long spotId, long commentId) {
            SpotDisplaysDetailsActivity.launchWithCommentId(activity, String.valueOf(spotId), String.valueOf(commentId));
        }

        @JavascriptInterface
        public void aliPay(final String subject, final String body, final String price, final String outTradeNo, final String notifyUrl, final String sign) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getActivity());
                    String orderInfo = AlipayUtils.buildOrderInfo(subject, body, price, outTradeNo, notifyUrl, Utility.getAppVersionName(activity), sign);
                    String result = alipay.pay(orderInfo);
                    Message msg = new Message();
                    msg.arg1 = 16;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                }
            };

            new Thread(payRunnable).start();
        }

        @JavascriptInterface
        public void showCancelOrder(long orderId) {
            Intent cancel = new Intent();
            cancel.setClass(activity, CityHunterOrderCancelReasonActivity.class);
            cancel.putExtra("key_order_id", orderId);
            startActivityForResult(cancel, cancelOrderRequestCode);
        }

        @JavascriptInterface
        public void showOrderComment(long orderId, long size, int price) {
            WebViewFragment.this.orderId = orderId;
            isOrderComment = true;
            cityHunterManager.getCommentStatus(orderId, httpListener, 17);
        }

        @JavascriptInterface
        public void showWriteHunterReview(long orderId) {
            WebViewFragment.this.orderId = orderId;
            isOrderComment = false;
            cityHunterManager.getCommentStatus(orderId, httpListener, 17);
        }

        @JavascriptInterface
        public void showOrder(long orderId) {
            Intent intent = new Intent(activity, BookingDetailActivity.class);
            intent.putExtra("order_id", orderId);
            startActivityForResult(intent, 12);
        }

        @JavascriptInterface
        public void browseCityHunterPhotos(String photoIds, int varPosition) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoWallGalleryModeActivity.class);
            intent.putExtra("mode", 2);
            intent.putExtra("cityhunterPhoto", photoIds);
            intent.putExtra("to_location", varPosition);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void backToHomepage(final String tab) {
            Utility.goHomeWithTab(activity, tab);
        }

        @JavascriptInterface
        public void backToPrePage() {
            getActivity().finish();
        }

        @JavascriptInterface
        public void backToPrePage(String target) {
            if (target.equals("settlement")) {
                getActivity().finish();
                if (RxBus.getInstance().hasObservers()) {
                    RxBus.getInstance().send(new AccountSettingActivity.UpdatePayInfoEvent("settlement"));
                }
            }
        }

        @JavascriptInterface
        public void startProductCalendarDialog(long productId) {
            Intent intent = new Intent(getActivity(), CityHunterCalendarActivity.class);
            intent.putExtra("key_product_id", productId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void startProductChoosePhotoActivity(long productId, int totalCount) {
            LifeStoryActivity.launchWithProduct(activity, 1, totalCount, productId);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_webview");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,intentFilter);
        }

        @JavascriptInterface
        public void startTripCommentsActivity(long tripId) {
            Intent intent = new Intent();
            intent.setClass(activity, TripCommentsActivity.class);
            intent.putExtra("tripId", tripId);
            intent.putExtra("inrush", true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void startTripCommentsActivity(long tripId, long commentId) {
            Intent intent = new Intent();
            intent.setClass(activity, TripCommentsActivity.class);
            intent.putExtra("tripId", tripId);
            intent.putExtra("inrush", true);
            startActivity(intent);
        }


        @JavascriptInterface
        public void refreshAppData(int neededStock) {
            if (intent != null) {
                int modulePosition = intent.getIntExtra("module_position", -1);
                int itemPosition = intent.getIntExtra("item_position", -1);

                intent.putExtra("stock_count", neededStock);

                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }
    }


    /**
     * Reads the static pay result kept by WXPayEntryActivity and passes it to the page, e.g.
     * javascript:btAppSchema.paymentResponseCallback('wxpay', true).
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsMethod = String.format("javascript:btAppSchema.paymentResponseCallback('wxpay', %s)",
                    WXPayEntryActivity.isPaySuccess);
            webView.loadUrl(jsMethod);
        }
    };

    /**
     * Used after a direct WeChat share; on success the wish info is refreshed, and the page always
     * receives the platform key and the success flag.
     */
    private ShareTrack.OnTrackShareListener shareTrackListener = new ShareTrack.OnTrackShareListener() {
        @Override
        public void onShareToPlatform(SharePlatform platform, boolean success) {
            if (success) {
                loadWishInfo();
            }
            int platformType = platform.getKey();
            String jsMethod = String.format("javascript:shareResultCallback(%s, %s)", platformType, success);
            webView.loadUrl(jsMethod);
        }
    };

    /**
     * Registered only by startLifeStoryEditActivity and startProductChoosePhotoActivity; on
     * "action_refresh_webview" it reloads the page and marks the reload result.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String  action = intent.getAction();
            if (!TextUtils.isEmpty(action)){
                if (action.equals("action_refresh_webview")){
                    webView.reload();
                    setReloadResult(true);
                }
            }

        }
    };
    /**
     * Replaces any earlier result of the hosting activity, and a later setResult in finishPage or
     * refreshAppData replaces this one.
     */
    private void setReloadResult(boolean isReload) {
        Intent intent = new Intent();
        intent.putExtra("reload", isReload);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Runs only with a known product; the reply returns under wishRequestCode and httpListener
     * parses it.
     */
    public void loadWishInfo() {
        if(productId != -1){
            userManager.shareHunterFeedToSns(productId, httpListener, wishRequestCode);
        }
    }

    ShareListener shareListener;

    /**
     * The dialog's view is inflated once here while the dialog itself is built lazily in
     * showShareDialog. Tapping the background dismisses it, every share target uses one
     * ShareListener, and the create-picture entry is hidden.
     */
    private void initShareDialog() {
        shareDialogView = getActivity().getLayoutInflater().inflate(R.layout.pop_dialog_bottom, null);
        createPictureView = (TextView) shareDialogView.findViewById(R.id.tv_create_picture);
        createPictureView.setVisibility(View.GONE);
        wishShareCircleView = (TextView) shareDialogView.findViewById(R.id.tv_wish_share_circle);
        wishShareFriendView = (TextView) shareDialogView.findViewById(R.id.tv_wish_share_friend);
        wishShareSinaView = (TextView) shareDialogView.findViewById(R.id.tv_wish_share_sina);

        shareListener = new ShareListener();


        shareDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismissShareDialog();
            }
        });


        createPictureView.setOnClickListener(shareListener);
        wishShareCircleView.setOnClickListener(shareListener);
        wishShareFriendView.setOnClickListener(shareListener);
        wishShareSinaView.setOnClickListener(shareListener);


    }

    /**
     * The first call builds a full-width dialog pinned to the bottom; later calls reuse it.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new Dialog(getActivity(), R.style.WishShareDialog);
            shareDialog.setContentView(shareDialogView);
            shareDialog.setCancelable(true);
            shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        VdsAgent.showDialog(shareDialog);
    }

    private void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.cancel();
        }
    }

    /**
     * Guarded by the list lock because request interception appends from another thread; does
     * nothing on an empty list.
     */
    private void removeFirstCachedUrl() {
        synchronized (cachedUrls) {
            if (cachedUrls.size() > 0) {
                cachedUrls.remove(0);
            }
        }
    }

    /**
     * 取 URL 查询参数中第一个包含 miniprogram 的参数值
     */
    private String extractMiniProgramPath(String url) {
        // For example "p?x=1&miniProgram=abc&y=2" returns "abc". Without a query, or without a
        // value after "=", the result is ""; a value that contains "=" is cut at the next "=".
        String split[] = url.split("\\?");
        if (split.length < 2) {
            return "";
        }
        String paramsText = split[1];
        String params[] = paramsText.split("&");
        for (String param : params) {
            if (param.toLowerCase().contains("miniprogram")) {
                String pair[] = param.split("=");
                return pair.length > 1 ? pair[1] : "";
            }
        }

        return "";
    }

    /**
     * Handles taps on the share targets. Logged-out users get the login screen, started by the
     * activity, so its result does not reach this fragment. Otherwise each target builds the share
     * link from shareData.shareUrl with tracking parameters bts, btid (the user's net id) and
     * sns_share (201 moments, 202 friend, 101 Weibo), records the share, and sends it. For other
     * ids the builder is shared without title, link or platform.
     */
    class ShareListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            dismissShareDialog();
            if (UserCenter.getDefaultInstance().getUserId() == -1) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(activity, LoginActivity.class);
                activity.startActivityForResult(loginIntent, 2);
            } else {
                SocialShare.Builder builder = new SocialShare.Builder();
                long userIdTemp = UserCenter.getDefaultInstance().getNetId();
                switch (v.getId()) {
                    case R.id.tv_wish_share_circle:
                        builder.setTitle(shareData.wechatTitleCircle).setText(shareData.wechatSummaryCircle);
                        String mUrl = UrlUtils.setParam(shareData.shareUrl, "bts", "app_share_wxf");
                        mUrl = UrlUtils.appendParam(mUrl, "btid", "" + userIdTemp);
                        mUrl = UrlUtils.appendParam(mUrl, "sns_share", "201");
                        builder.setLinkUrl(mUrl).setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE);
                        ShareStatisitc.recordShare("7", "7002", mUrl, "201");
                        break;
                    case R.id.tv_wish_share_friend:
                        String url = UrlUtils.setParam(shareData.shareUrl, "bts", "app_share_wxs");
                        url = UrlUtils.appendParam(url, "btid", "" + userIdTemp);
                        url = UrlUtils.appendParam(url, "sns_share", "202");
                        ShareStatisitc.recordShare("7", "7002", url, "202");
                        builder.setTitle(shareData.wechatTitleFriend).setText(shareData.wechatSummaryFriend).setLinkUrl(url).setDefaultPlatform(SharePlatform.WEIXIN_FRIEND);
                        break;
                    case R.id.tv_wish_share_sina:
                        String weiboUrl = UrlUtils.setParam(shareData.shareUrl, "bts", "app_share_wb");
                        weiboUrl = UrlUtils.appendParam(weiboUrl, "btid", "" + userIdTemp);
                        weiboUrl = UrlUtils.appendParam(weiboUrl, "sns_share", "101");

                        ShareStatisitc.recordShare("7", "7002", weiboUrl, "101");
                        builder.setText(shareData.text).setThumbUrl(shareData.photo).setLinkUrl(weiboUrl)
                                .setDefaultPlatform(SharePlatform.SINA_WEIBO);

                        break;
                }
                // On success it shows a toast, refreshes the wish info and tells the page which
                // platform key was used.
                builder.setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        Utility.showToast(activity.getApplicationContext(), R.string.toast_share_success);
                        loadWishInfo();
                        int platform_code = platform.getKey();
                        webView.loadUrl(String.format("javascript:shareResultCallback(%s, %s)", platform_code , true));
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build().share(getActivity());
            }
        }
    }

    /**
     * These lifecycle overrides only pass the event on to VdsAgent after the framework call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }
}
