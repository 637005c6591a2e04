/*
 * Runs one share session. A Builder gathers the content, the platform list, an optional default
 * platform and the callbacks. share then either sends straight to the default platform or shows a
 * chooser through PlatformsActivityHelper. A picked platform is created, checked with isInstalled,
 * given the listener and handed the ShareData. The context is held weakly, and cancel tells the
 * listener when the context is gone, a platform is missing or the user backs out. Static helpers
 * cover main-thread dispatch, image loading and writing bitmaps as JPEG files.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialShare {
    private WeakReference<Context> contextRef;
    private String shareTitle;
    private PlatformsView platformsView;
    private ShareData shareData;
    private List<SharePlatform> platforms;
    private CustomSharePlatform customPlatform;
    private SharePlatform defaultPlatform;
    private CustomContentCallback contentCallback;
    /**
     * Shared by the whole process and used by loadImage; when it is unset, a load only calls
     * onStart.
     */
    public static ImageLoader imageLoader;

    private OnShareListener listener;

    /**
     * Runs after a pick in the chooser and before the platform shares; it receives the result of
     * shareData.copy() rather than shareData itself.
     */
    public static interface CustomContentCallback{
        /**
         * 自定义分享内容
         * @param data
         * @param platform
         * @return 返回true将分享操作提交给具体的平台代码来实现，返回false则分享流程结束。如果未定义OnshareListener对象，请在此处自定义用户取消情况。
         */
        boolean allowShare(ShareData data, SharePlatform platform);
    }

    public static interface OnMetaDataInitedListener{
        void onMetaDataInited();
    }

    /**
     * Handles picks from the chooser. CUSTOM maps to the platform supplied to the Builder, and the
     * other entries to a fresh instance for each pick. A null pick, a CUSTOM pick with no custom
     * platform, or a platform that cannot be created returns without telling the listener.
     */
    PlatformsView.OnShareChoosenCallback choosenCallback = new PlatformsView.OnShareChoosenCallback() {
        @Override
        public void onShareChoosen(SharePlatform platform) {
            if (platform == null) {
                return;
            }
            // The context can be collected while the chooser is open, so it is read again here.
            if (contextRef.get() == null) {
                cancel();
                return;
            };
            Platform p;
            if (platform == SharePlatform.CUSTOM) {
                if (customPlatform == null) {
                    return;
                }
                p = customPlatform.getPlatform();
            }else {
                p = platform.createPlatform();
            }
            if (p == null ) {
                return;
            }
            if (p.isInstalled(contextRef.get())) {
                // The callback and the platform work on a copy, and the stored shareData object is
                // left as the source for later picks.
                ShareData data = shareData.copy();
                if (contentCallback != null) {
                    boolean toShare = contentCallback.allowShare(data, platform);
                    if (!toShare) {
                        return;
                    }
                }
                p.setOnShareListener(listener);
                p.share(data);
            }else{
                cancel();
            }
        }

        @Override
        public void onCancel() {
            cancel();
        }
    };

    /**
     * Finishes a default-platform share that share could not start because ShareConfig was not yet
     * initialized. If there is still no default platform or config is still not ready, it does
     * nothing.
     */
    OnMetaDataInitedListener metaDataInitedListener = new OnMetaDataInitedListener() {
        @Override
        public void onMetaDataInited() {
            if (defaultPlatform != null &&  ShareConfig.initialized) {

                Platform p = defaultPlatform.createPlatform();
                if (p == null) {
                    return;
                }
                if (contextRef.get() != null) {
                    if (p.isInstalled(contextRef.get())) {
                        p.setOnShareListener(listener);
                        p.share(shareData);
                    }else{
                        cancel();
                    }
                }else{
                    cancel();
                }

            }
        }
    };


    /**
     * The context is stored first because the callbacks, showPlatformChooser and cancel all read
     * contextRef.
     */
    public void share(final Context context){
        contextRef = new WeakReference<Context>(context);
        if (defaultPlatform != null) {
            // When config is ready, the default platform shares on the calling thread. An
            // uninstalled platform only gets onCancel, and contextRef stays set.
            if (ShareConfig.initialized) {
                Platform p = defaultPlatform.createPlatform();
                if (p == null) {
                    return;
                }
                if (p.isInstalled(context)) {
                    p.setOnShareListener(listener);
                    p.share(shareData);
                }else{
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return;
            }
            // Otherwise the listener waits on PlatformsActivityHelper and that activity starts
            // without a view; metaDataInitedListener then does the share.
            PlatformsActivityHelper.pendingMetaDataListener = metaDataInitedListener;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contextRef.get() != null) {
                        PlatformsActivityHelper.start(contextRef.get(), null);
                    }else{
                        cancel();
                    }
                }
            });
            return;
        }
        // With no default platform the chooser is shown, and the call is routed through the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlatformChooser();
            }
        });

    }

    private void showPlatformChooser() {
        if (contextRef.get() != null) {
            // The fallback title from the share_to string is kept in shareTitle, so later calls
            // skip the lookup.
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = contextRef.get().getResources().getString(R.string.share_to);
            }
            platformsView.init(shareTitle, platforms, choosenCallback);
            PlatformsActivityHelper.start(contextRef.get(), platformsView);
        }else{
            cancel();
        }
    }

    /**
     * Runs the runnable inline when already on the main looper; otherwise it posts it, so the
     * runnable may run after this method returns.
     */
    public static void runOnUiThread(Runnable runnable){
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }else{
            runnable.run();
        }
    }

    /**
     * Tells the listener and drops the context reference; another share call sets a new one.
     */
    private void cancel(){
        if (listener != null) {
            listener.onCancel();
        }
        contextRef.clear();
    }

    /**
     * Without an imageLoader only onStart is called, never onSuccess, so callers treat onStart as
     * the path with no image.
     */
    public static void loadImage(String url, ImageLoader.OnImageLoadListener listener){
        if (SocialShare.imageLoader != null) {
            SocialShare.imageLoader.loadImage(url, listener);
        }else{
            listener.onStart();
        }
    }

    /**
     * The file name is the external cache directory path followed by the current time in
     * milliseconds and ".jpg". Returns null when writing fails.
     */
    public static String saveBitmap(Context context, Bitmap bitmap){

        String path = context.getExternalCacheDir().getAbsolutePath()+ System.currentTimeMillis() +".jpg";
        boolean success = writeBitmapToFile(path, bitmap);
        if (success) {
            return path;
        }
        return null;
    }

    public static boolean writeBitmapToFile(String filepath, Bitmap bitmap)
    {
        if (TextUtils.isEmpty(filepath) || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Any existing file is replaced. A createNewFile failure is only logged, and the exists
        // check below decides whether to go on.
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file.exists()) {

            boolean success;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 100 is the JPEG maximum. The boolean from compress becomes the method's
                // result.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (success) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the same app id and debug flag to both Weixin platform classes through their
     * onShareResult.
     */
    public static void configureWeixin(String appId, boolean isDebug) {
        WeixinPlatform.onShareResult(appId, isDebug);
        WxTimelinePlatform.onShareResult(appId,isDebug);
    }

    /**
     * Collects the settings for one SocialShare. build copies references only, so the built object
     * shares this ShareData and platform list instead of getting duplicates.
     */
    public static class Builder{
        private String shareTitle;
        private PlatformsView platformsView;
        private ShareData shareData;
        private CustomSharePlatform customPlatform;
        private SharePlatform defaultPlatform;
        private OnShareListener listener;
        private CustomContentCallback contentCallback;

        private List<SharePlatform> platforms;

        /**
         * The defaults are an empty ShareData, the chooser order WEIXIN_FRIEND, WEIXIN_TIMELINE,
         * SINA_WEIBO, and a PlatformsViewImpl.
         */
        public Builder() {
            this.shareData = new ShareData();
            platforms =  new ArrayList<SharePlatform>();
            platforms.add(SharePlatform.WEIXIN_FRIEND);
            platforms.add(SharePlatform.WEIXIN_TIMELINE);
            platforms.add(SharePlatform.SINA_WEIBO);
            platformsView = new PlatformsViewImpl();
        }

        public Builder setTitle(String title){
            shareData.title = title;
            return this;
        }

        public Builder setText(String text) {
            shareData.text = text;
            return  this;
        }
        public Builder setImageUrl(String url) {
            shareData.imageUrl = url;
            return this;
        }

        /**
         * The thumb URL goes into imagePath, which WeiboPlatform loads when it needs an image.
         */
        public Builder setThumbUrl(String url) {
            shareData.imagePath = url;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            shareData.bitmap = bitmap;
            return this;
        }

        public Builder setLinkUrl(String url) {
            shareData.webUrl = url;
            return this;
        }

        /**
         * A null or empty array keeps the current list. A non-empty array replaces it and drops
         * any CUSTOM entry added before, so call this before addCustomPlatform.
         */
        public Builder setPlatforms(SharePlatform[] platforms){
            if (platforms != null && platforms.length > 0) {
                this.platforms = new ArrayList<SharePlatform>(Arrays.asList(platforms));
                return this;
            }
            return this;
        }

        public Builder addCustomPlatform(int position, CustomSharePlatform platform) {
            if (platform == null) {
                return this;
            }
            // The position is clamped to 0..size. For example, with three platforms, -2 becomes 0
            // and 7 becomes 3.
            if (position < 0) {
                position = 0;
            }else if(position > platforms.size()){
                position = platforms.size();
            }
            // CUSTOM appears at most once and is moved if it sits elsewhere. After the removal the
            // list is one shorter, and min keeps the index in range. For example, with [A, CUSTOM,
            // B] and position 3, size drops to 2 and CUSTOM is added at index 2.
            if (platforms.contains(SharePlatform.CUSTOM)) {
                if (platforms.indexOf(SharePlatform.CUSTOM) != position) {
                    platforms.remove(SharePlatform.CUSTOM);
                    platforms.add(Math.min(position, platforms.size()), SharePlatform.CUSTOM);
                }
            }else{
                platforms.add(position, SharePlatform.CUSTOM);
            }
            // The name is set on the CUSTOM enum constant, so every SocialShare in the process
            // sees it.
            SharePlatform.CUSTOM.setName(platform.getName());
            this.customPlatform = platform;
            return this;
        }

        /**
         * A non-null default makes share skip the chooser.
         */
        public Builder setDefaultPlatform(SharePlatform platform) {
            this.defaultPlatform = platform;
            return this;
        }

        /**
         * A null view is ignored and the current one is kept.
         */
        public Builder setPlatformsView(PlatformsView view) {
            if (view != null) {
                this.platformsView = view;
            }
            return this;
        }

        public Builder setShareListener(OnShareListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setContentCallback(CustomContentCallback callback) {
            this.contentCallback = callback;
            return this;
        }

        public SocialShare build() {
            SocialShare share = new SocialShare();
            share.shareTitle = this.shareTitle;
            share.platformsView = this.platformsView;
            share.shareData = this.shareData;
            share.platforms = this.platforms;
            share.customPlatform = this.customPlatform;
            share.defaultPlatform = this.defaultPlatform;
            share.listener = listener;
            share.contentCallback = this.contentCallback;
            return share;
        }
    }


}
