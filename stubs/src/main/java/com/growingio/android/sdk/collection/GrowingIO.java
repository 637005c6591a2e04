/* Stand-in for the GrowingIO analytics SDK: starting it sends nothing. */
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {
    private GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return new GrowingIO();
    }
}
