/*
 * Offers three ways to sign in and ends with RESULT_OK once one of them succeeds. Phone login runs
 * in PhoneLoginActivity and is passed back through onActivityResult. Weibo goes through SsoHandler
 * and weiboAuthListener, and QQ through Tencent and QqLoginListener; both then send the SDK token
 * to the server through NetUserManager. The server's answer reaches eventListener, which packs it
 * into a Message for handler. handler logs the user in with UserCenter, announces it on RxBus and
 * by broadcast, and may open ImproveUserDataActivity. The static currentActivity is read by the QQ
 * listeners, which are static classes outside the activity instance.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.utility.PackageUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Where a guest signs in: with a phone number (PhoneLoginActivity, which also signs up with an SMS
 * code), with Weibo or with QQ. It ends with RESULT_OK once a user is logged in.
 */
public class LoginActivity extends BaseCompatActivity implements View.OnClickListener {

    /** The login screen on top, finished by the screens that complete a sign-up. */
    public static Activity currentActivity;

    /**
     * The request code for starting PhoneLoginActivity for a result, checked in onActivityResult.
     */
    private static final int phoneLoginRequestCode = 1;
    /**
     * This is not an activity request code. It tags the Weibo server login on eventListener, where
     * QQ uses 4.
     */
    private static final int sinaLoginRequestCode = 3;

    /**
     * Joins the three parts of the QQ token that is stored in qqToken.
     */
    final String tokenSeparator = "|";
    String qqToken;
    Tencent tencent;
    NetUserManager netUserManager;
    private SsoHandler ssoHandler;
    private ProgressDialog loadingDialog;
    private UserCenter userCenter;

    public static class UserLoginEvent {
    }

    public static class UserLogoutEvent {
    }

