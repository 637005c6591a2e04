/*
 * Tracks whether a post is shared to Sina Weibo and keeps the share icon and shareFlags in step
 * with that choice. A tap toggles the choice when the user's account already has Sina linked.
 * Otherwise the tap starts Weibo SSO authorization, or opens SNSBindActivity when SSO cannot be
 * used. An SSO token is sent to the server by connectSina, and the HTTP callback posts Messages to
 * a Handler that marks the account linked and selects the icon on success. The host activity must
 * forward onActivityResult, and every change passes through notifySinaClick to recompute
 * shareFlags.
 */
package com.oblarel.view.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.AddAndEditTipsActivity;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.SNSBindActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SNSBind {

    /**
     * The share choice for this post, not whether the account is linked; the linked state is the
     * user's isBindSina.
     */
    public boolean isBound = false;
    private ImageView sinaIcon;
    private Activity activity;
    private ProgressDialog progressDialog;
    private NetUserManager netUserManager;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private final int statusNone=-1,statusUnbound=0,statusLoading=0,statusBound=1;
    private boolean isPrivate = false;
    public boolean isTripSettingStyle;
    private UserCenter userCenter;
    /** Where a post is shared: SHARE_SINA and SHARE_TENCENT bits, kept up to date with the choices. */
    public int shareFlags;
    public static final int SHARE_SINA = 1;
    public static final int SHARE_TENCENT = 2;
    /**
     * Changed only by setTencentBind and folded into shareFlags by notifySinaClick.
     */
    private boolean isTencentBound;

    public SNSBind(Activity activity,boolean isTripSettingStyle) {
        this.activity = activity;
        this.isTripSettingStyle = isTripSettingStyle;
        init();
        initListeners();
    }

    public void setSinaBind(boolean isBound) {
        this.isBound = isBound;
        // isTripSettingStyle picks the trip-setting drawables here and everywhere else the icon
        // changes.
        if(isBound){
            if(isTripSettingStyle){
                sinaIcon.setImageResource(R.drawable.sina_round_selected_for_tripsetting);
            }else{
                sinaIcon.setImageResource(R.drawable.sina_round_selected);
            }
        }else{
            if(isTripSettingStyle){
                sinaIcon.setImageResource(R.drawable.sina_round_unselected_for_tripsetting);
            }else{
                sinaIcon.setImageResource(R.drawable.sina_round_unselected);
            }
        }
        notifySinaClick(this.isBound);
    }

    /** Keeps the Tencent Weibo choice of the post in shareFlags; this screen offers no Tencent button. */
    public void setTencentBind(boolean isBound) {
        isTencentBound = isBound;
        // Passes the current Sina choice, so only the Tencent bit of shareFlags changes.
        notifySinaClick(this.isBound);
    }

    public void setPrivacy(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    private void init() {
        // The activity's content must already contain this view when SNSBind is constructed,
        // because initListeners attaches to it next.
        sinaIcon = (ImageView) activity.findViewById(R.id.ivShareSina);
        authInfo = new AuthInfo(activity,"","http://api.travelapp.example/accounts/oauth2_sina/login/callback/",null);
        ssoHandler = new SsoHandler(activity,authInfo);
        progressDialog = new ProgressDialog(activity);
        netUserManager = new NetUserManager(activity);
        userCenter = UserCenter.getInstance(activity);
    }

    private void initListeners(){
        sinaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sinaClick(view);
            }
        });
    }

    public void sinaClick(View view){
        // A null view falls back to the icon, so the tap can be triggered from code.
        if (view == null) {
            view = sinaIcon;
        }
        // A private trip blocks sharing before any other check, so nothing changes.
        if (isPrivate) {
            Utility.showToast((Context) activity, R.string.toast_trip_private_no_share);
        } else if (isBound){
            if(isTripSettingStyle){
                ((ImageView)view).setImageResource(R.drawable.sina_round_unselected_for_tripsetting);
            }else{
                ((ImageView)view).setImageResource(R.drawable.sina_round_unselected);
            }
            isBound = false;
            notifySinaClick(isBound);
        }else if(UserCenter.getInstance(activity).getUser().isBindSina){
            if(isTripSettingStyle){
                ((ImageView)view).setImageResource(R.drawable.sina_round_selected_for_tripsetting);
            }else{
                ((ImageView)view).setImageResource(R.drawable.sina_round_selected);
            }
            isBound = true;
            notifySinaClick(isBound);
        }else if(LoginActivity.canUseSinaSso(activity)){
            // The progress dialog is hidden by authListener on error or cancel, or by the Handler
            // once the server replies.
            showProgress();
            ssoHandler.authorize(authListener);
        }else{
            // bind through SNSBindActivity; the result arrives with request code 1001
            Intent intent = new Intent();
            intent.setClass(activity, SNSBindActivity.class);
            intent.putExtra("type", 0);
            activity.startActivityForResult(intent, 1001);
        }
    }


    private void showProgress(){
        // Skips the dialog while the activity is finishing, and avoids showing it twice.
        if(!activity.isFinishing() && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(!activity.isFinishing()&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void notifySinaClick(boolean isBound){
        // Example: Sina chosen and Tencent chosen give 1 | 2 = 3; neither gives 0.
        shareFlags = (isBound ? SHARE_SINA : 0) | (isTencentBound ? SHARE_TENCENT : 0);
        // Matches the simple class name before casting, so other hosts only get shareFlags
        // updated.
        if("AddAndEditTipsActivity".equals(activity.getClass().getSimpleName())){
            ((AddAndEditTipsActivity)activity).clickSian(isBound);
        }
    }

    WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onWeiboException(WeiboException e) {
            hideProgress();
        }

        @Override
        public void onComplete(Bundle bundle) {
            String token = bundle.getString("access_token");
            String expiresIn = bundle.getString("expires_in");
            // Progress stays visible here; the reply arrives in eventListener with request id 0.
            netUserManager.connectSina(token,expiresIn,eventListener,0);
        }

        @Override
        public void onCancel() {
            hideProgress();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.debug("debug", "msg.arg1 = " + msg.arg1 + "; msg.arg2 = " + msg.arg2);
            // -1 is posted when the HTTP code is 0, and it only shows a network toast.
            if (msg.arg1 == -1) {
                Utility.showToast((Context) activity, R.string.toast_error_network);
            }
            // arg1 0 is the connectSina request; arg2 1 means the server answered 200, so the
            // account and the icon are both marked.
            if(msg.arg1==0){
                hideProgress();
                if(msg.arg2==1){
                    userCenter.setSinaBind(true);
                    setSinaBind(true);
                }
            }
        }
    };
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int id) {
        }

        @SuppressWarnings("unused")
        @Override
        public void onReturnValues(String urlString, int id, int code) {
            Message message = new Message();
            Logger.debug("debug", "requestCode = " + id + "; returnCode = " + code + "; values = " + urlString);
            // A sent Message cannot be posted again, so a fresh one carries the request id after
            // the failure notice. With code 0 on request 0, arg2 is 0 and only the progress dialog
            // is hidden.
            if (code == 0) {
                message.arg1 = -1;
                messageHandler.sendMessage(message);
                message = new Message();
            }
            message.arg1=id;
            if(id==0){
                if (code == 200) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                }
            }
            messageHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] urlString, int id, int code) {

        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the SSO handler before the 1001 check.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Any result other than RESULT_OK, including a cancel, deselects Sina.
            if (resultCode == Activity.RESULT_OK) {
                isBound = true;
                if(isTripSettingStyle){
                    sinaIcon.setImageResource(R.drawable.sina_round_selected_for_tripsetting);
                }else{
                    sinaIcon.setImageResource(R.drawable.sina_round_selected);
                }
            } else {
                isBound = false;
                if(isTripSettingStyle){
                    sinaIcon.setImageResource(R.drawable.sina_round_unselected_for_tripsetting);
                }else{
                    sinaIcon.setImageResource(R.drawable.sina_round_unselected);
                }
            }
            notifySinaClick(isBound);
        }
    }

}
