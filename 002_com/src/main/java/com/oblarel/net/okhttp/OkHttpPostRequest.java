/*
 * Builds a POST request whose body type is picked from the sources given: a form map, a raw
 * string, a byte array, a file or name-value pairs. The base class's prepare calls buildBody
 * first, which resolves bodyType and creates the RequestBody. buildRequest then attaches that body
 * along with the headers and tag. When mediaType is unset, strings default to JSON, bytes and
 * files to octet-stream, and the placeholder body used when no source exists to a markdown type.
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

/**
 * <p>POST请求的类，可以上传FromData请求，可以上传二进制数据流请求
 * </p>
 */
public class OkHttpPostRequest extends OkHttpRequest {

    //以二进制流的方式上传
    private final static MediaType octetStreamType = MediaType.parse("application/octet-stream;charset=utf-8");

    private final static MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    private final static MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * 0 means no source; resolveBodyType sets 1 for the form map, 2 for the string, 3 for bytes, 4
     * for the file and 5 for pairs.
     */
    private int bodyType = 0;

    private MediaType mediaType;

    private String content;

    private byte[] bytes;

    private File file;

    private List<NameValuePair> nameValuePairs;

    protected OkHttpPostRequest(OkHttpClientManager manager, String url, String tag, List<NameValuePair> params, Map<String, String> formParams, Map<String, String> headers, MediaType mediaType, String content, byte[] bytes, File file) {
        super(manager, url, tag, formParams, headers);
        this.mediaType = mediaType;
        this.content = content;
        this.bytes = bytes;
        this.file = file;
        this.nameValuePairs = params;
    }

    /**
     * Later checks overwrite earlier ones, so when several sources are set the winner is, in
     * order: file, bytes, content, form map, pairs. For example, content plus file sends the file.
     * An empty map or list counts as unset, while an empty string or array counts as set.
     */
    protected void resolveBodyType() {
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            bodyType = 5;
        }
        if (formParams != null && !formParams.isEmpty()) {
            bodyType = 1;
        }
        if (content != null) {
            bodyType = 2;
        }
        if (bytes != null) {
            bodyType = 3;
        }
        if (file != null) {
            bodyType = 4;
        }
    }


    @Override
    protected Request buildRequest() {
        // An empty url throws here instead of returning null as GET and DELETE do, and the literal
        // "null" is not checked.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        }
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headers);
        // post() uses the body field that prepare filled by running buildBody before this method.
        builder.url(url).tag(tag).post(body);
        return builder.build();
    }

    @Override
    protected RequestBody buildBody() {
        RequestBody requestBody = null;
        resolveBodyType();
        switch (bodyType){
            //构建表单请求
            case 1:
                FormBody.Builder formBuilder = new FormBody.Builder();

                addFormParams(formBuilder, formParams);

                requestBody = formBuilder.build();
                break;
            //构建JSON请求
            case 2:
                // A mediaType given by the caller overrides the JSON default here, as it does for
                // every other body type in this switch.
                requestBody = RequestBody.create(mediaType == null ? jsonType : mediaType, content);
                break;
            //以byte[]数组为数据主体
            case 3:
                requestBody = RequestBody.create(mediaType == null ? octetStreamType : mediaType, bytes);
                break;
            //以文件为数据主体
            case 4:
                requestBody = RequestBody.create(mediaType == null ? octetStreamType : mediaType, file);
                break;
            case 5:
                FormBody.Builder pairsBuilder = new FormBody.Builder();
                addFormFields(pairsBuilder, nameValuePairs);
                requestBody = pairsBuilder.build();
                break;
            default:
                // With no source at all, the body is the literal text "body", sent in the markdown
                // type unless mediaType is set.
                requestBody = RequestBody.create(mediaType == null ? markdownType : mediaType, "body");
        }
        return requestBody;
    }

    /**
     * Adds every map entry as a form field, with no filtering by value, in the map's own key
     * order.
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
                // Pairs with a null or empty value are skipped here, while the PUT version adds
                // them all.
                if (!TextUtils.isEmpty(nameValuePair.getValue())) {
                    builder.add(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        }
    }
}
