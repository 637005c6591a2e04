/*
 * Application subclass that sets up the process at startup. It installs MultiDex, starts crash
 * reporting and analytics, and, in the main process only, starts image loading, usage tracking and
 * the LeanCloud IM client with its custom message types. It keeps a static reference to itself, so
 * other code can reach the application through getInstance; that reference stays null until
 * onCreate runs. A Handler built in onCreate lets any thread post work to the main thread through
 * runOnUIThread.
 */
package com.oblarel;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.oblarel.im.DefaultMessageHandler;
import com.oblarel.im.message.BTIMLocationMessage;
import com.oblarel.im.message.BTIMProductMessage;
import com.oblarel.im.message.BTIMRiskTipMessage;
import com.oblarel.utility.ChannelUtils;
import com.oblarel.utility.DeviceUtils;
import com.oblarel.utility.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tendcloud.tenddata.TCAgent;

public class CrashApplication extends Application {
    private static CrashApplication instance;
    public static String mapSdkVersion = "Map/GoogleMap/v1";
    private Handler uiHandler;
    private Bitmap changedAvatar;
    private Bitmap changedCover;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installing MultiDex here, before onCreate, lets classes kept in secondary dex files load
        // during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before CrashLogger.init because both of init's branches fetch the
        // application through getInstance.
        instance = this;
        CrashLogger.init(true);
        Logger.setEnabled(false);

        // The same channel value goes to both TalkingData and GrowingIO.
        String channel = ChannelUtils.getChannel(this);
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", channel);

        // Only the main process initializes the UI and IM services
        String processName = DeviceUtils.getProcessName(this, android.os.Process.myPid());
        // The main process is the one whose name equals the package name; any other process skips
        // Fresco, GrowingIO and the IM setup.
        if (getPackageName().equals(processName)) {
            Fresco.initialize(this);
            GrowingIO.startWithConfiguration(this, new Configuration().useID().trackAllFragments().setChannel(channel));
            initImServices();
        }

        // The Handler is created in onCreate, which runs on the main thread, so it binds to the
        // main looper. runOnUIThread fails with a null handler if it is called before this line
        // has run.
        uiHandler = new Handler();


        // This replaces the field's initial value at the end of startup, so code that reads it
        // after onCreate sees this value.
        mapSdkVersion = "Map/AutoNavi/v1.4.2";
    }

    private void initImServices() {
        // This uses the static instance, so the call must stay after the assignment in onCreate.
        AVOSCloud.initialize(instance,"YOUR_LEANCLOUD_APP_ID","YOUR_LEANCLOUD_APP_KEY");
        // The three custom message classes are registered with the IM message manager before the
        // default handler is set, all within onCreate.
        AVIMMessageManager.registerAVIMMessageType(BTIMLocationMessage.class);
        AVIMMessageManager.registerAVIMMessageType(BTIMProductMessage.class);
        AVIMMessageManager.registerAVIMMessageType(BTIMRiskTipMessage.class);
        AVIMMessageManager.registerDefaultMessageHandler(new DefaultMessageHandler(getApplicationContext()));
    }

    public static CrashApplication getInstance() {
        return instance;
    }

    public void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /** The avatar and cover the user just picked, null once a new pick starts. */
    public void setChangedAvatar(Bitmap avatar) {
        changedAvatar = avatar;
    }

    public void setChangedCover(Bitmap cover) {
        changedCover = cover;
    }
}
