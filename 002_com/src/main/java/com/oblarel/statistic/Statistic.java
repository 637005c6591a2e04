/*
 * Builds one statistic string and hands it to StatService. The constructor writes a header
 * "2;version;user", addEntry appends ">>>"-prefixed entries and addEvent appends "@@@"-prefixed
 * events, all chained on one builder before send.
 */
package com.oblarel.statistic;

import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.utility.Utility;

public class Statistic {
    private StringBuilder builder;

    public Statistic() {
        builder = new StringBuilder();
        String version = Utility.getAppVersionName(CrashApplication.getInstance());
        long netId = UserCenter.getInstance(CrashApplication.getInstance()).getNetId();
        // A user with no net id (0 or less) is tagged "anoy", so net id 0 and version 1.0 give the
        // header "2;1.0;anoy".
        String userTag = netId <= 0 ? "anoy" : String.valueOf(netId);
        builder.append("2").append(";").append(version).append(";").append(userTag);
    }

    public Statistic addEntry(long timeMillis, String channel, String resourceType, String resourceId) {
        // String.valueOf turns a null type or id into "null"; for example (1000, "wx", "photo",
        // "7") appends ">>>1000;wx;photo:7".
        builder.append(">>>").append(timeMillis).append(";").append(channel).append(";").
                append(String.valueOf(resourceType)).append(":").append(String.valueOf(resourceId));
        return this;
    }

    public Statistic addEvent(String id, String... source) {
        builder.append("@@@").append(orDash(id));
        // Values follow a colon and are joined with commas as given: ("x", "a", "b") appends
        // "@@@x:a,b", and no values appends just "@@@x".
        if (source != null && source.length > 0) {
            builder.append(":");

            for (int i = 0; i < source.length; i++) {
                String value = source[i];
                builder.append(value);
                if (i != source.length - 1) {
                    builder.append(",");
                }
            }
        }
        return this;
    }

    public void send() {
        if (!TextUtils.isEmpty(builder)) {
            StatService.getInstance().dot(builder.toString());
        }
    }

    @Override
    public String toString() {
        return builder == null ? super.toString() : builder.toString();
    }

    private static String orDash(String str) {
        return TextUtils.isEmpty(str) ? "-" : str;
    }
}
