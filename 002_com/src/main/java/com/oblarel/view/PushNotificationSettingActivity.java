/*
 * Loads the user's push-notification preferences from the server, shows three of them as switches,
 * and sends the whole setting object back each time a switch is flipped. Network replies arrive in
 * requestListener. It forwards the initial load to resultHandler as a Message and handles a
 * successful update itself. Both paths derive the "push_service" and "im_service" flags in the
 * "application" shared preferences from the same setting object, and stop or start the push
 * service to match. Switch changes are ignored until the first successful load has filled the
 * switches and set initialized.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetAccessToken;
import com.oblarel.net.bean.NetPushNotificationSetting;
import com.oblarel.receiver.OblaRelPushMessageReceiver;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PushNotificationSettingActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private SwitchCompat addFriendSwitch;
    private SwitchCompat privateMessageSwitch;
    private SwitchCompat hotContentSwitch;

    private LinearLayout contentLayout;

    private NetUserManager userManager;

    private ProgressDialog progressDialog;

    private Activity activity;
    /**
     * Last setting object received from the server; the switch listener changes it in place and
     * sends it whole, so fields without a switch here (comment, like, startTrip) keep their server
     * values.
     */
    private NetPushNotificationSetting pushSetting;

    /**
     * Values carried in Message.arg1: the request tag passed to NetUserManager, or codeNoNetwork
     * when the reply has status 0.
     */
    private final int codeNoNetwork = -1;
    private final int codeOk = 0;
    private final int codeUpdate = 1;
    private final int modeOff = 0;
    private final int modeOn = 1;
    private final int modeMixed = 2;
    private final int modeThird = 3;
    private final int modeFourth = 4;
    private final int modeFifth = 5;

    private final int typeNone = 0;
    private final int typeSome = 1;

    /**
     * Guards the switch listener: false until the initial load has set the switches, so the
     * setChecked calls in resultHandler do not send updates back to the server.
     */
    private boolean initialized = false;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @Instrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            VdsAgent.onCheckedChanged(this, compoundButton, b);

            if (initialized) {
                switch (compoundButton.getId()) {
                    case R.id.sbAddFriend:
                        pushSetting.addFriend = b;
                        break;
                    case R.id.sbPrivateMessage:
                        pushSetting.privateMessage = b;
                        break;
                    case R.id.sbHotContent:
                        pushSetting.hotContent = b;
                        break;
                }
                // Each flip sends the full setting under tag codeUpdate; that reply is handled
                // inside requestListener, not in resultHandler.
                userManager.updatePushNotifications(pushSetting, requestListener, codeUpdate);
            }
        }
    };

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that creates the
     * activity and runs the UI changes there. arg1 picks the case; for codeOk, an arg2 of 1 means
     * obj holds a parsed setting, and an arg2 of 0 only dismisses the dialog.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*网络异常*/
            if (msg.arg1 == codeNoNetwork) {
                Utility.showToast((Context) activity, R.string.toast_no_network);
                progressDialog.dismiss();
            }
            if (msg.arg1 == codeOk) {
                if (msg.arg2 == 1) {
                    pushSetting = (NetPushNotificationSetting) msg.obj;
                    addFriendSwitch.setChecked(pushSetting.addFriend);
                    privateMessageSwitch.setChecked(pushSetting.privateMessage);
                    hotContentSwitch.setChecked(pushSetting.hotContent);
                    initialized = true;
                    contentLayout.setVisibility(View.VISIBLE);

                    SharedPreferences prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
                    // push_service is false only when all five of hotContent, comment, like,
                    // addFriend and startTrip are off; privateMessage does not count and drives
                    // im_service instead. For example, all five off with privateMessage on stores
                    // push_service false, stops the push service and stores im_service true. On
                    // load the service is only stopped here, never started.
                    if (!pushSetting.hotContent && !pushSetting.comment && !pushSetting.like && !pushSetting.addFriend && !pushSetting.startTrip){
                        prefs.edit().putBoolean("push_service", false).commit();
                        PushManager.stopWork(activity);
                    }else {
                        prefs.edit().putBoolean("push_service", true).commit();
                    }
                    if (pushSetting.privateMessage) {
                        prefs.edit().putBoolean("im_service", true).commit();
                    } else {
                        prefs.edit().putBoolean("im_service", false).commit();
                    }
                }
                progressDialog.dismiss();
            }
        }
    };

    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String values, int tag, int statusCode) {
            // statusCode 0 is treated as no network for any tag and returns before the log line;
            // other codes pass the tag through as arg1.
            Message msg = new Message();
            if (statusCode == 0) {
                msg.arg1 = codeNoNetwork;
                resultHandler.sendMessage(msg);
                return;
            } else {
                msg.arg1 = tag;
                // Only the initial load goes through the handler; a non-200 load still sends a
                // message with arg2 0 so the dialog closes.
                if (tag == codeOk) {
                    if (statusCode == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parsePushSetting(values);
                    } else {
                        msg.arg2 = 0;
                    }
                    resultHandler.sendMessage(msg);
                }
                // Update replies are handled here, and only on status 200; any other status leaves
                // the stored flags unchanged. Unlike the load path, when any of the five flags is
                // on, push work is started again with the saved access token.
                if (tag == codeUpdate && statusCode == 200) {
                    SharedPreferences prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
                    if (!pushSetting.hotContent && !pushSetting.comment && !pushSetting.like && !pushSetting.addFriend && !pushSetting.startTrip){
                        prefs.edit().putBoolean("push_service", false).commit();
                        PushManager.stopWork(activity);
                    }else {
                        prefs.edit().putBoolean("push_service", true).commit();
                        final NetAccessToken accessToken = OblaRelPushMessageReceiver.loadAccessToken(activity);
                        final Context  context = PushNotificationSettingActivity.this.getApplicationContext();
                        PushManager.startWork(context,
                                1,
                                accessToken.accessToken);
                    }
                    if (pushSetting.privateMessage) {
                        prefs.edit().putBoolean("im_service", true).commit();
                    } else {
                        prefs.edit().putBoolean("im_service", false).commit();
                    }
                }
            }

            Logger.e("values = " + values);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int tag, int statusCode) {

        }

        @Override
        public void onStart(int tag) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification_setting_activity);
        initViews();
        bindListeners();
        userManager.getPushNotifications(requestListener, codeOk);
        progressDialog.show();
    }

    /**
     * Must run before the load request in onCreate, because it creates userManager and
     * progressDialog, which the request and the reply handling use.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        addFriendSwitch = (SwitchCompat) findViewById(R.id.sbAddFriend);
        hotContentSwitch = (SwitchCompat) findViewById(R.id.sbHotContent);
        privateMessageSwitch = (SwitchCompat) findViewById(R.id.sbPrivateMessage);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_push_notification_setting);

        addFriendSwitch.setOnCheckedChangeListener(checkedChangeListener);
        privateMessageSwitch.setOnCheckedChangeListener(checkedChangeListener);
        hotContentSwitch.setOnCheckedChangeListener(checkedChangeListener);

        userManager = new NetUserManager(this);

        progressDialog = new ProgressDialog(this);
        activity = this;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
    }
}
