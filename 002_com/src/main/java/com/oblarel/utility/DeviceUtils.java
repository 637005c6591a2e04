/*
 * Static helpers that read device facts from Build, Settings and the runtime, plus a process name
 * lookup that tries ActivityManager first and /proc next.
 */
package com.oblarel.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.FileInputStream;
import java.util.List;

/**
 * Facts about the device and the running process.
 */
public class DeviceUtils {

    /** Name of the process with the given pid, or null when it can't be found. */
    public static String getProcessName(Context context, int pid) {
        // First pass: searches the running processes that ActivityManager reports; when the
        // service or the list is missing, it falls through to /proc.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Second pass: /proc/<pid>/cmdline holds the command line with NUL bytes between
        // arguments, and the first argument is the process name.
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[256];
            // Reads at most 256 bytes, so a longer name comes back cut off; an empty file gives
            // -1, which leaves end at 0.
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            // Only the bytes before the first NUL are used; if nothing was read, the result is
            // null.
            return end > 0 ? new String(buffer, 0, end).trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The device's ANDROID_ID, or null. */
    public static String getDeviceId(Context context) {
        // Returns whatever Settings gives for ANDROID_ID, without any fallback.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getProcessorNumber() {
        return Runtime.getRuntime().availableProcessors();
    }
}
