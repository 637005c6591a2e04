/*
 * Process-wide cache of the user's trips, filled from the network and pushed to TripObservable.
 * loadTrips asks NetTripManager for the list. onStart marks the status ONGOING, and the returned
 * JSON is parsed by parseTrips, which sets the status to SUCCESS or FAIL and records
 * old_trip_count. The parsed trips replace the contents of the one shared list, and that same list
 * object is then sent to observers.
 */
package com.oblarel.observer.helper;

import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.observer.observable.TripObservable;
import com.oblarel.utility.ISODateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripObserverHelper {
    private static TripObserverHelper instance;
    private NetTripManager tripManager = null;
    private List<NetTrip> tripList;
    /**
     * The status starts as FAIL, so it reads FAIL until the first load starts.
     */
    private TripObserverHelper.Status status = TripObserverHelper.Status.FAIL;
    private int oldTripCount;

    private TripObserverHelper() {
        tripManager = new NetTripManager(CrashApplication.getInstance().getApplicationContext());
        tripList = new ArrayList<>();
    }

    public static synchronized TripObserverHelper getInstance() {
        if (instance == null) {
            instance = new TripObserverHelper();
        }

        return instance;
    }

    /**
     * 加载trip data
     */
    public void loadTrips() {
        tripManager.getTripList(0, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
                TripObserverHelper.this.status = TripObserverHelper.Status.ONGOING;
            }

            @Override
            public void onReturnValues(String result, int returnCode, int id) {
                // On failure, parseTrips returns an empty list, so the cached trips are cleared
                // and observers are notified with the empty list.
                List<NetTrip> trips = TripObserverHelper.this.parseTrips(result);
                TripObserverHelper.this.setTripList(trips);

                TripObservable.getInstance().setDataAndForceNotify(TripObserverHelper.this.tripList);
            }

            @Override
            public void onReturnBytes(byte[] bytes, int id, int total) {
            }
        });
    }

    /**
     * 获取trip list
     */
    public List<NetTrip> getTripList() {
        return tripList;
    }

    /**
     * 设置trip list
     */
    public void setTripList(List<NetTrip> tripList) {
        // The list is changed in place and never swapped, so references from getTripList and from
        // observers stay current. A null argument throws from addAll after the list has been
        // cleared.
        this.tripList.clear();
        this.tripList.addAll(tripList);
    }

    /**
     * 获取请求状态
     */
    public TripObserverHelper.Status getStatus() {
        return status;
    }

    public void setmRequest(TripObserverHelper.Status status) {
        this.status = status;
    }

    /**
     * get old trip count
     */
    public int getOldTripCount() {
        return oldTripCount;
    }

    /**
     * 解析Data
     */
    public List<NetTrip> parseTrips(String json) {
        List<NetTrip> tripList = new ArrayList<>();

        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when the key is missing, so a response without "status" counts as
                // success.
                int status = jsonObject.optInt("status");

                if (status == 0) {
                    this.status = TripObserverHelper.Status.SUCCESS;
                    // A missing "data" throws JSONException here, which is caught below: the
                    // status becomes FAIL, an empty list is returned and oldTripCount keeps its
                    // last value.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    oldTripCount = dataObject.optInt("old_trip_count");
                    JSONArray tripListJson = dataObject.optJSONArray("trip_list");

                    if (tripListJson != null) {
                        int size = tripListJson.length();
                        for (int i = 0; i < size; ++i) {
                            // Entries that are not JSON objects are skipped, and missing string
                            // fields come back as empty strings.
                            JSONObject jsonTrip = tripListJson.optJSONObject(i);

                            if (jsonTrip != null) {
                                NetTrip trip = new NetTrip();
                                trip.id = jsonTrip.optLong("id");
                                trip.name = jsonTrip.optString("name");
                                trip.coverImage = jsonTrip.optString("cover_image");
                                trip.description = jsonTrip.optString("description");
                                trip.dayCount = jsonTrip.optInt("day_count");
                                trip.dateAdded = ISODateUtils.parse(jsonTrip.optString("date_added")).getTime();
                                trip.privacySettings = jsonTrip.optInt("privacy");
                                trip.spotCount = jsonTrip.optInt("spot_count");
                                trip.imagePath = jsonTrip.optString("image_path");
                                trip.isDefault = jsonTrip.optBoolean("default");
                                tripList.add(trip);
                            }
                        }
                    }
                } else {
                    this.status = TripObserverHelper.Status.FAIL;
                }
            } else {
                // Null or empty input counts as a failed load.
                this.status = TripObserverHelper.Status.FAIL;
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            this.status = TripObserverHelper.Status.FAIL;
        }

        return tripList;
    }

    /**
     * Load state: ONGOING after the request starts, and SUCCESS or FAIL once a response has been
     * parsed.
     */
    public static enum Status {
        ONGOING, SUCCESS, FAIL;

        private Status() {
        }
    }
}
