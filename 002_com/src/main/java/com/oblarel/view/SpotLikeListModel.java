/*
 * Fetches a spot list through NetTripManager and turns the JSON reply into a SpotList for a
 * SpotListModelCallback. SpotListHttpEventListener handles each reply and posts every callback to
 * the main-looper handler. It maps failures to error codes: 1 when no reply arrived, 2 for a body
 * that is not JSON, and 3 for a non-zero status with the server message. Its model and callback
 * fields are set by no constructor, so they must be assigned before a reply arrives. parseSpotList
 * reads data.recommend_spot_list into NetSpot objects and copies the "more" flag.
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
import com.oblarel.tempt.spot.SpotCenterBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotLikeListModel implements ISpotListModel {
    private Context context;
    private NetTripManager tripManager;
    private Handler handler;

    public SpotLikeListModel(Context context) {
        this.context = context;
        tripManager = new NetTripManager(context);
        // The handler uses the context's main looper, so callbacks posted through it run on the UI
        // thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * model gives access to the context, the handler and parseSpotList. callback receives the
     * outcome.
     */
    class SpotListHttpEventListener implements HttpTask.EventListener {
        SpotLikeListModel model;
        SpotListModelCallback<Object> callback;

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

        }

        @Override
        public void onReturnValues(final String md5Value, final int requestCode, final int returnCode) {
            // A model with no context gets no callback at all.
            if (model.context == null) {
                return;
            }
            // returnCode 0 is reported as error 1 with an empty message.
            if (returnCode == 0) {
                model.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(1, "", requestCode);
                    }
                });
            } else if (returnCode == 200) {
                // Only request code 0 is handled, and replies for other codes are ignored.
                if (requestCode == 0) {
                    try {
                        // Status and message are read before posting, so the runnable only
                        // captures final values.
                        final JSONObject jsonObject = new JSONObject(md5Value);
                        final String message = jsonObject.optString("message");
                        final int status = jsonObject.optInt("status");
                        model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    // parseSpotList parses the same string a second time to build
                                    // the result.
                                    callback.onSuccess(model.parseSpotList(md5Value), requestCode);
                                } else {
                                    callback.onError(3, message, requestCode);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable body becomes error 2 with an empty message.
                        model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(2, "", requestCode);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Never throws. An empty body, a non-zero status, missing data or bad JSON each return a
     * SpotList with no spots set and hasMore left at its default.
     */
    private SpotList parseSpotList(String md5Value) {
        SpotList spotList = new SpotList();
        List<NetSpot> netSpots = new ArrayList<NetSpot>();

        try {
            if (!TextUtils.isEmpty(md5Value)) {
                JSONObject jsonObject = new JSONObject(md5Value);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // optBoolean yields false when "more" is missing, so a partial reply reads
                        // as the last page.
                        boolean more = dataObject.optBoolean("more");
                        JSONArray recommend_spot_list = dataObject.optJSONArray("recommend_spot_list");
                        // setSpots is called only when the array exists, so a missing list leaves
                        // spots unset rather than empty.
                        if (recommend_spot_list != null ) {
                            for (int i = 0; i < recommend_spot_list.length(); i++) {
                                JSONObject viewObject = recommend_spot_list.optJSONObject(i);
                                NetSpot netSpot = new NetSpot();
                                netSpot.setCoverImage(viewObject.optString("cover_image"));
                                netSpot.setShareUrl(viewObject.optString("share_url"));
                                netSpot.setSpotId(viewObject.optLong("spot_id"));
                                netSpot.setText(viewObject.optString("text"));
                                netSpot.setIndexTitle(viewObject.optString("index_title"));
                                netSpot.setIndexCover(viewObject.optString("index_cover"));

                                netSpot.setLocationAlias(viewObject.optString("location_alias"));
                                // Region is optional, and its "primary" and "secondary" fields
                                // become the SpotCenterBean's center area and secondary.
                                JSONObject regionObject = viewObject.optJSONObject("region");
                                if (regionObject != null) {
                                    SpotCenterBean centerBean = new SpotCenterBean();
                                    centerBean.setCenterArea(regionObject.optString("primary"));
                                    centerBean.setSecondary(regionObject.optString("secondary"));
                                    netSpot.setSpotCenterBean(centerBean);
                                }

                                // User and POI parsing is left to BeanFactory. The POI is handed
                                // over as a string, not as a JSON object.
                                netSpot.setNetUser(BeanFactory.parseUserObject(viewObject.optJSONObject("user")));
                                netSpot.setSpotPoiBean(BeanFactory.parsePoiSimple(viewObject.optString("poi")));
                                netSpots.add(netSpot);
                            }
                            spotList.setSpots(netSpots);
                        }
                        // hasMore is set whenever data exists, even when recommend_spot_list is
                        // absent.
                        spotList.hasMore = more;
                    }
                } else {
                    String message = jsonObject.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spotList;
    }
}
