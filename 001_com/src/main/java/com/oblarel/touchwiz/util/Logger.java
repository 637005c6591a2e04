/*
 * Thin static wrappers that write error-level messages to the Android log, under a fixed tag or
 * under a tag the caller gives.
 */
package com.oblarel.touchwiz.util;

import android.util.Log;

public class Logger {
	public final static boolean IS_OPEN = false;
	public final static String TAG = "oblarel";
	
	public static final void e(String msg) {
		Log.e(TAG, msg);
	}
	
	public static final void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
