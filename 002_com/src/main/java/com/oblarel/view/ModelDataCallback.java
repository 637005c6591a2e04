/*
 * Two-step callback: raw response with request, return and type codes, then parsed data and next
 * page.
 */
package com.oblarel.view;

import android.support.annotation.NonNull;

public interface ModelDataCallback<T> {
    void onDataReceived(int requestCode, String result, int returnCode, int type);

    void onDataLoaded(@NonNull T data, int nextPage, boolean needAddToList);
}
