/* Stand-in for GrowingIO's start-up configuration. */
package com.growingio.android.sdk.collection;

public class Configuration {
    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }

    /**
     * The channel is dropped here, while GrowingIO's configuration keeps it.
     */
    public Configuration setChannel(String channel) {
        return this;
    }
}
