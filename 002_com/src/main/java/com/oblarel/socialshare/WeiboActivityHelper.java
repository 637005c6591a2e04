/*
 * Backs the activity that does a Weibo share. launchShare packs a request into a Bundle held by
 * BigDataHolderStrongReference and starts ShareActivity. Its helper rebuilds the request from the
 * intent's extras, sends it through the Weibo share API with any saved access token, and maps the
 * SDK response onto the static OnShareListener. WeiboPlatform sets that listener before the
 * activity starts, and destroy clears it once the activity is finishing.
 */
package com.oblarel.socialshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboActivityHelper extends ShareAcitivtyHelper {
    public static OnShareListener listener;
    private IWeiboShareAPI shareApi;
    private BaseRequest request;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is bare, and tapping it finishes the activity.
        FrameLayout layout = new FrameLayout(activity);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        activity.setContentView(layout);

        AuthInfo authInfo=new AuthInfo(activity.getApplicationContext(),ShareConfig.sinaAppKey,ShareConfig.sinaLoginCallback,null);
        shareApi = WeiboShareSDK.createWeiboAPI(activity, ShareConfig.sinaAppKey);
        shareApi.registerApp();
        Intent intent = activity.getIntent();
        // On recreation only the pending response in the intent is handled, and no new request is
        // sent.
        if (savedInstanceState != null) {
            shareApi.handleWeiboResponse(intent, (IWeiboHandler.Response) activity);
            return;
        }
        readRequest(intent);
        // Without extras there is nothing to send, so the activity closes and no listener callback
        // fires.
        if (request == null) {
            activity.finish();
            return;
        }
        authorize(authInfo);
    }

    /**
     * Fills both the request fields and its multi-message from the same bundle; request stays null
     * when the intent has no extras.
     */
    private void readRequest(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        request = new SendMultiMessageToWeiboRequest();
        request.fromBundle(bundle);

        ((SendMultiMessageToWeiboRequest)request).multiMessage = new WeiboMultiMessage().toObject(bundle);
    }
    private void authorize(AuthInfo authInfo){
        // An empty token is passed when none is stored. On completion the callback saves the token
        // parsed from the returned bundle for later shares.
        Oauth2AccessToken acc=AccessTokenKeeper.readToken(activity.getApplicationContext());
        String token="";
        if (acc!=null){
            token=acc.getToken();
        }
        final Context context = activity.getApplicationContext();

        shareApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken
                        .parseAccessToken(bundle);
                AccessTokenKeeper.saveToken(context,newToken);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(context, "授权失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the main thread, so any thread can call it. The request bundle travels through
     * BigDataHolderStrongReference under id_bundle with a flag extra, not inside the intent. A
     * context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launchShare(final Context context,final BaseRequest request){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("helper_name", 2);
                Bundle bundle = new Bundle();
                request.toBundle(bundle);
                BigDataHolderStrongReference.getInstance().put("id_bundle", bundle);
                intent.putExtra("id_has_big_bundle", true);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });

    }

    /**
     * Writes the static field, so it replaces the listener for any Weibo share in progress.
     */
    public void setOnShareListener(OnShareListener listener) {
        WeiboActivityHelper.listener = listener;
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this,intent);
        // A result that arrives as a new intent is handed to the SDK only when the activity
        // implements IWeiboHandler.Response.
        super.onNewIntent(intent);
        if (activity instanceof IWeiboHandler.Response) {
            shareApi.handleWeiboResponse(intent, (IWeiboHandler.Response) activity);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity instanceof IWeiboHandler.Response) {
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    // 发送成功
                    Log.d("WeiboActivityHelper", "onResponse: weibo share success");
                    if (listener != null) {
                        listener.onShareToPlatform(SharePlatform.SINA_WEIBO);
                    }
                    break;
                case 1:
                    // 取消发送
                    Log.d("WeiboActivityHelper", "onResponse: weibo share canceled");
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
                case 2:
                    // 发送失败
                    Log.d("WeiboActivityHelper", "onResponse: weibo share failed!");
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
            }
        }
        activity.finish();
    }

    @Override
    public void destroy() {
        // Only a finishing activity clears the listener, so a recreated activity keeps it for the
        // coming response.
        if (activity != null && activity.isFinishing()) {
            listener = null;
        }
        super.destroy();
    }
}
