/*
 * Static fields hold the share keys that init copies from a SharePlatConfig. initialized becomes
 * true on the first init call, and nothing in this class resets it.
 */
package com.oblarel.socialshare;

public class ShareConfig {

    public static boolean initialized = false;
    public static String wechatAppId;
    public static String sinaAppKey;
    public static String sinaLoginCallback;

    /**
     * A null config throws a NullPointerException before any field changes.
     */
    public static void init(SharePlatConfig config) {
        wechatAppId = config.getWechatAppId();
        sinaAppKey = config.getSinaAppKey();
        sinaLoginCallback = config.getSinaLoginCallback();
        initialized = true;
    }

    public interface SharePlatConfig {
        String getWechatAppId();
        String getSinaAppKey();
        String getSinaLoginCallback();
    }
}
