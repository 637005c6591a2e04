package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * Single first-entry flag kept in "improve_data".
 */
public class ImproveDataPreferences extends PreferencesWriter {
    private static final String KEY_FIRST_INTO = "first_into";

    private static ImproveDataPreferences instance;

    protected ImproveDataPreferences(Context context) {
        super(context);
    }

    public static ImproveDataPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (ImproveDataPreferences.class) {
                if (instance == null) {
                    instance = new ImproveDataPreferences(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "improve_data";
    }

    @Override
    protected void onVersionChanged(int oldVersion) {

    }

    public void setFirstIntoFlag(boolean firstIntoFlag) {
        putBoolean(KEY_FIRST_INTO, firstIntoFlag);
    }

    public boolean isFirstInto() {
        // Defaults to true, so a fresh install reads as first entry until the flag is set to
        // false.
        return getBoolean(KEY_FIRST_INTO, true);
    }
}
