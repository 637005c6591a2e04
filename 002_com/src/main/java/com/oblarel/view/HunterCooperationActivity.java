/*
 * Shows the hunter cooperation agreement from a bundled HTML asset and, unless the launcher hides
 * it, a bottom bar to decline or accept. Declining or pressing back just closes the screen.
 * Accepting sends a confirmation for the current user's network id, with 5000 as the second
 * argument. Only a reply equal to "ok" with its quotes, case ignored, marks the agreement as
 * accepted in two preference stores and restarts the flow in a fresh task on the switching
 * animation screen with key_mode 1.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterSwitchingAnimationActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.sharepreferences.UserInfoSharePreference;

/**
 * 猎人协作协议界面
 */
public class HunterCooperationActivity extends Activity {

    /**
     * 协议网页展示
     */
    private WebView webView;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 控制条
     */
    private RelativeLayout bottomControl;
    /**
     * 取消
     */
    private TextView cancelButton;

    /**
     * Accept button; its click sends the confirmation request.
     */
    private TextView sureButton;

    /**
     * 用户信息管理器
     */
    private NetUserManager userManager;

    /**
     * 用户ID
     */
    private long userId;

    /**
     * The flag travels under the extra "FLAG"; passing true hides the decline and accept bar,
     * which suits read-only viewing of the agreement.
     */
    public static void start(Context context, boolean hideBottomControl) {
        Intent intent = new Intent(context, HunterCooperationActivity.class);
        intent.putExtra("FLAG", hideBottomControl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunter_protocol);
        userManager = new NetUserManager(this);
        // The id is read once at creation and reused for the confirmation request.
        userId = UserCenter.getInstance(HunterCooperationActivity.this).getNetId();
        backButton = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.wv_hunter_protocol);
        bottomControl = (RelativeLayout) findViewById(R.id.layout_bottom_control);
        cancelButton = (TextView) findViewById(R.id.tv_protocol_cancel);
        sureButton = (TextView) findViewById(R.id.tv_protocol_sure);
        // FLAG 为 true 时隐藏底部“否、我已阅读”控制条
        if (getIntent().getBooleanExtra("FLAG", true)) {
            // The bar is also hidden when the extra is absent, because the default passed to
            // getBooleanExtra is true.
            bottomControl.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl("file:///android_asset/hunter_cooperation.html");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives in onReturnValues; for any result other than "ok" nothing is
                // done and the screen stays open.
                userManager.confirmHunterAgreement(userId, 5000,
                        new HttpTask.EventListener() {
                            @Override
                            public void onReturnValues(String result, int flag, int requestId) {
                                // The comparison includes the quote characters, so the body must
                                // be the JSON string; e.g. "\"OK\"" passes, but a bare ok does
                                // not.
                                if ("\"ok\"".equalsIgnoreCase(result)) {
                                    // Acceptance is recorded through the user-info preference
                                    // helper, and again below as first_protocol = false in the
                                    // private "application" preferences.
                                    UserInfoSharePreference.getInstance();
                                    UserInfoSharePreference.setAgreeProtocol();

                                    SharedPreferences preferences = getSharedPreferences("application", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("first_protocol",false);
                                    // commit writes synchronously, so the flag is stored before
                                    // the next screen is launched.
                                    editor.commit();
                                    Intent intent = new Intent();
                                    intent.setClass(HunterCooperationActivity.this, CityHunterSwitchingAnimationActivity.class);
                                    // NEW_TASK together with CLEAR_TASK finishes every activity in
                                    // the task, this one included, so back cannot return to the
                                    // agreement.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("key_mode", 1);
                                    startActivity(intent);
                                }

                            }

                            // Byte replies and the start notification are not used.
                            @Override
                            public void onReturnBytes(byte[] response, int flag, int requestId) {
                            }

                            @Override
                            public void onStart(int requestId) {
                            }
                        });
            }
        });
    }

}
