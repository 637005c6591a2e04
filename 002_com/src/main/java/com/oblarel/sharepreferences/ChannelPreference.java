package com.oblarel.sharepreferences;

import android.content.Context;

import com.oblarel.utility.PackageUtils;

/**
 * Singleton holding the install channel id in the "bt_channel" file.
 */
public class ChannelPreference extends PreferencesWriter {
    private static final String KEY_CHANNEL_ID = "key_channel_id";
    public static ChannelPreference instance;

    protected ChannelPreference(Context context) {
        super(context);
    }

    public static ChannelPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelPreference.class) {
                if (instance == null) {
                    instance = new ChannelPreference(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "bt_channel";
    }

    @Override
    protected void onVersionChanged(int oldVersion) {
        int currentVersion = PackageUtils.getVersionCode(getContext());
        // Any change in version code, up or down, wipes the whole file and records the new
        // version, so a saved channel never outlives an update.
        if (currentVersion != oldVersion) {
            clear();
            saveVersion(currentVersion);
        }
    }

    public void setChannel(String channelId) {
        putString(KEY_CHANNEL_ID, channelId);
    }

    public String getChannel() {
        // Returns null when no channel has been set since the last wipe.
        return getString(KEY_CHANNEL_ID, null);
    }

}
