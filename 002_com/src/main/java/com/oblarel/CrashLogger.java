/*
 * Chooses how crashes are reported and sets that up at most once. init(true) starts Crashlytics
 * through Fabric and sets two custom keys; init(false) installs the local-file CrashHandler. It
 * must run after CrashApplication has set its instance, since both paths pass that instance on.
 */
package com.oblarel;

import android.os.Build;

import com.oblarel.utility.Logger;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashLogger {
    public enum CrashLevel {LOCAL_FILE, NET, NON}

    private static boolean initialized;
    private static CrashLevel level = CrashLevel.NET;

    private CrashLogger() {
    }

    /**
     * The method is synchronized and guarded by the flag, so repeated or concurrent calls set
     * reporting up once; later calls only log a message.
     */
    public synchronized static void init(boolean submit) {
        if (!initialized) {
            initialized = true;

            // init only ever picks NET or LOCAL_FILE. NON is never chosen here.
            if (submit) {
                level = CrashLevel.NET;
            } else {
                level = CrashLevel.LOCAL_FILE;
            }

            switch (level) {
                case LOCAL_FILE:
                    CrashHandler crashHandler = CrashHandler.getInstance(CrashApplication.getInstance());
                    crashHandler.install();
                    break;

                case NET:
                    Fabric.with(CrashApplication.getInstance(), new Crashlytics());
                    Crashlytics.setBool("is_Google_Map", false);
                    Crashlytics.setString("os_version", Build.FINGERPRINT);
                    break;

                default:
                    break;
            }
        } else Logger.d("Crash.init() failed : 目前1.0版本只支持初始化一次");
    }

    public static boolean isCrashReportingEnabled() {
        // This returns false before init even though level starts as NET, because initialized is
        // still false then.
        return (initialized && (level ==CrashLevel.NET));
    }
}
