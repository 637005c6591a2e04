/* Stand-in for Fabric, which starts crash-reporting kits such as Crashlytics: it starts none. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
