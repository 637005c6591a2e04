/*
 * Callbacks reporting a RecyclerRequest's okhttp3 Response or its IOException failure.
 */
package com.oblarel.view;

import java.io.IOException;

import okhttp3.Response;

public interface OkRequestListener {
    void onFailure(RecyclerRequest request, IOException e);
    void onResponse(RecyclerRequest request, Response response);
}
