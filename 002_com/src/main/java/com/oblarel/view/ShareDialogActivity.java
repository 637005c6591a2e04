/*
 * Shows a fixed prompt dialog whose button labels and confirm action depend on the "type" extra.
 * onCreate reads the extras first, then builds and shows the dialog. Confirming a type 7 or 5
 * prompt opens a sharing screen, type 10 sends a follow request, and type 12 opens the login
 * screen. The follow result travels from eventListener through handler to a toast on the main
 * thread. Every dismissal finishes the activity, and a type 10 prompt also writes a preference
 * flag on dismissal.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.oblarel.R;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareDialogActivity extends BaseActivity {

    private final int flag = 1;
    private String text;
    private String message;
    private String cancelText;
    private String confirmText;
    /**
     * Defaults to -1 when the extra is absent, which selects the wait/share labels and no confirm
     * action.
     */
    private int type;
    /**
     * For type 10 this must be non-null, because both the confirm listener and the dismiss
     * listener call code.equals; "sina" or "tencent" picks which account to follow.
     */
    private String code;
    private Activity activity;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework requires window features to be requested before content is added, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntent();
        setupDialog();
    }

    private void readIntent() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        text = intent.getStringExtra("text");
        type = intent.getIntExtra("type", -1);
        code = intent.getStringExtra("code");
    }

    private void setupDialog() {
        activity = this;
        // Because the dialog is not cancelable, the back key cannot close it and only a button
        // ends it.
        dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(message)
                .setCancelable(false)
                .create();
        // Type 10 gets cancel/follow labels, type 12 gets no-longer-prompt/quick-register, and any
        // other type, such as 7, gets wait/share.
        if(type == 10){
            cancelText = getString(R.string.btn_cancel);
            confirmText = getString(R.string.btn_follow);
        }else if(type == 12) {
            cancelText = getString(R.string.btn_no_longer_prompt);
            confirmText = getString(R.string.btn_quick_register);
        }else{
            cancelText = getString(R.string.btn_wait);
            confirmText = getString(R.string.btn_share);
        }
        // After this listener runs, the AlertDialog dismisses itself, so the dismiss listener also
        // runs.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText,new  DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface arg0, int arg1) {
                VdsAgent.onClick(this, arg0, arg1);
                activity.finish();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface arg0, int arg1) {
                VdsAgent.onClick(this, arg0, arg1);
                if(type == 7){
                    Intent intent = new Intent();
                    intent.setClass(activity, ShareMicroblogActivity.class);
                    intent.putExtra("text", text);
                    intent.putExtra("type", type);
                    intent.putExtra("code", code);
                    startActivity(intent);
                }else if(type == 5){
                    Intent intent = new Intent(activity, ChooseSnsTypeDialogActivity.class);
                    intent.putExtra("text", text);
                    intent.putExtra("type", type);
                    // The no-animation flag is set on the intent before starting the next screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }else if(type == 10){
                    // Notify code 11 is the tag that eventListener and handler later use to
                    // recognise this follow result.
                    NetUserManager netUserManager = new NetUserManager(activity);
                    if(code.equals("sina")){
                        netUserManager.followSinaSystemAccount(eventListener, 11);
                    }else if(code.equals("tencent")){
                        netUserManager.followTencentSystemAccount(eventListener, 11);
                    }
                }else if (type == 12) {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    ShareDialogActivity.this.startActivity(intent);
                }
                // The dismissal fires onDismiss, which finishes the activity for every type,
                // including after a screen is started for type 7 or 12.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For type 10 this runs after either button, storing false under the key that
                // matches code.
                if(type == 10){
                    SharedPreferences prefs = getSharedPreferences("application", Activity.MODE_PRIVATE);
                    if(code.equals("sina")){
                        prefs.edit().putBoolean("attention_oblarel_sina", false).commit();
                    }else if(code.equals("tencent")){
                        prefs.edit().putBoolean("attention_oblarel_tencent", false).commit();
                    }
                }
                ShareDialogActivity.this.activity.finish();
            }
        });
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * Turns a request outcome into a Message for handler, with the notify code in arg1 and a
     * success flag in arg2.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener(){

        @Override
        public void onStart(int pNotifyCode) {
        }

        @Override
        public void onReturnValues(String result, int pNotifyCode, int statusCode) {
            Message msg = new Message();
            msg.arg1 = pNotifyCode;
            // Notify code 11 with status 200 sets arg2 to 1; status 500 leaves arg2 at its default
            // of 0, which handler treats as failure.
            if(pNotifyCode == 11 && statusCode == 200){
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] pData, int offset, int pLength) {
        }
    };

    /**
     * Created without a looper argument during activity construction, so it is bound to the main
     * thread, where the toasts are shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int notifyCode = msg.arg1;
            if (notifyCode == 11) {
                if(msg.arg2 == 1){
                    Utility.showToast((Context) activity, R.string.toast_follow_success);
                }else{
                    Utility.showToast((Context) activity, R.string.toast_follow_faild);
                }
            }
        }
    };

}
