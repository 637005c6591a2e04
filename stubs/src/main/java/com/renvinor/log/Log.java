/* Stand-in for the map engine's logger (com.renvinor core, outside code): it hands on to android.util.Log. */
package com.renvinor.log;

public class Log {
    private static final String TAG = "renvinor";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }
}
