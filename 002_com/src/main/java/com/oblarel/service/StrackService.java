/*
 * Records the location track of the current trip while the service runs. On each
 * action_location_change broadcast, the receiver reads the latest fix from LocationCenter. It
 * drops the fix if it is too close to the previous point for the mode, if its accuracy is not
 * below the limit, or if the implied speed is at or above speedLimit. Otherwise it stores a new
 * Track through CurrentTripCenter and sends a track_updata broadcast. onStartCommand sets the mode
 * and accuracy limit from the intent and stops the service for any mode other than 1 or 2;
 * onDestroy unregisters the receiver, stops locating and resets the static mode to 0.
 */
package com.oblarel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;

import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class StrackService extends Service {

	private CurrentTripCenter tripCenter;
	/**
	 * Points recorded by this instance; only the last one is used to filter the next fix, and the
	 * list starts empty.
	 */
	private List<Track> tracks;
	private LocationCenter locationCenter;
	private final int speedLimit = 200;
	private final int distanceLimitMode1 = 30;
	private final int distanceLimitMode2 = 300;
	private final int defaultDistanceLimit = distanceLimitMode1;
	private final int defaultAccuracyLimit = 100;
	/**
	 * Replaced in onStartCommand: 30 for mode 1 and 100 for mode 2.
	 */
	private float accuracyLimit = 30;
	/**
	 * Static so getMode can report it without an instance.
	 */
	private static int mode;
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		// Created once and reused for every broadcast.
		Intent trackIntent;

		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = locationCenter.getLocation();
			if (location != null) {
				// coor holds the corrected coordinates, longitude at index 0 and latitude at index
				// 1, as they are stored below.
				double coor[] = AMapLocationUtility.correctLocation(location, context);
				float accuracy = location.getAccuracy();
				double distance;
				long time;
				int speed = 0;
				if (tracks.size() > 0) {
					Track track = tracks.get(tracks.size() - 1);
					time = location.getTime() - track.time;
					distance = LocationUtility.getDistance(track.earthLatitude,
							track.earthLongitude,
							location.getLatitude(), location.getLongitude());
					// Mode 0 applies no distance filter.
					if(mode == 1 && distance < distanceLimitMode1){
						return;
					}else if(mode == 2 && distance < distanceLimitMode2){
						return ;
					}
					// time is in milliseconds and is cut to whole seconds first, so 90 over 3000
					// ms gives a speed of 30.
					speed = (int) (distance / (time / 1000));
				}
				Logger.e("service is receive location; tracks size is " + tracks.size());
				// For the first point speed stays 0, so only accuracy decides.
				if (accuracy < accuracyLimit
						&& (speed < speedLimit || tracks.size() == 0)) {
					Trip trip = tripCenter.loadCurrentTrip();
					if (trip != null) {
						Track track = new Track();
						track.isShare = false;
						track.earthLatitude = location.getLatitude();
						track.earthLongitude = location.getLongitude();
						track.marsLatitude = coor[1];
						track.marsLongitude = coor[0];
						track.needUpload = true;
						track.privacySettings = 0;
						track.shown = 1;
						track.time = System.currentTimeMillis();
						track.tripId = trip.id;
						track.type = 0;
						track.dataReady = true;
						// Added to the list before saving, so the next fix is measured against
						// this point.
						tracks.add(track);

						if (trackIntent == null)
							trackIntent = new Intent("track_updata");
						Logger.e("addtrack la, lo = " + track.earthLatitude + ", " + track.earthLongitude);
						tripCenter.saveTrack(track);

						sendBroadcast(trackIntent);
					}
				}
			}
		}

	};

	/**
	 * The recording mode while the service runs: 1 records every 30 m, 2 every 300 m, 0 none.
	 */
	public static int getMode() {
		return mode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
		tracks = new ArrayList<Track>();

		locationCenter = LocationCenter.getInstance(getApplicationContext());
		locationCenter.startLocating();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_location_change");
		// mode stays 0 until onStartCommand supplies one.
		mode = 0;
		registerReceiver(locationReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing mode extra reads as 0, which takes the default branch and stops the
			// service.
			mode = intent.getIntExtra("mode", 0);
			Logger.e("StartService currentMode is " + mode);
			switch (mode) {
				case 1:
					accuracyLimit = 30;
					break;
				case 2:
					accuracyLimit = 100;
					break;
				default:
					this.stopSelf();
					break;
			}
		}

        return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("Strack service is destroy!!!");
		unregisterReceiver(locationReceiver);
		locationCenter.stopLocating();
		mode = 0;
	}
}
