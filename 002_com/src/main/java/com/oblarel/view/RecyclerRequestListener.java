/*
 * Callbacks for a recycler request: raw response text on success, or failure.
 */
package com.oblarel.view;

interface RecyclerRequestListener {

    void onSuccess(RecyclerRequest recyclerRequest, String data);
    void onFailed(RecyclerRequest recyclerRequest);
}
