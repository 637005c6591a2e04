/*
 * Turns a RecyclerRequest into one OkHttp Request when constructed, and on execute hands it to
 * OkHttpClientManager together with the request's listener list. The HTTP request is fixed at
 * construction: later changes to the RecyclerRequest's cursor or parameters need a new executor.
 * Listeners added to the shared list still take effect. Registering itself as the RequestCallback
 * lets the request cancel its call by tag.
 */
package com.oblarel.view;

import android.text.TextUtils;

import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.okhttp.OkHttpClientManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RecyclerRequestExecutor implements RecyclerRequest.RequestCallback {

    private Request request;
    private List<OkRequestListener> listeners;
    private OkHttpClientManager httpClientManager = OkHttpClientManager.getInstance();

    public RecyclerRequestExecutor(RecyclerRequest originRequest) {
        this.listeners = originRequest.getListeners();
        this.request = buildRequest(originRequest);
        originRequest.setRequestCallback(this);
    }

    private Request buildRequest(RecyclerRequest originRequest) {
        Request.Builder builder = new Request.Builder();
        //设置头
        setHeaders(builder, originRequest.getHeaders());

        // HttpUrl.parse returns null for a URL it cannot parse, so a bad URL fails here with an
        // exception.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(originRequest.getUrl()).newBuilder();

        if (originRequest.getRequestType() == RecyclerRequest.RequestType.METHOD_GET) {
            //对于get请求需要从nameValue中添加到url的参数
            if (originRequest.getNameValuePairs() != null && originRequest.getNameValuePairs().size() > 0) {
                for (NameValuePair nameValuePair : originRequest.getNameValuePairs()) {
                    // Pairs with an empty or null value are dropped from the query.
                    if (!TextUtils.isEmpty(nameValuePair.getValue())) {
                        urlBuilder.addQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                    }
                }
            }

        }
        // Params go into the query for both GET and POST.
        if (originRequest.getParams() != null && !originRequest.getParams().isEmpty()) {
            Map<String, String> params = originRequest.getParams();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }
        }

        // Cursor rule: with key "page" and nextStart "20" the query gets page=20; with an empty
        // key it gets next_start=20; a nextStart of "-1" or an empty one adds nothing.
        if (!TextUtils.isEmpty(originRequest.getNextStartKey()) && !"-1".equals(originRequest.getNextStart()) && !TextUtils.isEmpty(originRequest.getNextStart()) ) {
            urlBuilder.addQueryParameter(originRequest.getNextStartKey(), String.valueOf(originRequest.getNextStart()));
        } else if(!"-1".equals(originRequest.getNextStart()) && !TextUtils.isEmpty(originRequest.getNextStart()) ){
            urlBuilder.addQueryParameter("next_start", String.valueOf(originRequest.getNextStart()));
        }

        // The request's string tag becomes the OkHttp tag that cancle later passes to the client
        // manager.
        builder.url(urlBuilder.build()).tag((Object) originRequest.getTag());
        if (originRequest.getRequestType() == RecyclerRequest.RequestType.METHOD_POST) {
            //对于post请求设置本次post的请求参数体
            builder.post(buildRequestBody(originRequest));
        } else {
            builder.get();
        }
        return builder.build();
    }

    private RequestBody buildRequestBody(RecyclerRequest originRequest) {
        FormBody.Builder builder = new FormBody.Builder();
        // Only reached for POST; pairs with empty values are skipped, so a list of only empty
        // pairs gives an empty form body.
        if (!originRequest.getNameValuePairs().isEmpty()) {
            addFormParams(builder, originRequest.getNameValuePairs());
        }
        return builder.build();
    }

    private void addFormParams(FormBody.Builder builder, List<NameValuePair> params) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be null .");
        }
        if (params != null && !params.isEmpty()) {
            for (NameValuePair pair : params) {
                if (!TextUtils.isEmpty(pair.getValue())) {
                    builder.add(pair.getName(), pair.getValue());
                }
            }
        }
    }

    public void execute(RecyclerRequest recyclerRequest) {
        doExecute(recyclerRequest, request, listeners);
    }

    private void doExecute(RecyclerRequest recyclerRequest, Request request, List<OkRequestListener> listeners) {
        httpClientManager.execute(recyclerRequest, request, listeners);
    }

    protected void setHeaders(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be empty!");
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        // With no headers, the builder's headers are left as they are rather than replaced by an
        // empty set.
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                headerBuilder.add(key, headers.get(key));
            }
            builder.headers(headerBuilder.build());
        }
    }



    /**
     * Reached through RecyclerRequest.RequestCallback; it hands the client manager the same kind
     * of string that buildRequest set as the OkHttp tag.
     */
    @Override
    public void cancle(String tag) {
        httpClientManager.cancelTag(tag);
    }
}