    /**
     * QQ hands its result to an IUiListener; a subclass reads the token from the JSON answer.
     */
    abstract static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            handleResult((JSONObject) response);
        }

        protected abstract void handleResult(JSONObject response);

        @Override
        public void onError(UiError error) {
            // currentActivity is null once the login screen is destroyed, and then no toast is
            // shown.
            if (currentActivity != null) {
                Utility.showToast(currentActivity, R.string.toast_login_failed);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * A context that is not an Activity has no task of its own, so the screen needs
     * FLAG_ACTIVITY_NEW_TASK to start from it.
     */
    public static void launcLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public static void sendLoginBroadcast(Context context, boolean isLogin) {
        Intent intent = new Intent("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver");
        intent.putExtra("isLogin", isLogin);
        context.sendBroadcast(intent);
    }

    /**
     * The rule of ImproveUserDataActivity: a profile needs an avatar of its own, a name and a
     * gender.
     */
    public static boolean needImproveUserData(User user) {
        // A null user never needs it. For example, a user with a name and an avatar but gender "0"
        // does, and so does one whose avatar URL contains avatars/default.
        return user != null && (TextUtils.isEmpty(user.avatarNorm) || user.avatarNorm.contains("avatars/default")
                || TextUtils.isEmpty(user.userName) || TextUtils.isEmpty(user.gender) || "0".equals(user.gender));
    }

    public static boolean isSinaWeiboInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "com.sina.weibo");
    }

    public static boolean canUseSinaSso(Activity activity) {
        return isSinaWeiboInstalled(activity);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, for success and failure alike.
            hideLoadingDialog();
            // arg2 is 1 only for a 200 answer, and obj is then the parsed NetSNSUserInfo.
            if (msg.arg2 == 1) {
                User user = userCenter.toUserFromSns((NetSNSUserInfo) msg.obj);
                if (user != null) {
                    userCenter.login(user);
                    if (RxBus.getInstance().hasObservers()) {
                        RxBus.getInstance().send(new UserLoginEvent());
                    }
                    sendLoginBroadcast(LoginActivity.this, true);
                    // The result is set before finish so the caller sees RESULT_OK.
                    // ImproveUserDataActivity is started from this finishing activity afterwards.
                    setResult(RESULT_OK);
                    finish();
                    if (needImproveUserData(user)) {
                        ImproveUserDataActivity.startActivityFromContext(LoginActivity.this, 0L, 0L);
                    }
                    return;
                }
            }
            // If toUserFromSns returned null, obj is still the NetSNSUserInfo and not a String, so
            // the generic login-failed toast shows.
            if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                Utility.showToastMessage(LoginActivity.this, (String) msg.obj);
            } else {
                Utility.showToast(LoginActivity.this, R.string.toast_login_failed);
            }
        }
    };

    /** Answers of the Weibo (3) and QQ (4) sign-in requests. */
    HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int statusCode) {
            // Packs the answer into a Message for handler. arg1 keeps the request code, but
            // handler decides only from arg2 and obj.
            Message msg = Message.obtain();
            msg.arg1 = requestCode;
            if (statusCode == 200) {
                msg.arg2 = 1;
                msg.obj = BeanFactory.parseSnsUserInfo(values);
            } else {
                // Status 0 is treated as no network answer and gets the network error text. Any
                // other failure shows the server's prompt, parsed from the body.
                msg.obj = statusCode == 0 ? getString(R.string.toast_error_network) : Utility.parsePrompt(values);
            }
            handler.sendMessage(msg);
        }
    };

    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle bundle) {
            // Sends the Weibo access token and expiry to the server. The answer arrives on
            // eventListener, tagged with sinaLoginRequestCode.
            netUserManager.loginSina(bundle.getString("access_token"), bundle.getString("expires_in"), "0",
                    eventListener, sinaLoginRequestCode);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The dialog opened by the Weibo click is closed on error and on cancel, with no
            // toast.
            hideLoadingDialog();
        }

        @Override
        public void onCancel() {
            hideLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before any login starts, since BaseUiListener and QqLoginListener read it.
        currentActivity = this;
        userCenter = UserCenter.getInstance(this);
        netUserManager = new NetUserManager(this);
        loadingDialog = new ProgressDialog(this);
        ssoHandler = new SsoHandler(this, new AuthInfo(this, "YOUR_SINA_APP_KEY",
                "http://api.travelapp.example/accounts/oauth2_sina/login/callback/", null));
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        findViewById(R.id.ib_login_back).setOnClickListener(this);
        findViewById(R.id.btn_phone_login).setOnClickListener(this);
        findViewById(R.id.btn_sina_login).setOnClickListener(this);
        findViewById(R.id.btn_qq_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_login_back:
                finish();
                break;
            case R.id.btn_phone_login:
                // The trip to open after login is handed on to the phone login.
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                // -1 marks a missing trip or waypoint id and is passed on unchanged.
                intent.putExtra("tripId", getIntent().getLongExtra("tripId", -1));
                intent.putExtra("waypointId", getIntent().getLongExtra("waypointId", -1));
                startActivityForResult(intent, phoneLoginRequestCode);
                break;
            case R.id.btn_sina_login:
                showLoadingDialog();
                // The dialog stays up until weiboAuthListener reports an error or a cancel, or
                // until the server answer reaches handler.
                ssoHandler.authorize(weiboAuthListener);
                break;
            case R.id.btn_qq_login:
                QqLoginListener qqListener = new QqLoginListener();
                // This must be set before tencent.login, because handleResult reaches the activity
                // only through this field.
                qqListener.loginActivity = this;
                tencent.login(this, "all", qqListener);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, so that the Weibo SSO answer returned to this activity reaches
        // weiboAuthListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        // A successful phone login finishes this screen with RESULT_OK too, and a cancelled one
        // leaves it open.
        if (requestCode == phoneLoginRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer login screen already held in
        // currentActivity is kept.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    void showLoadingDialog() {
        // Skips the dialog while the activity is finishing, when its window may already be going
        // away.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    static class QqLoginListener extends LoginActivity.BaseUiListener {
        LoginActivity loginActivity;

        @Override
        protected void handleResult(JSONObject response) {
            String accessToken = response.optString("access_token");
            String openid = response.optString("openid");
            String expiresIn = response.optString("expires_in");
            // The stored token is access_token, openid and expires_in joined by tokenSeparator.
            // Missing keys become empty strings through optString.
            StringBuffer token = new StringBuffer();
            // For example, access_token a, openid b and expires_in 7 give a|b|7.
            token.append(accessToken).append(loginActivity.tokenSeparator).append(openid)
                    .append(loginActivity.tokenSeparator).append(expiresIn);
            loginActivity.qqToken = token.toString();
            loginActivity.showLoadingDialog();
            loginActivity.netUserManager.loginQq(accessToken, openid, expiresIn, "0",
                    loginActivity.eventListener, 4);

            // The SDK session is logged out once the server login request has been sent. Its result
            // arrives on eventListener with code 4.
            loginActivity.tencent.logout(LoginActivity.currentActivity);
        }

    }
}
