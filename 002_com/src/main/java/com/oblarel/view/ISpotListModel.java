/*
 * Holds only the callback through which spot list requests report data or an error status and
 * body, each with its requestCode.
 */
package com.oblarel.view;

import android.support.annotation.NonNull;

public interface ISpotListModel {

    interface SpotListModelCallback<T>{

        void onSuccess(@NonNull T data, int requestCode);

        void onError(int statusCode, String response, int requestCode);

    }
}
