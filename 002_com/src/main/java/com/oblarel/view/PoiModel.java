/*
 * Runs place searches for the picker screen and delivers results to a PoiModelCallback on the main
 * thread. searchPoisInArea sends one or several coordinates to NetTripManager, and searchPois
 * sends a keyword query to NetPoiManager. Both attach a PoiHttpEventListener, which checks the
 * HTTP status, picks a parser by request code and posts onSuccess or onError through mainHandler.
 * parsePoiList turns a status-0 response into a PoiSelectList with recent and nearby PoiBean
 * lists.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.oblarel.bean.PoiBean;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetPoiManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetPois;
import com.oblarel.utility.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiModel implements IPoiModel {

    /**
     * Does nothing for a null or empty map. The map is keyed by latitude, so points sharing a
     * latitude keep only one longitude. Several points go out as a JSON locations string with zero
     * coordinates. A single point goes out as plain coordinates with null locations.
     */
    @Override
    public void searchPoisInArea(HashMap<Double, Double> points,
                                 PoiModelCallback<Object> callback, int type) {
        if (points == null || points.isEmpty())
            return;
        HttpTask.EventListener poiListener = new PoiHttpEventListener(callback, type);
        if (points.size() > 1) {
            String locations = buildLocationsJson(points);
            tripManager.getNearbyPois(0, 0, locations, type, poiListener);
        } else {
            // The loop runs exactly once and copies the single entry into the latitude and
            // longitude fields.
            for (Map.Entry<Double, Double> location : points.entrySet()) {
                latitude = location.getKey();
                longitude = location.getValue();
            }
            tripManager.getNearbyPois(latitude, longitude, null, type, poiListener);
        }
    }

    /**
     * Yields, for example, [{"lat":1.5,"lng":2.5},{"lat":3.5,"lng":4.5}] in the map's iteration
     * order, which HashMap does not fix; a null or empty map gives [].
     */
    private String buildLocationsJson(HashMap<Double, Double> points) {
        JSONArray locationArray = new JSONArray();
        if (points == null || points.isEmpty())
            return locationArray.toString();

        for (Map.Entry<Double, Double> location : points.entrySet()) {
            JSONObject locationJson = new JSONObject();
            try {
                locationJson.put("lat", location.getKey());
                locationJson.put("lng", location.getValue());
                locationArray.put(locationJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return locationArray.toString();
    }

    /**
     * Returns an empty PoiSelectList for an empty body, a non-zero status, a missing data object
     * or malformed JSON. Otherwise it fills the recent list from recent_pois and the nearby list
     * from nearby_pois, each set only when its array exists. Missing fields take the optX
     * defaults, such as an empty string, 0 or false.
     */
    private PoiSelectList parsePoiList(String response) {
        PoiSelectList poiList = new PoiSelectList();
        List<PoiBean> recent = new ArrayList<PoiBean>();
        List<PoiBean> pois = new ArrayList<PoiBean>();

        final String RECENT_TAG = "recent_pois";
        final String NEARBY_TAG = "nearby_pois";
        try {
            if (TextUtils.isEmpty(response))
                return poiList;
            JSONObject respond = new JSONObject(response);
            int statusCode = respond.optInt("status");
            if (statusCode == 0) {
                JSONObject data = respond.optJSONObject("data");
                if (data != null) {
                    JSONArray recentPois = data.optJSONArray(RECENT_TAG);
                    if (recentPois != null) {
                        for (int i = 0; i < recentPois.length(); i++) {
                            PoiBean poi = new PoiBean();
                            JSONObject recentPoiJson = recentPois.optJSONObject(i);
                            poi.setPoiName(recentPoiJson.optString("name"));
                            poi.setSpot_region(recentPoiJson.optString("spot_region"));
                            poi.setId(recentPoiJson.optLong("id"));
                            poi.setCategory(recentPoiJson.optInt("category"));
                            poi.setPoiAddress(recentPoiJson.optString("address"));
                            poi.setType(recentPoiJson.optInt("type"));
                            poi.setVerified(recentPoiJson.optBoolean("verified"));
                            recent.add(poi);
                        }
                        poiList.setRecentPoiList(recent);
                    }
                    JSONArray poisJson = data.optJSONArray(NEARBY_TAG);
                    if (poisJson != null) {
                        for (int i = 0; i < poisJson.length(); i++) {
                            PoiBean poi = new PoiBean();
                            JSONObject poiJson = poisJson.optJSONObject(i);
                            poi.setPoiName(poiJson.optString("name"));
                            poi.setSpot_region(poiJson.optString("spot_region"));
                            poi.setId(poiJson.optLong("id"));
                            poi.setCategory(poiJson.optInt("category"));
                            poi.setPoiAddress(poiJson.optString("address"));
                            poi.setType(poiJson.optInt("type"));
                            poi.setVerified(poiJson.optBoolean("verified"));
                            pois.add(poi);
                        }
                        poiList.setPoiList(pois);
                    }

                }
            } else {
                respond.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return poiList;
    }

    /**
     * The same type value is given both to the manager call and to the listener.
     */
    @Override
    public void searchPois(String keyword, int searchType, double latitude,
                           double longitude, int offset, int pageSize,
                           PoiModelCallback<Object> callback, int type) {
        poiManager.searchPois(keyword, searchType, latitude, longitude, offset, pageSize, type,
                new PoiHttpEventListener(callback, type));
    }

    /**
     * onError codes: 1 means no response or a non-200 HTTP status, 2 means the body is not JSON, and 3 means the server
     * returned a non-zero status with its message.
     */
    class PoiHttpEventListener implements HttpTask.EventListener {

        PoiModelCallback<Object> callback;
        int requestType;

        public PoiHttpEventListener(PoiModelCallback<Object> callback,
                                    int requestType) {
            super();
            this.callback = callback;
            this.requestType = requestType;
        }

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnValues(final String values, final int requestCode,
                                   final int statusCode) {
            // Replies are dropped without any callback when there is no context, or when the
            // context is an Activity that is finishing.
            if (context == null)
                return;
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;

            Logger.log("poi", "values = " + values);
            // Status 0 is reported the same way as a non-200 status: error code 1 with an empty
            // message.
            if (statusCode == 0) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onError(1,
                                "", requestCode);
                    }
                });
            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                // requestCode selects the parser. 0 yields a PoiSelectList and 1 yields NetPois.
                // Other codes produce no callback.
                switch (requestCode) {
                    case 0:
                        try {
                            // The body is parsed here only to read status and message; the full
                            // parsePoiList runs again inside the posted Runnable, on the main
                            // thread.
                            final JSONObject respond = new JSONObject(values);
                            final String message = respond
                                    .optString("message");
                            final int status = respond.optInt("status");
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (status == 0) {
                                        callback.onSuccess(parsePoiList(values),
                                                requestCode);
                                    } else {
                                        callback.onError(
                                                3,
                                                message, requestCode);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onError(2,
                                            "", requestCode);
                                }
                            });
                        }
                        break;
                    case 1:
                        // A null parse result produces no callback at all.
                        final NetPois pois = BeanFactory
                                .parsePoiList(values);
                        if (pois != null) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onSuccess(pois, requestCode);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            } else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onError(1,
                                "", requestCode);
                    }
                });
            }

        }

        @Override
        public void onReturnBytes(byte[] returnBytes, int requestCode,
                                  int statusCode) {

        }

    }

    public PoiModel(Context c) {
        this.context = c;
        tripManager = new NetTripManager(c);
        // Callbacks posted to this handler run on the context's main looper, so callers may update
        // views from them.
        mainHandler = new Handler(c.getMainLooper());
        poiManager = new NetPoiManager(c);
    }

    private Context context;
    private NetTripManager tripManager;
    private NetPoiManager poiManager;
    private Handler mainHandler;
    private final int mode = 0;
    private double latitude;
    private double longitude;

}
