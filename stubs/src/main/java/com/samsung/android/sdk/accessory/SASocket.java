/* Stand-in for the Samsung Accessory SDK's socket: a connection to the stand-in phone peer (PhonePeer). What is sent
   reaches the peer; the peer's answers and pushes arrive in onReceive on the main thread. */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    private final String name;
    PhonePeer phone;

    protected SASocket(String name) {
        this.name = name;
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorString, int error);

    protected abstract void onServiceConnectionLost(int errorCode);

    public void send(int channelId, byte[] data) throws IOException {
        PhonePeer peer = phone;
        if (peer == null) throw new IOException(name + ": not connected");
        peer.receive(this, channelId, data);
    }

    public void close() {
        PhonePeer peer = phone;
        phone = null;
        if (peer != null) peer.detach(this);
    }
}
