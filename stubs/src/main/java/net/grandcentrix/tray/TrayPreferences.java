/* Stand-in for grandcentrix Tray's preferences: a module's key/value pairs kept in the SharedPreferences file
   named after the module, re-read on each opening so that the app's other processes see the last value. */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayPreferences {
    private final SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    public TrayPreferences(Context context, String module, int version) {
        preferences = context.getSharedPreferences(module, Context.MODE_MULTI_PROCESS);
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
