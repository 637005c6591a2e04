/*
 * Loads the hot spot list over HTTP and turns the JSON reply into a SpotList. The constructor
 * prepares a NetTripManager, a Retrofit CityHunterApi and a Handler on the main looper.
 * SpotListHttpEventListener receives the raw HttpTask result, checks the HTTP status and the
 * body's status field, and posts its outcomes through the model's handler so the
 * SpotListModelCallback runs on the main thread. On success it calls parseSpotList from inside
 * that posted Runnable.
 */
package com.oblarel.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetSpot;
import com.oblarel.net.bean.SpotList;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.tempt.spot.SpotCenterBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotListModel implements ISpotListModel {
    private CityHunterApi cityHunterApi;
    private Context context;
    private Handler handler;
    private NetTripManager netTripManager;

    public SpotListModel(Context context) {
        this.context = context;
        this.netTripManager = new NetTripManager(context);
        // Bound to the main looper, so Runnables the listener posts here run on the UI thread.
        this.handler = new Handler(context.getMainLooper());
        this.cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    /**
     * Never returns null: empty text, a non-zero status or a missing data object all give a fresh
     * SpotList with no spots set and hasMore at its default. Spots are set only when hot_spot_list
     * is an array, so an empty array gives an empty list while a missing one leaves spots unset.
     */
    private SpotList parseSpotList(String jsonStr) {
        SpotList spotList = new SpotList();
        List<NetSpot> spots = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                    if (jsonObjectData != null) {
                        // optBoolean yields false when "more" is absent, so such a reply reads as
                        // the last page.
                        boolean isMore = jsonObjectData.optBoolean("more");
                        JSONArray spotListArray = jsonObjectData.optJSONArray("hot_spot_list");
                        if (spotListArray != null) {
                            for (int i = 0; i < spotListArray.length(); i++) {
                                JSONObject subObject = spotListArray.optJSONObject(i);
                                NetSpot spot = new NetSpot();
                                spot.setCoverImage(subObject.optString("cover_image"));
                                spot.setShareUrl(subObject.optString("share_url"));
                                // A missing spot_id becomes 0 through optLong, and missing string
                                // fields become empty strings.
                                spot.setSpotId(subObject.optLong("spot_id"));
                                spot.setText(subObject.optString("text"));
                                spot.setIndexTitle(subObject.optString("index_title"));
                                spot.setIndexCover(subObject.optString("index_cover"));
                                spot.setLocationAlias(subObject.optString("location_alias"));
                                // Region is optional; without it the spot gets no SpotCenterBean.
                                JSONObject regionObject = subObject.optJSONObject("region");
                                if (regionObject != null) {
                                    SpotCenterBean centerBean = new SpotCenterBean();
                                    centerBean.setCenterArea(regionObject.optString("primary"));
                                    centerBean.setSecondary(regionObject.optString("secondary"));
                                    spot.setSpotCenterBean(centerBean);
                                }
                                spot.setNetUser(BeanFactory.parseUserObject(subObject.optJSONObject("user")));
                                // The user is read as a nested object but poi as a string, each
                                // handed to BeanFactory.
                                spot.setSpotPoiBean(BeanFactory.parsePoiSimple(subObject.optString("poi")));
                                spots.add(spot);
                            }
                            spotList.setSpots(spots);
                        }
                        // hasMore is stored whenever the data object exists, even if the spot
                        // array was missing.
                        spotList.hasMore = isMore;
                    }
                } else {
                    jsonObject.optString("message");
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, because the opt getters return defaults
            // instead, so malformed text yields the empty SpotList built above.
            e.printStackTrace();
        }
        return spotList;
    }

    /**
     * Bridges HttpTask results to a SpotListModelCallback. Both callback and model must be
     * assigned before a result arrives; model supplies the context used as a liveness check and
     * the main-thread handler.
     */
    class SpotListHttpEventListener implements HttpTask.EventListener {
        ISpotListModel.SpotListModelCallback<Object> callback;
        SpotListModel model;

        SpotListHttpEventListener() {
        }

        @Override
        public void onReturnValues(final String result, final int id, int statusCode) {
            // With a null context the result is dropped and no callback fires.
            if (this.model.context != null) {
                // Status code 0 means no HTTP response was received; this and any other non-200
                // status are reported as error code 1 with an empty message.
                if (statusCode != 200) {
                    this.model.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SpotListHttpEventListener.this.callback.onError(1, "", id);
                        }
                    });
                } else if (statusCode == 200 && id == 0) {
                    try {
                        // The body is parsed here only to read status and message; the full parse
                        // into a SpotList runs later on the main thread inside the posted
                        // Runnable.
                        JSONObject jsonObject = new JSONObject(result);
                        final String msg = jsonObject.optString("message");
                        final int status = jsonObject.optInt("status");
                        this.model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    SpotListHttpEventListener.this.callback.onSuccess(SpotListHttpEventListener.this.model.parseSpotList(result), id);
                                    return;
                                }
                                SpotListHttpEventListener.this.callback.onError(3, msg, id);
                            }
                        });
                    } catch (JSONException e) {
                        // A 200 body that is not a JSON object is reported as error code 2 with an
                        // empty message.
                        e.printStackTrace();
                        this.model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SpotListHttpEventListener.this.callback.onError(2, "", id);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Start events and byte results are ignored; only string results reach the callback.
         */
        @Override
        public void onStart(int id) {
        }

        @Override
        public void onReturnBytes(byte[] result, int id, int statusCode) {
        }
    }
}
