/*
 * Shows the account settings screen: it reads user and payment details from the launching intent,
 * wires each row to its destination screen, and runs logout, cache clearing, password-status and
 * version checks. Network calls go through NetUserManager or NetUtilityManager with
 * requestListener, which tags each reply with its request code and forwards it as a Message to
 * handler, so UI updates happen on the main thread. Logout is a two-step chain: unbinding the push
 * device token (code requestDefault) triggers the server logout (code requestUserInfo), and the
 * handler treats that reply as msgLogout. A RxBus subscription opened in onCreate and closed in
 * onDestroy hides the unpaid notice when a settlement event arrives.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterSwitchingAnimationActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.net.bean.NetVersion;
import com.oblarel.receiver.OblaRelPushMessageReceiver;
import com.oblarel.service.UpdateService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class AccountSettingActivity extends BaseCompatActivity {

    /**
     * Settlement details passed in the intent as a Serializable. When absent it is null: the
     * unpaid notice keeps its layout visibility and tapping the pay row does nothing.
     */
    private NetUserInfo.Settlement settlement;
    /**
     * Comes from the is_hunter extra and is false by default. The pay row and its divider are
     * shown only when it is true.
     */
    private boolean isHunter;

    /**
     * Set to this at the end of initViews. The listeners and the handler use it as the Context,
     * and they run only after that assignment.
     */
    private Activity activity;
    private TextView accountSettingItem;
    private TextView modifyPasswordItem;
    /**
     * This field and modifyPasswordItem are looked up from the same view id, so the label text set
     * by the password-status reply appears on the clickable row itself.
     */
    private TextView modifyPasswordLabel;
    private TextView addFriendItem;
    private TextView connectSnsItem;
    private TextView ratingItem;
    private TextView clearCacheItem;
    private TextView aboutMeItem;
    private TextView checkUpdateItem;
    private TextView feedbackItem;
    private TextView logoutItem;
    private TextView pushNotificationItem;
    private TextView orderCenterItem;
    /**
     * Notice that payment setup is incomplete. It is hidden when settlement.getComplete() is true
     * or when a settlement UpdatePayInfoEvent arrives.
     */
    private TextView noPayText;
    private View paySplitView;
    private RelativeLayout payInfoLayout;

    private ImageButton backButton;

    private NetUserManager userManager;
    private NetUtilityManager utilityManager;

    /**
     * logoutDialog is built once in initViews, while clearCacheDialog is built lazily on the first
     * tap of the clear-cache row and then reused.
     */
    private AlertDialog logoutDialog;
    private AlertDialog clearCacheDialog;
    /**
     * Shown during logout, cache clearing and version checks. The handler dismisses it when the
     * logout or version reply arrives.
     */
    private LoadAnimationDialog loadDialog;

    /**
     * Comes from the key_mode extra and is -1 when missing. The value 1 makes logout restart
     * through CityHunterSwitchingAnimationActivity instead of going to the home page.
     */
    private int mode;

    private String userName;
    private String userAvatarUrl;
    /**
     * Set from the password-status reply and passed to the password screen as is_sns_password. It
     * stays false until a successful reply reports no usable password.
     */
    private boolean isSnsPassword;

    /**
     * Event posted on RxBus to report a payment change. Only the method value settlement is acted
     * on here, and it hides the unpaid notice.
     */
    public static class UpdatePayInfoEvent {
        public String method;
        public UpdatePayInfoEvent(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }

    /**
     * Holds the RxBus subscription made in onCreate so onDestroy can release it and stop callbacks
     * into a destroyed activity.
     */
    CompositeSubscription subscriptions;

    /**
     * These are handler arg1 codes. msgLogout shares the value 0 with requestUserInfo, so the
     * reply to the server logout request, which is sent under requestUserInfo, is what runs the
     * logout branch.
     */
    private final int msgNetworkError = -1;
    private final int msgLogout = 0;

    /**
     * Created on the main thread with the default constructor, so its messages run there, and
     * requestListener posts here so views are touched only on that thread. arg1 picks the branch,
     * and arg2 is 1 only for an HTTP 200 reply.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == msgNetworkError) {
                Utility.showToast((Context) activity, R.string.toast_error_network);
            }
            if (msg.arg1 == msgLogout) {

                // Notifications are cleared even when the server logout failed.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                // Local sign-out runs only for a 200 reply. On failure the user stays logged in
                // and only the loading dialog closes.
                if (msg.arg2 == 1) {
                    // Removes the stored trip_name entry from the application preferences. commit
                    // writes it synchronously, before the session is cleared.
                    SharedPreferences preferences = getSharedPreferences("application", Context.MODE_PRIVATE);
                    preferences.edit().remove("trip_name")
                            .commit();
                    UserCenter.getInstance(activity).logout();
                    LoginActivity.sendLoginBroadcast(AccountSettingActivity.this, false);
                    // The logout event is sent only when something is subscribed to the bus.
                    if (RxBus.getInstance().hasObservers()) {
                        RxBus.getInstance().send(new LoginActivity.UserLogoutEvent());
                    }
                    // Mode 1 restarts in a fresh task, where CLEAR_TASK drops this and every other
                    // activity in it, and opens the switching screen with key_mode 2. Any other
                    // mode returns to the home page.
                    if (mode == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("key_mode", 2);
                        intent.setClass(activity, CityHunterSwitchingAnimationActivity.class);
                        startActivity(intent);
                    } else {
                        Utility.toHomePage(activity);
                    }
                }
                // Dismissed on both success and failure of the logout reply.
                loadDialog.dismissDialog();
            }
            // Password-status reply: the JSON has_usable_password flag decides the label and the
            // password mode given to the modify screen. optBoolean yields false when the key is
            // missing, which selects the SNS label.
            if (msg.arg1 == requestPasswordStatus && msg.arg2 == 1) {
                try {
                    // A malformed body throws here and the exception is swallowed, leaving the
                    // previous label and isSnsPassword unchanged.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.optBoolean("has_usable_password")) {
                        isSnsPassword = false;
                        modifyPasswordLabel.setText(getResources().getString(R.string.tv_modify_account_password));
                    } else {
                        isSnsPassword = true;
                        modifyPasswordLabel.setText(getResources().getText(R.string.tv_modify_account_sns_password));
                    }
                } catch (Exception e) {

                }
            }
            // Version reply: the load dialog closes first whatever the outcome. On failure (arg2
            // 0) nothing else is shown beyond any network-error toast already posted.
            if (msg.arg1 == requestVersionCheck) {
                loadDialog.dismissDialog();
                if (msg.arg2 == 1) {
                    final NetVersion versionData = (NetVersion) msg.obj;
                    // Prompts only when the server version is not the literal string null and
                    // differs from the installed version name. The test is string inequality, so
                    // for example server 2.3 against installed 2.4 also prompts, while equal names
                    // give the up-to-date toast.
                    if (!versionData.new_version.equals("null") && !versionData.new_version.equals(Utility.getAppVersionName(activity))) {
                        // Not cancelable, so only the two buttons close the prompt.
                        AlertDialog dialog = new AlertDialog.Builder(AccountSettingActivity.this, R.style.OblaRelAlerDialogStyle)
                            .setTitle(R.string.tv_prompt)
                            .setMessage(versionData.prompt)
                            .setCancelable(false)
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    Intent intent = new Intent();
                                    // Confirming hands the download URL to UpdateService, and the
                                    // dialog itself does no download work.
                                    intent.putExtra("download_url", versionData.download_url);
                                    intent.setClass(AccountSettingActivity.this, UpdateService.class);
                                    startService(intent);
                                }
                            })
                            .create();
                        if (!dialog.isShowing()) {
                            Utility.showDialogWithOblaRelStyle(dialog);
                        }
                    } else {
                        Utility.showToast((Context) activity, R.string.toast_check_version);
                    }
                }

            }
        }
    };

    /**
     * Request codes passed to the network managers and echoed back in onReturnValues.
     * requestLogout and requestDefault share the value 1, and the handler has no branch for 1, so
     * the unbind reply causes no UI change on its own.
     */
    private final int requestLogout = 1;
    private final int requestPasswordStatus = 3;
    private final int requestVersionCheck = 2;
    private final int requestUserInfo = 0;

    private final int requestDefault = 1;

    /**
     * One listener serves every request. Only onReturnValues does work; the start and byte
     * callbacks are empty.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requsetCode) {
        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int returnCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int returnCode) {
            // Logs every reply, body included, at error level.
            Logger.e("requestCode = " + requestCode + "; values = " + values + "; returnCode = " + returnCode);

            // Device token unbound: now log the user out on the server
            if (requestCode == requestDefault) {
                // The server logout is requested whatever the unbind returned, even returnCode 0,
                // and its reply comes back here under requestUserInfo. The local push channel user
                // id is removed at the same time.
                userManager.logout(requestListener, requestUserInfo);
                OblaRelPushMessageReceiver.removeChannelUserId(getApplicationContext());
            }

            Message msg = new Message();
            // returnCode 0 means no response. A network-error toast is posted first, then a fresh
            // Message is made because a queued Message must not be sent again. Example: a version
            // check with code 0 gives the toast, then arg1 2 and arg2 0, which only closes the
            // load dialog.
            if (returnCode == 0) {
                msg.arg1 = msgNetworkError;
                handler.sendMessage(msg);
                msg = new Message();
            }

            // arg1 always carries the request code. arg2 stays 0 unless a branch below sees a 200.
            msg.arg1 = requestCode;
            if (requestCode == requestUserInfo) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            if (requestCode == requestVersionCheck) {
                msg.arg1 = requestCode;
                if (returnCode == 200) {
                    // The body is parsed into a NetVersion before posting, and the handler casts
                    // obj back to that type.
                    msg.obj = BeanFactory.parseVersion(values);
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            if (requestCode == requestPasswordStatus) {
                msg.arg1 = requestCode;
                if (returnCode == 200) {
                    // The raw JSON text is passed on and parsed in the handler.
                    msg.obj = values;
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * Extras are read before initViews because it uses isHunter and settlement to set visibility.
     * bindClickListeners must follow initViews because it attaches to the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings_activity);

        Intent intent = getIntent();
        // With no intent, mode stays 0 rather than -1, and the other extras stay null or false.
        if (intent != null) {
            mode = intent.getIntExtra("key_mode", -1);
            userName = intent.getStringExtra("user_name");
            userAvatarUrl = intent.getStringExtra("user_avatar_url");
            isHunter = intent.getBooleanExtra("is_hunter", false);
            settlement = (NetUserInfo.Settlement) intent.getSerializableExtra("settlement");
        }

        initViews();
        bindClickListeners();
        subscriptions = new CompositeSubscription();
        // Every RxBus event reaches this subscriber. Anything other than an UpdatePayInfoEvent
        // with method settlement is ignored.
        subscriptions.add(RxBus.getInstance().toObservable()
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (o instanceof UpdatePayInfoEvent) {
                        String method = ((UpdatePayInfoEvent) o).getMethod();
                        if (!TextUtils.isEmpty(method) && method.equals("settlement")) {
                            noPayText.setVisibility(View.GONE);
                        }
                    }
                }
            }));
    }

    /**
     * Password status is queried again on every resume, so the label picks up a password set on
     * the modify screen once the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userManager.requestChangePasswordPage(requestListener, requestPasswordStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    /**
     * Also creates loadDialog, userManager and logoutDialog, which onResume and the listeners rely
     * on, so it must run before either.
     */
    private void initViews() {
        accountSettingItem = (TextView) findViewById(R.id.tvAccountSetting);
        pushNotificationItem = (TextView) findViewById(R.id.tvPushNotification);
        orderCenterItem = (TextView) findViewById(R.id.tvOrderCenter);
        addFriendItem = (TextView) findViewById(R.id.tvAddFriend);
        connectSnsItem = (TextView) findViewById(R.id.tvConnectSNS);
        clearCacheItem = (TextView) findViewById(R.id.tvClearCache);
        aboutMeItem = (TextView) findViewById(R.id.tvAboutMe);
        checkUpdateItem = (TextView) findViewById(R.id.tvCheckUpdate);
        feedbackItem = (TextView) findViewById(R.id.tvFeedback);
        modifyPasswordLabel = (TextView) findViewById(R.id.tvModifyAccount);
        modifyPasswordItem = (TextView) findViewById(R.id.tvModifyAccount);
        payInfoLayout = (RelativeLayout) findViewById(R.id.rl_pay_info);
        payInfoLayout.setVisibility(isHunter ? View.VISIBLE : View.GONE);
        paySplitView = findViewById(R.id.pay_split);
        paySplitView.setVisibility(isHunter ? View.VISIBLE : View.GONE);
        noPayText = (TextView) findViewById(R.id.tv_no_pay);
        // Without a settlement, the notice keeps the visibility set in the layout.
        if (settlement != null) {
            noPayText.setVisibility(settlement.getComplete() ? View.GONE : View.VISIBLE);
        }

        ratingItem = (TextView) findViewById(R.id.tvRating);
        logoutItem = (TextView) findViewById(R.id.tvLogout);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        loadDialog = new LoadAnimationDialog(this);
        userManager = new NetUserManager(this);
        // Confirming logout only starts the chain. It shows the load dialog and unbinds the push
        // device token for the current channel id under requestDefault, and the listener then
        // issues the server logout.
        logoutDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
            .setTitle(R.string.tv_prompt)
            .setMessage(getString(R.string.tv_confirm_logout))
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    if (logoutDialog.isShowing()) {
                        logoutDialog.dismiss();
                    }
                }
            })
            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    loadDialog.showDialog();
                    NetUtilityManager utilityManager = new NetUtilityManager(getApplicationContext());
                    utilityManager.unbindDeviceToken(
                            OblaRelPushMessageReceiver.getChannelId(getApplicationContext()), requestDefault, requestListener);
                }
            }).create();
        // Assigned last, but nothing reads activity before onCreate returns.
        activity = this;
    }

    private void bindClickListeners() {

        // Forwards the name and avatar URL received from the launcher to the profile screen.
        // Either may be null.
        accountSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, PersonInfoActivity.class);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_avatar_url", userAvatarUrl);
                startActivity(intent);
            }
        });

        pushNotificationItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, PushNotificationSettingActivity.class);
                startActivity(intent);
            }

        });

        // isSnsPassword reflects the last successful status reply, and is false if none has
        // arrived yet.
        modifyPasswordItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(activity, ModefyAccountPasswordActivity.class);
                intent.putExtra("is_sns_password", isSnsPassword);
                startActivity(intent);
            }
        });

        // Opens the store page through a market URI. If no app handles it, startActivity throws
        // and the catch shows the no-store toast.
        ratingItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myAppLinkToMarket);
                } catch (Exception e) {
                    Utility.showToast((Context) activity, R.string.toast_un_install_app_store);
                }
            }
        });

        // Opens the order list in the in-app web view with the isLoadJS flag and the slide-in
        // animation.
        orderCenterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", "http://web.travelapp.example/orders/");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
            }
        });

        // Besides opening the add-friends screen, this records a TCAgent analytics event.
        addFriendItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, AddFriendsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                TCAgent.onEvent(AccountSettingActivity.this, getString(R.string.talking_data_userinfo),
                    getString(R.string.talking_data_userinfo_friends));
            }
        });

        connectSnsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, SNSSettingsActivity.class);
                startActivity(intent);
            }
        });

        // The confirm dialog is built on the first tap and reused. The isShowing check keeps a
        // second tap from showing it twice.
        clearCacheItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clearCacheDialog == null) {
                    clearCacheDialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle)
                            .setTitle(R.string.tv_prompt)
                            .setMessage(getString(R.string.tv_confirm_clear_cache))
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // Deletes the browse cache directory on a background thread.
                                    // The Boolean from deleteRecursively picks the success or
                                    // failure toast, and the analytics event is recorded either
                                    // way.
                                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            // The guard avoids showing the load dialog again if it
                                            // is already up.
                                            if (!loadDialog.isShowing()) {
                                                loadDialog.showDialog();
                                            }
                                        }

                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            return PathUtility.deleteRecursively(PathUtility.getBrowseCacheDir());
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if (loadDialog.isShowing()) {
                                                loadDialog.dismissDialog();
                                            }
                                            if (result) {
                                                Utility.showToast((Context) activity, R.string.toast_clear_cache_succeed);
                                            } else {
                                                Utility.showToast((Context) activity, R.string.toast_clear_cache_failure);
                                            }
                                            TCAgent.onEvent(activity, getString(R.string.talking_data_clear_cache));
                                        }

                                    };
                                    task.execute();
                                }
                            })
                            .create();
                }
                if (!clearCacheDialog.isShowing()) {
                    Utility.showDialogWithOblaRelStyle(clearCacheDialog);
                }
            }
        });

        aboutMeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activity, AboutMeActivity.class);
                startActivity(intent);
            }
        });

        checkUpdateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The load dialog opened by checkUpdate is closed by the handler when the version
                // reply arrives.
                checkUpdate();
            }
        });

        feedbackItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens a chat with the fixed numeric id and text shown.
                OblaRelChatActivity.startChat(AccountSettingActivity.this,
                        2387716150L,
                        "\u5ba2\u670d\u52a9\u624b",
                        "");
            }
        });

        logoutItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only shows the confirmation; nothing is sent until confirm is pressed.
                if (!logoutDialog.isShowing()) {
                    Utility.showDialogWithOblaRelStyle(logoutDialog);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
            }
        });

        payInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping does nothing when no settlement was passed. Otherwise the settlement URL
                // opens in the web view.
                if (settlement != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("isLoadJS", true);
                    intent.putExtra("url", settlement.getUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                }
            }
        });
    }

    /**
     * Shows the load dialog, then calls checkVersion with the installed version name from a
     * background thread. The reply arrives in requestListener under requestVersionCheck. Each call
     * creates a new NetUtilityManager and replaces the field.
     */
    public void checkUpdate() {
        utilityManager = new NetUtilityManager(getApplicationContext());
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadDialog.showDialog();
            }

            @Override
            protected Void doInBackground(String... params) {
                // params[0] is the version name passed to execute below.
                String versionName = params[0];
                utilityManager.checkVersion(versionName, requestVersionCheck, requestListener);
                return null;
            }

        };
        task.execute(Utility.getAppVersionName(activity));
    }
}
