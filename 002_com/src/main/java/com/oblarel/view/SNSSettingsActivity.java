/*
 * Keeps three rows, Weibo, QQ and WeChat, in step with the link flags of UserCenter's user;
 * refresh marks a row selected when its flag is set. A tap on a linked row sends an unlink
 * request; a tap on an unlinked row first runs the service's own sign-in through its SDK, then
 * sends the token to the server. Both replies pass through listener to handler, which updates
 * UserCenter and calls refresh again. The request code alone tells handler which row changed and
 * in which direction.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The SNS accounts linked to this account. Tapping a linked one unlinks it on the server
 * (remove_sync type 0 Weibo, 4 QQ, 6 WeChat); tapping another signs in to the service and links
 * the token it gives.
 */
public class SNSSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This order fixes the index used by bindings, handler and onClick: 0 Weibo, 1 QQ, 2 WeChat.
     */
    private static final int[] ROWS = {R.id.tv_sns_sina, R.id.tv_sns_qq, R.id.tv_sns_wechat};
    private UserCenter userCenter;
    private NetUserManager userManager;
    private SsoHandler ssoHandler;
    private Tencent tencent;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg2 is the HTTP status; any code but 200, server errors included, shows the network
            // toast and leaves the flags unchanged.
            if (msg.arg2 != 200) {
                Utility.showToast(SNSSettingsActivity.this, R.string.toast_error_network);
                return;
            }
            // arg1 is the request code: below 3 it was a link, 3 to 5 an unlink, and modulo 3
            // gives the row, so code 4 sets the QQ flag to false.
            boolean bound = msg.arg1 < 3;
            int row = msg.arg1 % 3;
            if (row == 0) {
                userCenter.setSinaBind(bound);
            } else if (row == 1) {
                userCenter.setQq(bound);
            } else {
                userCenter.setWechat(bound);
            }
            refresh();
        }
    };

    /** Request codes: 0-2 link Weibo, QQ, WeChat; 3-5 unlink them. */
    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int statusCode) {
            // what is 0 and unused; the request code goes in arg1 and the status in arg2, which is
            // where handler reads them.
            handler.sendMessage(handler.obtainMessage(0, requestCode, statusCode));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_settings_activity);
        userCenter = UserCenter.getInstance(this);
        userManager = new NetUserManager(this);
        ssoHandler = new SsoHandler(this, new AuthInfo(this, "YOUR_SINA_APP_KEY",
                "http://api.travelapp.example/accounts/oauth2_sina/login/callback/", null));
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        findViewById(R.id.btnBack).setOnClickListener(this);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        refresh();
    }

    private boolean[] bindings() {
        User user = userCenter.getUser();
        // With no user every row reads as unlinked, so a tap then starts a sign-in.
        return user == null ? new boolean[3] : new boolean[]{user.isBindSina, user.isBindQq, user.isBindWechat};
    }

    private void refresh() {
        boolean[] bound = bindings();
        for (int i = 0; i < ROWS.length; i++) {
            ((TextView) findViewById(ROWS[i])).setSelected(bound[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
            return;
        }
        // Any id that is neither the Weibo nor the QQ row falls to row 2, WeChat.
        int row = v.getId() == R.id.tv_sns_sina ? 0 : v.getId() == R.id.tv_sns_qq ? 1 : 2;
        // The flag is read afresh from UserCenter, not from the row's selected state.
        if (bindings()[row]) {
            if (row == 0) {
                userManager.removeSyncType0(listener, 3);
            } else if (row == 1) {
                userManager.removeSyncType4(listener, 4);
            } else {
                userManager.removeSyncType6(listener, 5);
            }
        } else if (row == 0) {
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // Token and expiry come from the bundle the Weibo SDK returns; its error and
                    // cancel callbacks do nothing, so the row just stays unlinked.
                    userManager.connectSina(bundle.getString("access_token"), bundle.getString("expires_in"), listener, 0);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (row == 1) {
            tencent.login(this, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject o = (JSONObject) response;
                    // optString gives empty text for a missing key, so a partial reply is still
                    // sent rather than failing here.
                    userManager.connectQq(o.optString("access_token"), o.optString("openid"), o.optString("expires_in"), listener, 1);
                }

                @Override
                public void onError(UiError error) {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // An unlinked WeChat row starts no sign-in here; it only shows a toast.
            Utility.showToast(this, R.string.toast_wechat_uninstalled_friends);
        }
    }
}
