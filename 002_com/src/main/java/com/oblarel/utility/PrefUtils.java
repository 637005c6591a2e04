/*
 * Stores and reads one integer mode in the app's default shared preferences; all three readers
 * return the same stored value.
 */
package com.oblarel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static void saveCurrentMode(Context vContext,int mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(vContext);
        Editor ed = sp.edit();
        // commit writes synchronously, and its success flag is dropped.
        ed.putInt("pref_current_mode", mode).commit();
    }

    public static int getCurrentMode(Context vContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(vContext);
        // Returns 1 until a mode has been saved.
        return sp.getInt("pref_current_mode",1);
    }

    /** The current mode: 1 traveller, 2 hunter. */
    public static int getUserMode(Context vContext) {
        return getCurrentMode(vContext);
    }

    public static int getUserRole(Context vContext) {
        return getCurrentMode(vContext);
    }
}
