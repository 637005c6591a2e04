/*
 * Runs the share chooser inside ShareActivity. start parks a PlatformsView in a static slot and
 * launches ShareActivity with helper_name 1. ShareActivity then creates this helper, sets its
 * activity and calls onCreate. onCreate takes the parked view, loads share keys from manifest
 * metadata once per process, and then either notifies a parked metadata listener and closes, or
 * shows the view. A choice or a cancel in the view closes the activity, and resume, pause and
 * destroy are passed on to the view.
 */
package com.oblarel.socialshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PlatformsActivityHelper extends ShareAcitivtyHelper {

    /**
     * These static slots are a handoff: they are filled before ShareActivity starts and consumed
     * in onCreate. This is needed because the view and the listener are live objects, not Intent
     * extras.
     */
    public static PlatformsView pendingPlatformsView;
    /**
     * When this is set, the launch only loads metadata, notifies the listener and closes, and
     * shows no view.
     */
    public static SocialShare.OnMetaDataInitedListener pendingMetaDataListener;
    private PlatformsView platformsView;

    /**
     * A choice and a cancel both close the host activity. The checks skip finish when the activity
     * has already been released by destroy or is already finishing.
     */
    PlatformsView.OnShareChoosenCallback shareCallback = new PlatformsView.OnShareChoosenCallback() {
        @Override
        public void onShareChoosen(SharePlatform sharePlatform) {
            if (activity != null && !activity.isFinishing()) activity.finish();
        }

        @Override
        public void onCancel() {
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With neither slot set there is nothing to show and nothing to notify, so the activity
        // closes at once.
        if (pendingPlatformsView == null && pendingMetaDataListener == null) {
            activity.finish();
            return;
        }
        // The static slot is cleared right after it is taken, so a later launch cannot pick up
        // this same view.
        setPlatformsView(pendingPlatformsView);
        pendingPlatformsView = null;

        // ShareConfig.initialized only becomes true when the metadata bundle is non-empty. If the
        // bundle is empty, every launch tries the lookup again.
        if (!ShareConfig.initialized) {
            new MetaShareConfig().loadMetaData();
        }

        // If both slots were set, this path wins and the parked view is never shown. The listener
        // runs after the config has loaded, and then the slot is cleared.
        if (pendingMetaDataListener != null) {
            pendingMetaDataListener.onMetaDataInited();
            activity.finish();
            pendingMetaDataListener = null;
            return;
        }
        // platformsView is never null here. A null view with no listener returned at the first
        // check, and a null view with a listener returned just above.
        View view = platformsView.createView(activity);
        activity.setContentView(view);

    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, because Android requires
     * that flag when an activity is started from outside an activity task. The value 1 is the
     * index that ShareActivity maps to this helper.
     */
    public static void start(Context context, PlatformsView platformsView) {
        PlatformsActivityHelper.pendingPlatformsView = platformsView;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("helper_name", 1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void resume() {
        // The null check matters because the launches that return early in onCreate never set a
        // view.
        if (platformsView != null) {
            platformsView.onResume();
        }
    }

    @Override
    public void pause() {
        if (platformsView != null) {
            platformsView.onPause();
        }
    }

    /**
     * Registers shareCallback, so that any choice or cancel in the view closes the host activity.
     */
    public void setPlatformsView(PlatformsView platformsView) {
        this.platformsView = platformsView;
        if (platformsView != null) {
            platformsView.addOnShareChoosenCallback(shareCallback);
        }
    }

    @Override
    public void destroy() {
        // super.destroy drops the activity reference. The view is then told to release its
        // widgets, and the metadata slot is cleared so that a stale listener cannot fire on a
        // later launch.
        super.destroy();
        if (platformsView != null) {
            platformsView.onDestroy();
        }
        pendingMetaDataListener = null;
    }

    /**
     * Reads share keys from the meta-data declared on ShareActivity's manifest entry and passes
     * itself to ShareConfig.init. It uses the outer helper's activity, so it only works after
     * setActivity.
     */
    class MetaShareConfig implements ShareConfig.SharePlatConfig {

        private String wechatAppId;
        private String sinaAppKey;
        private String sinaLoginCallback;
        private String imageLoaderClassName;

        @Override
        public String getWechatAppId() {
            return wechatAppId;
        }

        @Override
        public String getSinaAppKey() {
            return sinaAppKey;
        }

        @Override
        public String getSinaLoginCallback() {
            return sinaLoginCallback;
        }

        public void loadMetaData() {
            try {
                // The lookup names ShareActivity explicitly, so the keys must sit on that
                // activity's manifest entry, not on the application's entry.
                ActivityInfo info = activity.getPackageManager().getActivityInfo(
                        new ComponentName(activity.getPackageName(), ShareActivity.class.getName()),
                        PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null && !bundle.isEmpty()) {
                    wechatAppId = bundle.getString("WECHAT_APPID");
                    sinaAppKey = bundle.getString("SINA_APPKEY");
                    sinaLoginCallback = bundle.getString("SINA_LOGIN_CALLBACK");
                    imageLoaderClassName = bundle.getString("SHARE_IMAGE_LOADER");
                    // A key missing from a non-empty bundle still initializes ShareConfig, with
                    // null for that value.
                    ShareConfig.init(this);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The image loader is optional. The named class is created through its no-argument
            // constructor. If that fails with one of the caught exceptions, the error is printed
            // and SocialShare.imageLoader keeps its earlier value.
            if (!TextUtils.isEmpty(imageLoaderClassName)) {
                try {
                    Class<?> clazz = Class.forName(imageLoaderClassName);
                    ImageLoader imageLoader = (ImageLoader) clazz.newInstance();
                    SocialShare.imageLoader = imageLoader;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
