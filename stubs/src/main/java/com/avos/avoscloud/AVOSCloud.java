/* Stand-in for LeanCloud's AVOSCloud (part of the LeanCloud IM stand-in, a small working replacement in process):
 * initialize keeps the application context and starts the in-process realtime service afresh. */
package com.avos.avoscloud;

import android.content.Context;

import com.avos.avoscloud.im.v2.InProcessRealtime;

public final class AVOSCloud {
    static Context applicationContext;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        InProcessRealtime.start();
    }
}
