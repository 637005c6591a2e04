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

/**
 * isInstalled always returns true and also stores the context and creates shareApi. It must run
 * before isSupported or share, which SocialShare always does.
 */
public class WeiboPlatform extends Platform {

    private ShareData shareData;
    private WeakReference<Context> contextRef;
    private IWeiboShareAPI shareApi;


    @Override
    public boolean isInstalled(Context context) {
        contextRef = new WeakReference<Context>(context);
        initApi(context);
        return true;
    }

    @Override
    public boolean isSupported() {
        return shareApi.a();
    }

    /**
     * A thumbnail is loaded first only when an image is expected but there is neither a usable
     * bitmap nor an imageUrl. Otherwise the share is sent immediately.
     */
    @Override
    public void share(ShareData data) {
        shareData = data;
        if (shareData.hasImage() && (shareData.bitmap == null || shareData.bitmap.isRecycled())
                && TextUtils.isEmpty(shareData.imageUrl)) {
            loadThumbAndShare();
        }else{
            shareContent();
        }

    }


    private void initApi(Context context){
        shareApi = WeiboShareSDK.a(context, ShareConfig.sinaAppKey);
        shareApi.b();
    }

    /**
     * With an empty imagePath, this returns without sending.
     */
    private void loadThumbAndShare() {
        if (!TextUtils.isEmpty(shareData.imagePath)) {
            SocialShare.loadImage(shareData.imagePath, new ImageLoader.OnImageLoadListener() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    shareData.bitmap = bitmap;
                    shareContent();
                }

                // Sends without a bitmap; this is what happens when no global image loader is set.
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

    /**
     * Text and image can both be attached, but only one media object. A web URL wins over audio,
     * and audio wins over video. The listener goes into WeiboActivityHelper's static field before
     * launch.
     */
    private void buildAndSend(){
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (shareData.hasText()) {
            message.a = buildTextObject();
        }
        if (shareData.hasImage()) {
            message.b = buildImageObject();
        }

        if (shareData.hasWebUrl()) {
            message.c = buildWebpageObject();
        }else if (shareData.hasAudioUrl()){
            message.c = buildMusicObject();
        }else if (shareData.hasVideoUrl()) {
            message.c = buildVideoObject();
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = message;
        WeiboActivityHelper.listener = shareListener;
        WeiboActivityHelper.launchShare(contextRef.get(), request);

    }

    private TextObject buildTextObject(){
        TextObject text = new TextObject();
        if (shareData.hasWebUrl()) {
            text.g = shareData.text;
        }else{
            text.g = shareData.text;
        }
        return text;
    }

    private ImageObject buildImageObject(){
        ImageObject image = new ImageObject();
        // A live bitmap takes priority over imageUrl. Returns null when neither exists.
        if (shareData.bitmap == null || shareData.bitmap.isRecycled()) {
            if (TextUtils.isEmpty(shareData.imageUrl)) {
                return null;
            }
            image.h = shareData.imageUrl;
        }else{
            image.setImageObject(shareData.bitmap);
        }
        return image;
    }

    private WebpageObject buildWebpageObject() {
        WebpageObject webpage = new WebpageObject();
        webpage.c = Utility.a();
        webpage.d = "";
        webpage.e = shareData.text;
        Bitmap bitmap = createThumb();
        webpage.setThumbImage(bitmap);
        webpage.a =shareData.webUrl;
        webpage.g = "Webpage";
        return webpage;
    }
    private MusicObject buildMusicObject(){
        MusicObject music = new MusicObject();
        // 设置Music消息中的必要字段
        music.c = String.valueOf(System.currentTimeMillis());
        music.d = shareData.title;
        music.e = shareData.text;
        Bitmap bitmap = createThumb();
        music.setThumbImage(bitmap);
        music.a = shareData.audioUrl;
        music.i = "www.sharehost.example";
        music.j = "www.sharehost.example";
        music.k = 10;
        music.g = "Music";
        return music;
    }
    private VideoObject buildVideoObject(){
        VideoObject video = new VideoObject();
        // 设置Video消息中的必要字段
        video.c = Utility.a();
        video.d = this.shareData.title;
        video.e =  shareData.text;
        Bitmap bitmap = createThumb();
        video.setThumbImage( bitmap);
        video.a = shareData.videoUrl;
        video.i = "www.sharehost.example";
        video.j = "www.sharehost.example";
        video.k =  10;

        video.g = "Vedio";
        return video;
    }

    /**
     * The thumbnail must stay under 32 * 1024 = 32768 bytes. Larger bitmaps are scaled to 90x90,
     * which is 90*90*4 = 32400 bytes at 4 bytes per pixel and so fits. If the result is still too
     * large, or there is no bitmap, the app icon is used. The context must still be alive.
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
