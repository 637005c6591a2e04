/* Part of the Samsung Accessory stand-in, not an SDK class: the phone peer, a device. It holds the phone app's state
   (reachable, logged in, current trip, track mode, GPS) and answers the watch app's JSON messages
   ({"api_id": n, "json": {...}}) from it; it can also push the phone's own messages. Tests and the start command
   set its state. */
package com.samsung.android.sdk.accessory;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeer {
    // The watch app's api ids
    static final int CHECK_STATUS = 0, GET_TRIP = 1, UPDATE_MILEAGE = 2, CONTROL_TRACK = 3, UPDATE_TRIPNAME = 5,
            DELETE_CURRENT_TRIP = 6, GPS_CHANGE = 7, LOGIN_USER = 8;
    static final int STATUS_OK = 0, STATUS_NOT_LOGIN = 1, STATUS_NOT_HAS_CURRENT_TRIP = 2;

    private static PhonePeer device = new PhonePeer();

    public boolean reachable = true;
    public boolean loggedIn = true;
    public boolean hasTrip;
    public String tripName;
    /** Trip mileage in meters. */
    public double mileage;
    /** 0 off, 1 walk, 2 drive. */
    public int trackMode;
    public boolean gpsOn = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private SASocket socket;
    private int channelId;

    public static PhonePeer get() {
        return device;
    }

    /** A new phone in its first state: reachable, logged in, no trip. */
    public static PhonePeer reset() {
        device = new PhonePeer();
        return device;
    }

    public void startTrip(String name, double mileage) {
        hasTrip = true;
        tripName = name;
        this.mileage = mileage;
        trackMode = 0;
    }

    void attach(SASocket s) {
        socket = s;
        s.phone = this;
    }

    void detach(SASocket s) {
        if (socket == s) socket = null;
    }

    void receive(SASocket from, int channel, byte[] data) {
        channelId = channel;
        try {
            JSONObject request = new JSONObject(new String(data, "UTF-8"));
            JSONObject json = request.optJSONObject("json");
            int apiId = request.optInt("api_id");
            JSONObject answer = new JSONObject();
            if (apiId == CHECK_STATUS) {
                answer.put("status", !loggedIn ? STATUS_NOT_LOGIN : !hasTrip ? STATUS_NOT_HAS_CURRENT_TRIP : STATUS_OK);
            } else if (apiId == GET_TRIP) {
                answer.put("hasTrip", loggedIn && hasTrip);
                if (loggedIn && hasTrip) {
                    answer.put("tripName", tripName).put("mileage", mileage).put("trackMode", trackMode).put("gpsStatus", gpsOn);
                }
            } else if (apiId == CONTROL_TRACK && json != null) {
                trackMode = json.optInt("trackMode");
                answer.put("trackMode", trackMode);
                if (trackMode == 0) answer.put("mileage", mileage);
            } else {
                return;
            }
            deliver(from, apiId, answer);
        } catch (Exception e) {
            from.onError(channel, e.toString(), -1);
        }
    }

    /** Mileage walked or driven since the last push, in meters. */
    public void pushMileage(double meters) {
        mileage += meters;
        push(UPDATE_MILEAGE, put("mileage", meters));
    }

    public void renameTrip(String name) {
        tripName = name;
        push(UPDATE_TRIPNAME, put("tripName", name));
    }

    public void setGps(boolean on) {
        gpsOn = on;
        push(GPS_CHANGE, put("gpsStatus", on));
    }

    public void deleteTrip() {
        hasTrip = false;
        trackMode = 0;
        push(DELETE_CURRENT_TRIP, new JSONObject());
    }

    public void logout() {
        loggedIn = false;
        push(LOGIN_USER, new JSONObject());
    }

    /** The link breaks (phone out of range): the watch's socket learns it is lost. */
    public void dropConnection() {
        reachable = false;
        final SASocket s = socket;
        socket = null;
        if (s == null) return;
        s.phone = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                s.onServiceConnectionLost(-1);
            }
        });
    }

    private void push(int apiId, JSONObject json) {
        if (socket != null) deliver(socket, apiId, json);
    }

    private void deliver(final SASocket to, int apiId, JSONObject json) {
        final byte[] bytes;
        try {
            bytes = new JSONObject().put("api_id", apiId).put("json", json).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (to.phone != null) to.onReceive(channelId, bytes);
            }
        });
    }

    private static JSONObject put(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
