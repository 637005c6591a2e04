/* Stand-in for the Crashlytics crash reporter (a Fabric kit): it takes the app's keys and user name and reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
    public static void setBool(String key, boolean value) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserName(String name) {
    }
}
