/*
 * EventListener whose three callbacks do nothing, for callers that must pass a listener but ignore
 * every outcome.
 */
package com.oblarel.net;

public class EmptyListener implements HttpTask.EventListener {
    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onReturnValues(String json, int statusCode, int requestId) {

    }

    @Override
    public void onReturnBytes(byte[] bytes, int statusCode, int requestId) {

    }
}
