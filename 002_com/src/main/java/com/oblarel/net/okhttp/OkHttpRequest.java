/*
 * Base for every OkHttp request type. Subclasses supply buildBody and buildRequest, and prepare
 * calls them in that order so buildRequest can attach the body field. execute hands a non-null
 * request to OkHttpClientManager, while the download subclasses override execute to enqueue their
 * own calls. The nested Builder collects the url, method code, tag, parameters and offset, maps
 * the method code to a concrete subclass, and falls back to the manager's default instance.
 */
package com.oblarel.net.okhttp;

import android.util.Pair;

import com.oblarel.net.HttpTask;
import com.oblarel.net.apache.NameValuePair;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequest {

    private OkHttpClientManager manager;

    protected String url;

    protected String tag;

    protected Map<String, String> formParams;

    protected Map<String, String> headers;

    /**
     * Filled by prepare from buildBody, and null for GET and DELETE.
     */
    protected RequestBody body;

    /**
     * Filled by prepare from buildRequest; stays null when the url is rejected.
     */
    protected Request request;

    protected OkHttpRequest(OkHttpClientManager manager, String url, String tag, Map<String, String> formParams, Map<String, String> headers) {
        this.manager = manager;
        this.url = url;
        this.tag = tag;
        this.formParams = formParams;
        this.headers = headers;
    }

    /**
     * The order matters: POST and PUT read body inside buildRequest, so reversing these calls
     * would attach a null body.
     */
    protected void prepare() {
        body = buildBody();
        request = buildRequest();
    }

    protected abstract Request buildRequest();

    protected abstract RequestBody buildBody();


    /**
     * A null request, such as one with an empty url for GET or DELETE, is dropped silently and no
     * listener callback runs.
     */
    public void execute(HttpTask.EventListener eventListener, final int progressId) {
        prepare();
        if (request != null) {
            manager.executeRequest(request, eventListener, progressId);
        }
    }

    /**
     * Throws if builder is null, even when there are no headers to add.
     */
    protected void addHeaders(Request.Builder builder, Map<String, String> headersMap) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be empty!");
        }
        Headers.Builder headBuilder = new Headers.Builder();

        // With no headers the builder is left unchanged; otherwise headers() replaces any headers
        // already set on the builder with this map's entries.
        if (headersMap == null || headersMap.isEmpty()) {
            return;
        }
        Set<String> keys = headersMap.keySet();
        for (String headerName : keys) {
            String headerValue = headersMap.get(headerName);
            headBuilder.add(headerName, headerValue);
        }
        builder.headers(headBuilder.build());
    }


    public static interface OkHttpRequestBuilder<T> {

    }

    public static final class Builder implements OkHttpRequestBuilder<OkHttpRequest> {

        private OkHttpClientManager manager;

        private String url;

        private String tag;

        private Map<String, String> headers;

        private Map<String, String> params;

        private File file;

        private byte[] bytes;

        private String content;

        private Pair<String, File>[] files;

        private List<NameValuePair> getParams;

        private List<NameValuePair> postParams;

        /**
         * Method codes: 1 GET (the default), 2 POST, 3 DELETE, 4 PUT, 5 image download, 6 file
         * download, 7 upload, as mapped in build.
         */
        private int method = 1;

        /**
         * Used only by method 6, as the resume position for the file download.
         */
        private long offset;

        //上传的 mediatype: Mime类型
        private MediaType mediaType;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setGetParams(List<NameValuePair> getParams) {
            this.getParams = getParams;
            return this;
        }

        public Builder setPostParams(List<NameValuePair> postParams) {
            this.postParams = postParams;
            return this;
        }

        /**
         * 设置请求的偏移量
         */
        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public OkHttpRequest build() {
            OkHttpRequest request = null;
            // Without an explicit manager, the default instance from OkHttpClientManager is used.
            if (manager == null) {
                manager = OkHttpClientManager.getDefaultManager();
            }
            if (method == 1) {
                request = new OkHttpGetRequest(manager, url, tag, getParams, headers, params);
            } else if (method == 2) {
                request = new OkHttpPostRequest(manager, url, tag, getParams, headers, params, mediaType, content, bytes, file);
            } else if (method == 4) {
                request = new OkHttpPutRequest(manager, url, tag, getParams, headers, params, mediaType, content, bytes, file);
            } else if (method == 3) {
                request = new OkHttpDeleteRequest(manager, url, tag, headers, params);
            } else if (method == 6) {
                request = new OkHttpDownloadFileRequest(manager, url, tag, headers, params, offset);
            } else if (method == 5) {
                request = new OkHttpDownloadImageRequest(manager, url, tag, headers, params);
            } else if (method == 7) {
                request = new OkHttpUploadRequest(manager, url, tag, getParams, postParams, headers, params, files);
            }
            // Any method code outside 1 to 7 leaves request null, so callers must check the result
            // before calling execute.
            return request;
        }
    }
}
