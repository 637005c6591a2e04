/*
 * Reads the app's own version info once and caches it in static fields, checks whether another
 * package is installed or has a running process, and brings an app forward or launches one of its
 * activities by explicit component name. The two version getters share one lazy loader, so
 * whichever is called first fills both caches. startComponent builds on isProcessRunning and then
 * rescans the process list itself before it tries the task list.
 */
package com.oblarel.utility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class PackageUtils {
    public static final String TAG = "PackageUtils";
    /**
     * Null or empty until the first successful load; getVersionName treats either case as not
     * loaded.
     */
    private static String cachedVersionName;
    /**
     * -1 marks "not loaded". After a failed lookup it stays -1, so every later call queries the
     * package manager again.
     */
    private static int cachedVersionCode = -1;

    public PackageUtils() {
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(cachedVersionName)) {
            loadVersionInfo(context);
        }

        return cachedVersionName;
    }

    public static int getVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            loadVersionInfo(context);
        }

        return cachedVersionCode;
    }

    private static void loadVersionInfo(Context context) {
        String packageName = context.getPackageName();

        try {
            // Looks up the calling app's own package. NameNotFoundException is the only failure
            // caught, and on it both caches keep their previous values.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            cachedVersionCode = packageInfo.versionCode;
            cachedVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e.toString());
        }

    }

    public static boolean isPackageInstalled(Context mContext, String pn) {
        PackageInfo p;

        boolean isInstalled = false;
        try {
            // Flags 0 asks for the basic record only. A missing package throws and ends as false;
            // other exceptions reach the caller.
            p = mContext.getPackageManager()
                    .getPackageInfo(pn, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            p = null;
            e1.printStackTrace();
        }
        if (p != null) {
            isInstalled = true;
        }

        return isInstalled;
    }

    public static boolean isProcessRunning(Context context, String proessName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List runningProcesses = manager.getRunningAppProcesses();
        Iterator iterator = runningProcesses.iterator();

        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
            // The match is exact, so a process whose name carries a suffix after the package name
            // does not count.
            if (processInfo.processName.equals(proessName)) {
                return true;
            }
        }

        return false;
    }

    public static void startComponent(Context context, String appPackage, String appClass) {
        // In the running case the app is only brought forward or relaunched when its process has
        // importance 400. If the second scan finds no process with that name and importance, the
        // method returns without doing anything, e.g. when the process has importance 100.
        if (isProcessRunning(context, appPackage)) {
            ActivityManager appTask = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List runningProcesses = appTask.getRunningAppProcesses();
            Iterator iterator = runningProcesses.iterator();

            // find the app's process running in the background
            ActivityManager.RunningAppProcessInfo processInfo;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
            } while (!appPackage.equals(processInfo.processName) || 400 != processInfo.importance);

            // Checks at most 50 tasks. The first one whose top activity belongs to appPackage is
            // moved to the front, and nothing is launched.
            List runningTasks = appTask.getRunningTasks(50);
            Iterator taskIterator = runningTasks.iterator();

            while (taskIterator.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) taskIterator.next();
                String topPackage = taskInfo.topActivity.getPackageName();
                if (topPackage.equals(appPackage)) {
                    appTask.moveTaskToFront(taskInfo.id, 0);
                    return;
                }
            }

            // Reached when no listed task has the app on top; it falls back to starting the
            // activity by explicit component.
            if (400 == processInfo.importance) {
                try {
                    ComponentName component = new ComponentName(appPackage, appClass);
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
            }
        } else {
            // Not running: starts appClass in appPackage directly. Any failure, such as an unknown
            // component, is dropped silently.
            try {
                ComponentName component = new ComponentName(appPackage, appClass);
                Intent intent = new Intent();
                intent.setComponent(component);
                context.startActivity(intent);
            } catch (Exception e) {
                // ignored
            }
        }

    }
}
