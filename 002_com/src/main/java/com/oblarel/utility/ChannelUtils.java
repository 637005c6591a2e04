/*
 * Finds the install channel. getChannel returns the value stored in ChannelPreference; when none
 * is stored, it reads the channel from the APK and stores the result, fallback included. The
 * archive is therefore scanned only while the preference holds no value.
 */
package com.oblarel.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.oblarel.sharepreferences.ChannelPreference;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    public static String getChannel(Context context) {
        ChannelPreference pref = ChannelPreference.getInstance(context);
        String channel = pref.getChannel();
        if (channel == null || TextUtils.isEmpty(channel)) {
            channel = readChannelFromApk(context);
            pref.setChannel(channel);
        }
        if (Logger.isDebug()){
            Logger.log("TAG","初始化，渠道为："+channel);
        }

        return channel;
    }

    private static String readChannelFromApk(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String entry = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(source);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Only the first matching entry counts. The channel is the text after its last
                // underscore, so "META-INF/btchannel_abc" gives "abc".
                if (name.startsWith("META-INF/btchannel")) {
                    entry = name;
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("ChannelUtil", e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e("ChannelUtil", e.toString());
                }
            }
        }
        String channel = "";
        try {
            // No matching entry leaves entry as "" and so an empty channel, which falls back to
            // "9999" when Logger.isDebug() is true and to "0" otherwise. A name without "_" yields
            // the whole name.
            channel = entry.substring(entry.lastIndexOf("_") + 1);
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            Log.e("ChannelUtil", e.toString());
        }
        return Logger.isDebug() ? "9999" : "0";
    }
}
