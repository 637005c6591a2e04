package com.oblarel.sharepreferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Two separate most-recent-first keyword lists in "search_history", each capped at five entries.
 */
public class HomePageSearchHistoryPreferences extends PreferencesWriter {
    private static final String KEY_LIST = "key_list";
    private static final String KEY_DESTINATION_LIST = "key_destination_list";
    private static HomePageSearchHistoryPreferences instance;

    protected HomePageSearchHistoryPreferences(Context context) {
        super(context);
    }

    public static HomePageSearchHistoryPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (HomePageSearchHistoryPreferences.class) {
                if (instance == null) {
                    instance = new HomePageSearchHistoryPreferences(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "search_history";
    }

    /**
     * Left empty, so search history survives app updates.
     */
    @Override
    protected void onVersionChanged(int oldVersion) {

    }

    public void add(String keyword) {
        // A missing key yields a fresh empty list.
        List<String> list = (List<String>) getObject(KEY_LIST, new ArrayList<String>());
        if (!list.contains(keyword)) {
            // A new keyword goes to the front. A sixth entry pushes out the oldest: [a,b,c,d,e]
            // plus f gives [f,a,b,c,d].
            list.add(0, keyword);
            if (list.size() > 5) {
                list.remove(5);
            }
        } else {
            // A keyword already present moves to the front, so the list never holds duplicates and
            // its size is unchanged.
            list.remove(keyword);
            list.add(0, keyword);
        }
        putString(KEY_LIST, serialize(list));
    }

    public List<String> getSearchHistory() {
        List<String> list = (List<String>) getObject(KEY_LIST, new ArrayList<String>());
        return list;
    }

    public void addDestinationKey(String keyword) {
        // Same rules as add, kept under a separate key so the two histories never mix.
        List<String> list = (List<String>) getObject(KEY_DESTINATION_LIST, new ArrayList<String>());
        if (!list.contains(keyword)) {
            list.add(0, keyword);
            if (list.size() > 5) {
                list.remove(5);
            }
        } else {
            list.remove(keyword);
            list.add(0, keyword);
        }
        putString(KEY_DESTINATION_LIST, serialize(list));
    }

    public List<String> getDestinationHistory() {
        List<String> list = (List<String>) getObject(KEY_DESTINATION_LIST, new ArrayList<String>());
        return list;
    }
}
