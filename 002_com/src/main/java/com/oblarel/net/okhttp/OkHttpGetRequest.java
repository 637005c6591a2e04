/*
 * Builds a GET request with no body. Headers come from the base class, the url is parsed by
 * HttpUrl, and each params pair with a non-empty value is appended as an encoded query parameter.
 */
package com.oblarel.net.okhttp;

import android.text.TextUtils;

import com.oblarel.net.apache.NameValuePair;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * <p>Get请求
 * </p>
 */
public class OkHttpGetRequest extends OkHttpRequest {

    /**
     * Query pairs; null or empty means the url is used as given.
     */
    private List<NameValuePair> params;

    protected OkHttpGetRequest(OkHttpClientManager manager, String url, String tag, List<NameValuePair> params, Map<String, String> formParams, Map<String, String> headers) {
        super(manager, url, tag, formParams, headers);
        this.params = params;
    }

    @Override
    protected Request buildRequest() {
        //当url不为空时才往下进行
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headers);

        // The url must be a valid http or https URL, because HttpUrl.parse returns null otherwise.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

        if (params != null && params.size() > 0) {//说明是一个带参数的Get请求
            for (NameValuePair nameValuePair : params) {
                // Pairs with a null or empty value are dropped, so a pair named x with value ""
                // adds nothing to the query.
                if (!TextUtils.isEmpty(nameValuePair.getValue())) {
                    httpBuilder.addQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        }
        builder.url(httpBuilder.build()).tag(tag);
        return builder.build();
    }

    @Override
    protected RequestBody buildBody() {
        return null;
    }
}
