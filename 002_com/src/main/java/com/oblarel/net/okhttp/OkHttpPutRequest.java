/*
 * Builds a PUT request from exactly one body source: a form map, a raw string, a byte array, a
 * file or name-value pairs. resolveBodyType counts the sources that are set and throws
 * IllegalArgumentException unless the count is one. Because prepare runs buildBody before
 * buildRequest, that failure happens before any Request exists. When mediaType is unset, strings
 * default to JSON and bytes and files to octet-stream.
 */
package com.oblarel.net.okhttp;

import android.text.TextUtils;

import com.oblarel.net.apache.NameValuePair;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpPutRequest extends OkHttpRequest {
    private final static MediaType octetStreamType = MediaType.parse("application/octet-stream;charset=utf-8");

    private final static MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    private final static MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Set by resolveBodyType to 1 for the form map, 2 for the string, 3 for bytes, 4 for the file
     * and 5 for pairs.
     */
    private int bodyType = 0;

    private MediaType mediaType;

    private String content;

    private byte[] bytes;

    private File file;

    private List<NameValuePair> nameValuePairs;

    protected OkHttpPutRequest(OkHttpClientManager manager, String url, String tag, List<NameValuePair> params, Map<String, String> formParams, Map<String, String> headers, MediaType mediaType, String content, byte[] bytes, File file) {
        super(manager, url, tag, formParams, headers);
        this.mediaType = mediaType;
        this.content = content;
        this.bytes = bytes;
        this.file = file;
        this.nameValuePairs = params;
    }

    /**
     * Each set source overwrites bodyType and adds one to flag; the check at the end then requires
     * exactly one.
     */
    protected void resolveBodyType(){
        //这个标记用来判断五个类型中，赋值多少个
        int flag = 0;
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            bodyType = 5;
            flag++;
        }
        if (formParams != null && !formParams.isEmpty()) {
            bodyType = 1;
            flag++;
        }
        if (content != null) {
            bodyType = 2;
            flag++;
        }
        if (bytes != null) {
            bodyType = 3;
            flag++;
        }
        if (file != null) {
            bodyType = 4;
            flag++;
        }
        // Example: content and file both set gives flag 2 and throws, and nothing set gives 0 and
        // also throws. An empty map or list counts as unset, while an empty string or zero-length
        // array counts as set.
        if (flag <= 0 || flag > 1) {
            throw new IllegalArgumentException("the nameValuePairs , params , content , file , bytes must has one and only one .");
        }
    }

    @Override
    protected Request buildRequest() {
        // An empty url throws rather than returning null; the literal "null" is not checked.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        }
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headers);
        // put() takes the body that buildBody stored when prepare ran.
        builder.url(url).tag(tag).put(body);
        return builder.build();
    }

    @Override
    protected RequestBody buildBody() {
        RequestBody requestBody = null;
        resolveBodyType();
        // Once resolveBodyType returns, bodyType lies between 1 and 5, and each value maps to one
        // body builder.
        switch (bodyType) {
            case 1:
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                addFormParams(formBodyBuilder, formParams);
                requestBody = formBodyBuilder.build();
                break;
            case 2:
                requestBody = RequestBody.create(mediaType == null ? jsonType : mediaType, content);
                break;
            case 3:
                requestBody = RequestBody.create(mediaType == null ? octetStreamType : mediaType, bytes);
                break;
            case 4:
                requestBody = RequestBody.create(mediaType == null ? octetStreamType : mediaType, file);
                break;
            case 5:
                FormBody.Builder pairsBuilder = new FormBody.Builder();
                addFormFields(pairsBuilder, nameValuePairs);
                requestBody = pairsBuilder.build();
                break;
            default:
                requestBody = RequestBody.create(mediaType == null ? markdownType : mediaType, "body");
        }
        return requestBody;
    }

    /**
     * Adds every map entry as a form field, with no filtering by value.
     */
    private void addFormParams(FormBody.Builder builder, Map<String, String> headersMap) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be null .");
        }
        if (headersMap != null && !headersMap.isEmpty()) {
            Set<String> keys = headersMap.keySet();
            for (String headerName : keys) {
                String headerValue = headersMap.get(headerName);
                builder.add(headerName, headerValue);
            }
        }
    }

    private void addFormFields(FormBody.Builder builder, List<NameValuePair> nameValuePairs) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be null .");
        }
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            for (NameValuePair nameValuePair : nameValuePairs) {
                // Every pair is added, including empty values, unlike the POST version, which
                // skips them.
                builder.add(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
    }
}
