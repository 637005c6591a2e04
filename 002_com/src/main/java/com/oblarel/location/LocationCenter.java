/*
 * Shared location source built on the Baidu LocationClient, configured for GCJ-02 coordinates,
 * GPS, high accuracy and a 2500 ms scan span. Each accepted fix is converted by
 * AMapLocationUtility, kept among the ten newest, and broadcast through sendLocationChangeAction.
 * getLocation then picks one fix from that list. Start and stop calls are counted so several users
 * can share the one client.
 */
package com.oblarel.location;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class LocationCenter extends ILocationCenter {
    private static LocationCenter instance;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private List<Location> recentLocations;
    /**
     * One minute. It is compared with the time gap between a network fix and a GPS fix in
     * getLocation.
     */
    private long maxLocationAgeMillis = DateUtils.MINUTE_IN_MILLIS;
    private int connectCount = 0;

    private LocationCenter(Context context) {
        super(context);
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                VdsAgent.onReceiveLocation(this, bdLocation);
                // Only GPS, network and offline fixes are kept; any other type triggers a new
                // request. The type number becomes the Location provider string, which getLocation
                // compares against later.
                int type = bdLocation.getLocType();
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type ==BDLocation.TypeOffLineLocation) {
                    Location location = new Location("" + type);
                    location.setAccuracy(bdLocation.getRadius());
                    // The helper returns longitude at index 0 and latitude at index 1.
                    double[] lngLat = AMapLocationUtility.reverseCorrectCoordinates(bdLocation.getLongitude(), bdLocation.getLatitude(), LocationCenter.this.context);
                    location.setLatitude(lngLat[1]);
                    location.setLongitude(lngLat[0]);
                    addLocation(location);
                    sendLocationChangeAction(location);
                } else {
                    locationClient.requestLocation();
                }
            }
        };
        locationClient = new LocationClient(this.context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(2500);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        recentLocations = new ArrayList<>();
    }

    /**
     * 获取近期最佳定位点
     * BDLocation.TypeGpsLocation: GPS定位点
     * BDLocation.TypeNetWorkLocation: 网络定位点
     * BDLocation.TypeOffLineLocation: 离线定位点
     */
    @Override
    public Location getLocation() {
        int lastIndex = recentLocations.size() - 1;
        Logger.e("location size is " + recentLocations.size());

        Location networkLocation = null;
        boolean hasNetworkLocation = false;
        // Scans from newest to oldest. A GPS or offline fix found before any network fix is
        // returned at once. Once a network fix has been seen, both return paths give that newest
        // network fix, so [gps, offline, network] (newest last) returns the network fix. Returns
        // null when the list is empty.
        for (int i = lastIndex; i >= 0; i--) {
            Location location = recentLocations.get(i);
            String provider = location.getProvider();
            if (provider != null) {
                if (provider.equals(BDLocation.TypeNetWorkLocation + "") && !hasNetworkLocation) {
                    networkLocation = location;
                    hasNetworkLocation = true;
                }
                if (provider.equals(BDLocation.TypeGpsLocation + "")) {
                    if (!hasNetworkLocation) {
                        return location;
                    }
                    if (networkLocation != null
                            && Math.abs(networkLocation.getTime() - location.getTime()) > maxLocationAgeMillis) {
                        return networkLocation;
                    }
                }
                if (!hasNetworkLocation && provider.equals(BDLocation.TypeOffLineLocation + "")) {
                    return location;
                }
            }
        }
        return networkLocation;
    }

    @Override
    public synchronized void startLocating() {
        // Each call requests a fix, but only the first caller starts the client. Each start should
        // be paired with one stopLocating.
        if(connectCount == 0){
            locationClient.start();
        }
        locationClient.requestLocation();
        connectCount++;
        Logger.e("RequestLocationUpdates connect is " + connectCount);
    }

    @Override
    public synchronized void stopLocating() {
        // The count never drops below zero, so an extra stop calls stop on the client again
        // instead of going negative.
        if(connectCount > 0){
            connectCount--;
        }
        if(connectCount == 0){
            locationClient.stop();
        }
        Logger.e("removeListener connect is " + connectCount);
    }

    private synchronized void addLocation(Location location) {
        // The list holds at most ten entries, ordered oldest first; the oldest at index 0 is
        // dropped to make room.
        if (recentLocations.size() < 10) {
            recentLocations.add(location);
        } else {
            recentLocations.remove(0);
            recentLocations.add(location);
        }
    }

    public static synchronized LocationCenter getInstance(Context context) {
        // The context is used only on the first call. Later calls get the existing instance,
        // whatever context they pass.
        if (instance == null) {
            instance = new LocationCenter(context);
        }
        return instance;
    }
}
