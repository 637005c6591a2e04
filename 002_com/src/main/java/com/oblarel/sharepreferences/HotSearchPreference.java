package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * Holds one string in "hot_search". Each update replaces the whole previous value.
 */
public class HotSearchPreference extends PreferencesWriter {

    private static final String KEY_SEARCH_HISTORY = "key_search_history";
    private static HotSearchPreference instance;

    protected HotSearchPreference(Context context) {
        super(context);
    }

    public static HotSearchPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (HotSearchPreference.class) {
                if (instance == null) {
                    instance = new HotSearchPreference(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "hot_search";
    }

    /**
     * Left empty, so the stored value survives app updates.
     */
    @Override
    protected void onVersionChanged(int oldVersion) {

    }

    public void updateSearchHistory(String searchResult) {
        putString(KEY_SEARCH_HISTORY, searchResult);
    }

    public String getSearchHistory() {
        // Returns an empty string when nothing has been saved.
        return getString(KEY_SEARCH_HISTORY, "");
    }
}
