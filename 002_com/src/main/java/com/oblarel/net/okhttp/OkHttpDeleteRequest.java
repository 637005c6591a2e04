/*
 * Builds a bodyless DELETE request that carries only the url and tag; the headers and form params
 * stored by the base class are not applied here.
 */
package com.oblarel.net.okhttp;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpDeleteRequest extends OkHttpRequest {
    protected OkHttpDeleteRequest(OkHttpClientManager manager, String url, String tag, Map<String, String> formParams, Map<String, String> headers) {
        super(manager, url, tag, formParams, headers);
    }

    @Override
    protected Request buildRequest() {
        // An empty url, or the literal text "null" in any case, yields a null request, which
        // OkHttpRequest.execute then skips without any callback.
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            return null;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url).delete().tag(tag);
        return builder.build();
    }

    @Override
    protected RequestBody buildBody() {
        return null;
    }
}
