package com.oblarel.sharepreferences;

import com.oblarel.CrashApplication;
import com.oblarel.utility.PackageUtils;

/**
 * Same pattern as UserInfoSharePreference, but in its own "vector_preference" file, so its
 * app_last_version is tracked separately.
 */
public class VectorSharePreference {
    private static VectorSharePreference instance;
    private PreferencesWriter preferences = new PreferencesWriter(CrashApplication.getInstance()) {
        @Override
        protected String getPreferenceName() {
            return "vector_preference";
        }

        @Override
        protected void onVersionChanged(int version) {

        }
    };

    public PreferencesWriter getPreferences() {
        return preferences;
    }

    private VectorSharePreference() {

    }

    public static VectorSharePreference getInstance() {
        if (instance == null) {
            instance = new VectorSharePreference();
        }
        return instance;
    }

    /**
     * After an upgrade the exception flag is cleared once, so it must be detected again on each
     * new version. It defaults to false.
     */
    public static boolean isVectorException(){
        if (VectorSharePreference.getInstance().getPreferences().contains("app_last_version")) {
            if (getCurrentVersion() > getLastVersion()) {
                setAdvanceVectorException(false);
            }
        }
        return VectorSharePreference.getInstance().getPreferences().getBoolean("is_vector_excpetion", false);
    }

    public static void setAdvanceVectorException(boolean isSet) {
        VectorSharePreference.getInstance().getPreferences().putBoolean("is_vector_excpetion", isSet);
        saveLastVersion();
    }

    public static int getLastVersion() {
        // Returns -1 when no version has been saved.
        return VectorSharePreference.getInstance().getPreferences().getInt("app_last_version", -1);
    }

    public static void saveLastVersion() {
        int versionCode = getCurrentVersion();
        getInstance().getPreferences().putInt("app_last_version", versionCode);
    }

    private static int getCurrentVersion() {
        return PackageUtils.getVersionCode(CrashApplication.getInstance());
    }

}
