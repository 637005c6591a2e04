/*
 * Searches points of interest either by keyword around a coordinate, page by page, or within map
 * bounds. Results come back through PoiModelCallback, which carries the requestCode so callers can
 * tell requests apart.
 */
package com.oblarel.view;

import android.support.annotation.NonNull;

import java.util.HashMap;

public interface IPoiModel {

    void searchPois(String query, int requestSourse, double lat, double lon, int page, int size, PoiModelCallback<Object> callback, int requestCode);

    void searchPoisInArea(HashMap<Double, Double> bounds, PoiModelCallback<Object> callback, int requestCode);

    interface PoiModelCallback<T>{

        void onSuccess(@NonNull T data, int requestCode);

        void onError(int statusCode, String response, int requestCode);

    }
}
