package com.oblarel.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.oblarel.bean.ShareData;
import com.oblarel.sina.StatusesAPI;
import com.oblarel.view.OblaRelShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class OblaRelShare {
    private static OblaRelShare sInstance;
    private IWXAPI wxApi;

    private IWeiboShareAPI weiboShareApi;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private StatusesAPI statusesApi;
    private ShareData shareData;
    private OblaRelShare() {
    };

    public static OblaRelShare getInstance() {
        if (sInstance == null) {
            sInstance = new OblaRelShare();
        }
        return sInstance;
    }


    public void initWxSdk(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context,
                "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    public boolean isWxAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    private void shareWebpageToWx(int scene, String title, String description,
                                  String webpageUrl, Bitmap thumb) {

        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = title;
        if(msg.title.getBytes().length >= 512) {
            msg.title = msg.title.substring(0, 170);
        }

        if(description.getBytes().length < 1024) {
            msg.description = description;
        } else {
            msg.description = description.substring(0,300);
        }
        Logger.e("description size:" +description.getBytes().length);

        if (thumb != null && !thumb.isRecycled()) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 90, 90, true);
            byte[] thumbData = ImageUtility.bitmapToByteArray(thumbBmp , true);
            if(thumbData.length < 32768) {
                msg.thumbData = thumbData;
            }
            Logger.e("thumbBmp size:" + thumbData.length);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()) ;
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);

        if(thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
        }
    }

    private void shareImageToWx(int scene, String imagePath) {
        WXImageObject imageObj = new WXImageObject();
        imageObj.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeUniqueId("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    public void shareWebpageToWxSession(String title, String description,
                                        String webpageUrl, Bitmap thumb) {
        shareWebpageToWx(SendMessageToWX.Req.WXSceneSession, title, description, webpageUrl,
                thumb);
    }

    public void wxShareToFriendCircle(String imagePath)
    {
        shareImageToWx(1, imagePath);
    }

    public void shareWebpageToWxFriend(String title, String description,String webpageUrl, Bitmap thumb) {
        shareWebpageToWx(0, title, description, webpageUrl, thumb);
    }

    private String makeUniqueId(String prefix)
    {
        return (prefix == null?String.valueOf(System.currentTimeMillis()) :(prefix + System.currentTimeMillis()));
    }

    public void initSianSdk(Activity activity){
        authInfo = new AuthInfo(activity, "YOUR_SINA_APP_KEY", "http://api.example/accounts/oauth2_sina/login/callback/", null);
        ssoHandler = new SsoHandler(activity, authInfo);

        weiboShareApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_SINA_APP_KEY");
        weiboShareApi.registerApp();
    }

    public void initStatusesApi(Activity activity, Oauth2AccessToken accessToken){
        statusesApi = new StatusesAPI(activity, "YOUR_SINA_APP_KEY", accessToken);
    }

    public IWeiboShareAPI getWeiboShareApi(){
        return weiboShareApi;
    }
    public SsoHandler getSsoHandler(){
        return ssoHandler;
    }
    public boolean isSinaWeiboInstalled(Context context){
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        boolean installed = false;
        try {
            packageInfo = packageManager.getPackageInfo("com.sina.weibo", PackageManager.GET_SERVICES);
            installed = packageInfo.versionName.charAt(packageInfo.versionName.length() - 1) > '\u0003' ? true : false;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    public void sinaAuthor(WeiboAuthListener listener){
        ssoHandler.authorize(listener);
    }
    public void sinaStartShareActivity(Context context){
        OblaRelShareActivity.launch(context);
    }


    public void sinaShare(Activity activity){
        if(weiboShareApi.getWeiboAppSupportAPI() >= 10351){
            shareMultiMessageToSina(activity);
        }else{
            shareTextToSina(activity);
        }

    }

    private void shareMultiMessageToSina(Activity activity){
        // 1. 初始化微博的分享消息
        if(shareData!=null){
            String title = shareData.getTitle()+shareData.getContent();
            if(title==null||title.equals("")){
                title = " ";
            }
            String url = shareData.getUrl();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = title;
            weiboMessage.textObject = textObject;

            if(!TextUtils.isEmpty(shareData.getImageUrl())){
                weiboMessage.imageObject = buildImageObjectFromUrl(shareData.getImageUrl());
            }else{
                weiboMessage.imageObject = buildImageObject(shareData.getImage());
            }

            if(!TextUtils.isEmpty(url)){
                weiboMessage.mediaObject = buildWebpageObjectWithThumb(url, shareData.getThumb());
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.multiMessage = weiboMessage;
            request.transaction = String.valueOf(System.currentTimeMillis());
            weiboShareApi.sendRequest(activity, request);
            shareData = null;
        }

    }

    private void shareTextToSina(Activity activity){
        if(shareData!=null){
            String url = shareData.getUrl();
            String  title = shareData.getTitle()+shareData.getContent()+url;
            if(title==null||title.equals("")){
                title = " ";
            }
            WeiboMessage msg = new WeiboMessage();
            TextObject textObject = new TextObject();
            textObject.text = title;
            msg.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = msg;
            weiboShareApi.sendRequest(activity, request);
        }
        if(activity!=null&&!activity.isFinishing()){
            activity.finish();
        }
    }

    private WebpageObject buildWebpageObject(String url,String title,String description,Bitmap thumb){
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = String.valueOf(System.currentTimeMillis());
        webpageObject.title = "";
        webpageObject.description = "";
        webpageObject.setThumbImage(thumb);
        webpageObject.actionUrl = url;
        webpageObject.defaultText = "";
        return webpageObject;
    }

    private WebpageObject buildWebpageObjectWithThumb(String url,Bitmap thumb){
        WebpageObject webpageObject = buildWebpageObject(url,"","",thumb);
        return webpageObject;
    }

    private ImageObject buildImageObject(Bitmap bitmap){
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private ImageObject buildImageObjectFromUrl(String url){
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = url;
        return imageObject;
    }

    public void sinaShareNotApp(RequestListener listener){
        if(shareData!=null){
            String url = shareData.getTitle()+shareData.getContent()+shareData.getUrl();
            statusesApi.upload(url, shareData.getImage(), "0.0", "0.0", listener);
        }
    }

    public void setSinaShareData(ShareData shareData){
        this.shareData = shareData;
    }

    public static Bitmap copyBitmap(Bitmap srcBitmap) {
        Bitmap copyBitmap = null;
        try{
            copyBitmap = Bitmap.createScaledBitmap(srcBitmap ,srcBitmap.getWidth(), srcBitmap.getHeight(), true);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return copyBitmap;
    }
}
