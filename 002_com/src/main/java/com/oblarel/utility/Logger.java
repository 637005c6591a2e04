/*
 * Every method funnels into write, which checks one process-wide flag before handing the text to
 * Log.println. Switching the flag off therefore silences all levels and tags at once. Messages can
 * be any object and become text only when they are printed.
 */
package com.oblarel.utility;

import android.util.Log;

/**
 * The app's log: every level writes to android.util.Log while logging is enabled
 * (CrashApplication turns it off for release). Calls without a tag log under TAG.
 */
public class Logger {
    public static final String TAG = "oblarel";
    /**
     * One flag for the whole process. It starts true, so logging stays on until setEnabled(false)
     * runs.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Reports the logging flag, not whether the build is a debug one.
     */
    public static boolean isDebug() {
        return enabled;
    }

    private static void write(int priority, String tag, Object msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, Object msg) { write(Log.VERBOSE, tag, msg); }

    public static void d(Object msg) { write(Log.DEBUG, TAG, msg); }

    public static void d(String tag, Object msg) { write(Log.DEBUG, tag, msg); }

    public static void debug(Object msg) { write(Log.DEBUG, TAG, msg); }

    public static void debug(String tag, Object msg) { write(Log.DEBUG, tag, msg); }

    public static void debugWithTag(String tag, Object msg) { write(Log.DEBUG, tag, msg); }

    public static void log(String tag, Object msg) { write(Log.DEBUG, tag, msg); }

    public static void i(String tag, Object msg) { write(Log.INFO, tag, msg); }

    public static void info(String tag, Object msg) { write(Log.INFO, tag, msg); }

    public static void e(Object msg) { write(Log.ERROR, TAG, msg); }

    public static void e(String tag, Object msg) { write(Log.ERROR, tag, msg); }

    public static void error(Object msg) { write(Log.ERROR, TAG, msg); }

    public static void error(String tag, Object msg) { write(Log.ERROR, tag, msg); }

    /** Logs the caller's stack. */
    public static void trace() {
        // The stack text is built before write checks the flag, so this costs the same work when
        // logging is off.
        write(Log.DEBUG, TAG, Log.getStackTraceString(new Throwable("trace")));
    }
}
