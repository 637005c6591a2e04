/*
 * Holds the callback interfaces. EventListener receives a start signal and then JSON or byte
 * results, each tagged with requestId and status. ProgressListener receives progress against a
 * total, and EventListenerV2 combines both and adds stream results.
 */
package com.oblarel.net;

import java.io.InputStream;

public class HttpTask {

    public interface ProgressListener {
        public void onProgress(int progress, int total);
    }

    public interface EventListener {
        public void onStart(int requestId);

        public void onReturnValues(String json, int requestId, int statusCode);

        public void onReturnBytes(byte[] bytes, int requestId, int statusCode);
    }

    public interface EventListenerV2 extends EventListener, ProgressListener {
        public void onReturnStream(InputStream is, int requestId, int statusCode);
    }

}
