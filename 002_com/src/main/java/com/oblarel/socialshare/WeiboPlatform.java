/*
 * Turns ShareData into a Weibo multi-message with text, an image and at most one media object,
 * chosen in the order web page, audio, video. It then passes the message to
 * WeiboActivityHelper.launchShare. When an image is wanted but there is neither a live bitmap nor
 * an imageUrl, the thumb at imagePath is loaded first. isInstalled must run before share, because
 * it captures the context and creates the API that later steps use.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.lang.ref.WeakReference;

public class WeiboPlatform extends Platform {

    private ShareData shareData;
    private WeakReference<Context> contextRef;
    private IWeiboShareAPI shareApi;


    /**
     * Always returns true. What share relies on is its side effect of storing the context and
     * creating the API.
     */
    @Override
    public boolean isInstalled(Context context) {
        contextRef = new WeakReference<Context>(context);
        initApi(context);
        return true;
    }

    /**
     * Needs isInstalled first, since shareApi is only created there.
     */
    @Override
    public boolean isSupported() {
        return shareApi.isWeiboAppSupportAPI();
    }

    @Override
    public void share(ShareData data) {
        shareData = data;
        // Loading happens only when no usable image source exists yet; otherwise the message is
        // built straight away.
        if (shareData.hasImage() && (shareData.bitmap == null || shareData.bitmap.isRecycled())
                && TextUtils.isEmpty(shareData.imageUrl)) {
            loadThumbAndShare();
        }else{
            shareContent();
        }

    }


    private void initApi(Context context){
        shareApi = WeiboShareSDK.createWeiboAPI(context, ShareConfig.sinaAppKey);
        shareApi.registerApp();
    }

    private void loadThumbAndShare() {
        // Continues only when imagePath is non-empty; otherwise the method returns without sending
        // anything.
        if (!TextUtils.isEmpty(shareData.imagePath)) {
            SocialShare.loadImage(shareData.imagePath, new ImageLoader.OnImageLoadListener() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    shareData.bitmap = bitmap;
                    shareContent();
                }

                @Override
                public void onStart() {
                    shareContent();
                }
            });
        }
    }

    private void shareContent() {
        buildAndSend();
    }

    private void buildAndSend(){
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (shareData.hasText()) {
            message.textObject = buildTextObject();
        }
        // buildImageObject returns null when there is neither a bitmap nor an imageUrl, which
        // leaves the image out.
        if (shareData.hasImage()) {
            message.imageObject = buildImageObject();
        }

        if (shareData.hasWebUrl()) {
            message.mediaObject = buildWebpageObject();
        }else if (shareData.hasAudioUrl()){
            message.mediaObject = buildMusicObject();
        }else if (shareData.hasVideoUrl()) {
            message.mediaObject = buildVideoObject();
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // The static listener is set before launch so the helper activity can report the outcome
        // to it.
        WeiboActivityHelper.listener = shareListener;
        WeiboActivityHelper.launchShare(contextRef.get(), request);

    }

    private TextObject buildTextObject(){
        TextObject text = new TextObject();
        if (shareData.hasWebUrl()) {
            text.text = shareData.text;
        }else{
            text.text = shareData.text;
        }
        return text;
    }

    private ImageObject buildImageObject(){
        // A live bitmap is embedded in the object; otherwise imageUrl is passed as the image path.
        ImageObject image = new ImageObject();
        if (shareData.bitmap == null || shareData.bitmap.isRecycled()) {
            if (TextUtils.isEmpty(shareData.imageUrl)) {
                return null;
            }
            image.imagePath = shareData.imageUrl;
        }else{
            image.setImageObject(shareData.bitmap);
        }
        return image;
    }

    private WebpageObject buildWebpageObject() {
        WebpageObject webpage = new WebpageObject();
        webpage.identify = Utility.generateGUID();
        webpage.title = "";
        webpage.description = shareData.text;
        Bitmap bitmap = createThumb();
        webpage.setThumbImage(bitmap);
        webpage.actionUrl =shareData.webUrl;
        webpage.defaultText = "Webpage";
        return webpage;
    }
    private MusicObject buildMusicObject(){
        MusicObject music = new MusicObject();
        // 设置Music消息中的必要字段
        music.identify = String.valueOf(System.currentTimeMillis());
        music.title = shareData.title;
        music.description = shareData.text;
        Bitmap bitmap = createThumb();
        music.setThumbImage(bitmap);
        music.actionUrl = shareData.audioUrl;
        music.dataUrl = "www.sharehost.example";
        music.dataHdUrl = "www.sharehost.example";
        music.duration = 10;
        music.defaultText = "Music";
        return music;
    }
    private VideoObject buildVideoObject(){
        VideoObject video = new VideoObject();
        // 设置Video消息中的必要字段
        video.identify = Utility.generateGUID();
        video.title = this.shareData.title;
        video.description =  shareData.text;
        Bitmap bitmap = createThumb();
        video.setThumbImage( bitmap);
        video.actionUrl = shareData.videoUrl;
        video.dataUrl = "www.sharehost.example";
        video.dataHdUrl = "www.sharehost.example";
        video.duration =  10;

        video.defaultText = "Vedio";
        return video;
    }

    /**
     * Keeps thumbnails under 32768 bytes. A missing or recycled bitmap uses the ic_oblarel
     * drawable. A larger bitmap is scaled to 90x90, which at 4 bytes per pixel is 32400 bytes, and
     * anything still too large falls back to the drawable.
     */
    private Bitmap createThumb(){
        Bitmap bitmap;
        if (shareData.bitmap == null || shareData.bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_oblarel);
        }else if (shareData.bitmap.getByteCount() >= 32 * 1024) {
            bitmap = Bitmap.createScaledBitmap( shareData.bitmap, 90, 90, true);
            if (bitmap.getByteCount() >= 32 * 1024) {
                bitmap = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_oblarel);
            }
        }else{
            bitmap = shareData.bitmap;
        }
        return bitmap;
    }

}
