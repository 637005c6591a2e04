package com.oblarel.sharepreferences;

import com.oblarel.CrashApplication;
import com.oblarel.utility.PackageUtils;

/**
 * Lazily created, unsynchronized singleton wrapping "userinfo_preference", bound to the
 * application instance.
 */
public class UserInfoSharePreference {
    private static UserInfoSharePreference instance;
    private PreferencesWriter preferences = new PreferencesWriter(CrashApplication.getInstance()) {
        @Override
        protected String getPreferenceName() {
            return "userinfo_preference";
        }

        @Override
        protected void onVersionChanged(int version) {

        }
    };

    public PreferencesWriter getPreferences() {
        return preferences;
    }

    private UserInfoSharePreference() {

    }

    public static UserInfoSharePreference getInstance() {
        if (instance == null) {
            instance = new UserInfoSharePreference();
        }
        return instance;
    }

    /**
     * When a last version is recorded and the app has since been upgraded, the marker flag resets
     * to true once per new version. Without a recorded version, the stored flag or true is
     * returned.
     */
    public static boolean isShowInviteMarker(){
        if (UserInfoSharePreference.getInstance().getPreferences().contains("app_last_version")) {
            if (getCurrentVersion() > getLastVersion()) {
                setChecked(true);
            }
        }
        return UserInfoSharePreference.getInstance().getPreferences().getBoolean("is_show_invite_marker", true);
    }

    public static void setChecked(boolean isSet) {
        UserInfoSharePreference.getInstance().getPreferences().putBoolean("is_show_invite_marker", isSet);
        // Recording the current version on every set makes the upgrade check in isShowInviteMarker
        // fire only once per version.
        saveLastVersion();
    }

    public static int getLastVersion() {
        // Returns -1 when no version has been saved.
        return UserInfoSharePreference.getInstance().getPreferences().getInt("app_last_version", -1);
    }

    public static void saveLastVersion() {
        int versionCode = getCurrentVersion();
        UserInfoSharePreference.getInstance().getPreferences().putInt("app_last_version", versionCode);
    }

    private static int getCurrentVersion() {
        return PackageUtils.getVersionCode(CrashApplication.getInstance());
    }

    public static boolean isAgreeProtocol() {
        // Returns false until setAgreeProtocol is called. This class offers no way to clear it.
        return UserInfoSharePreference.getInstance().getPreferences().getBoolean("is_agree_protocol", false);
    }

    public static void setAgreeProtocol() {
        UserInfoSharePreference.getInstance().getPreferences().putBoolean("is_agree_protocol", true);
    }
}
