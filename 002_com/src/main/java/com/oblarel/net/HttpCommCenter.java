package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.okhttp.OkHttpRequest;

import java.util.List;

/**
 * The managers' way to the server: each call builds one request of the net/okhttp kinds and
 * sends it through OkHttpClientManager. Text results reach the listener's onReturnValues on the
 * main thread as (payload, requestId, httpStatus), status 0 when no answer came back; downloads
 * reach onReturnBytes or onReturnStream on the network thread, null with status 0 when none came
 * back.
 */
public class HttpCommCenter {

    public HttpCommCenter(Context context) {
    }

    public void get(String url, HttpTask.EventListener listener, int requestId) {
        getWithParams(url, null, listener, requestId);
    }

    public void doGet(String url, HttpTask.EventListener listener, int requestId) {
        getWithParams(url, null, listener, requestId);
    }

    /**
     * GET with the pairs added to the query.
     */
    public void getWithParams(String url, List<NameValuePair> params, HttpTask.EventListener listener, int requestId) {
        send(new OkHttpRequest.Builder().setUrl(url).setMethod(1).setGetParams(params), listener, requestId);
    }

    /**
     * Same as getWithParams.
     */
    public void requestWithParams(String url, List<NameValuePair> params, HttpTask.EventListener listener, int requestId) {
        getWithParams(url, params, listener, requestId);
    }

    /**
     * A form POST of params; with fileParams (field name, local path) it is a multipart upload of
     * those files and the params.
     */
    public void post(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId) {
        post(url, params, fileParams, listener, requestId, (String) null);
    }

    /**
     * The tag lets OkHttpClientManager.cancelTag stop the request.
     */
    public void post(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId, String tag) {
        if (fileParams != null && !fileParams.isEmpty()) {
            send(new OkHttpRequest.Builder().setUrl(url).setMethod(7).setGetParams(params).setPostParams(fileParams).setTag(tag), listener, requestId);
        } else {
            send(new OkHttpRequest.Builder().setUrl(url).setMethod(2).setGetParams(params).setTag(tag), listener, requestId);
        }
    }

    /**
     * The option doesn't change the request: every request carries the login token.
     */
    public void post(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId, boolean option) {
        post(url, params, fileParams, listener, requestId);
    }

    public void postWithOption(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId, boolean option) {
        post(url, params, fileParams, listener, requestId);
    }

    public void postRequest(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId) {
        post(url, params, fileParams, listener, requestId);
    }

    public void put(String url, List<NameValuePair> params, List<NameValuePair> fileParams, HttpTask.EventListener listener, int requestId) {
        send(new OkHttpRequest.Builder().setUrl(url).setMethod(4).setGetParams(params), listener, requestId);
    }

    public void delete(String url, HttpTask.EventListener listener, int requestId) {
        send(new OkHttpRequest.Builder().setUrl(url).setMethod(3), listener, requestId);
    }

    /**
     * The whole body to onReturnBytes, with progress to a listener that is also a
     * ProgressListener.
     */
    public void download(String url, HttpTask.EventListenerV2 listener, int requestId) {
        downloadBytes(url, listener, requestId, null);
    }

    public void downloadBytes(String url, HttpTask.EventListener listener, int requestId) {
        downloadBytes(url, listener, requestId, null);
    }

    /**
     * The tag lets OkHttpClientManager.cancelTag stop the download.
     */
    public void downloadBytes(String url, HttpTask.EventListener listener, int requestId, String tag) {
        send(new OkHttpRequest.Builder().setUrl(url).setMethod(5).setTag(tag), listener, requestId);
    }

    /**
     * The body from byte offset on, as a stream to onReturnStream.
     */
    public void downloadStream(long offset, String url, HttpTask.EventListenerV2 listener, int requestId) {
        send(new OkHttpRequest.Builder().setUrl(url).setMethod(6).setOffset(offset), listener, requestId);
    }

    private void send(OkHttpRequest.Builder builder, HttpTask.EventListener listener, int requestId) {
        builder.build().execute(listener, requestId);
    }
}
