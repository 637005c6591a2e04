package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * 
 * 离线路线sharepreference
 * 
 */
public class OfflineRoutePreference extends PreferencesWriter {
    private static final String KEY_OFFLINES_KEY = "key_offlines_key";
    private static OfflineRoutePreference instance;

    protected OfflineRoutePreference(Context context) {
        super(context);
    }

    public static OfflineRoutePreference getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelPreference.class) {
                if (instance == null) {
                    instance = new OfflineRoutePreference(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stored in "offline_route" alongside any keys written through saveString.
     */
    public void setOfflinesKeyData(String json) {
        putString(KEY_OFFLINES_KEY, json);
    }
    
    public String getOfflinesKeyData() {
        // Defaults to "[]", so callers can parse the value as an empty list.
        return getString(KEY_OFFLINES_KEY, "[]");
    }

    @Override
    protected String getPreferenceName() {
        return "offline_route";
    }

    @Override
    protected void onVersionChanged(int oldVersion) {
    }
    
    /**
     * Writes an arbitrary key in the same file, so a caller-chosen key of "key_offlines_key" would
     * overwrite the offline data.
     */
    public void saveString(String key, String value) {
        putString(key, value);
    }
    
    public void saveStringValue(String key, String value) {
    	putString(key, value);
    }
    
    public String getString(String key) {
    	// Returns null when the key is absent.
    	return getString(key, null);
    }

    public String toJsonString(Object data) {
        return serialize(data);
    }

    public Object getObject(String name, String json) {
        // The Object cast selects the inherited getObject(String, Object) overload instead of
        // calling this method again.
        return getObject(name, (Object) json);
    }
}
