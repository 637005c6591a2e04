/* Stand-in for the Weibo SDK's utilities (a share service, not rebuilt): the id that names a shared object. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
