package com.oblarel.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Offline spot upload state, read and written straight through SharedPreferences in the
 * "trip_offline" file. The file name also serves as the key of the offline flag.
 */
public class SpotOfflineCachePreference {
	private static final String TRIP_OFFLINE = "trip_offline";
	private static SpotOfflineCachePreference instance;
	private SharedPreferences preferences;
	private Context context;

	protected SpotOfflineCachePreference(Context context) {
		this.context = context;
		// From Honeycomb on, MODE_MULTI_PROCESS lets other processes see changes. Older releases
		// use MODE_WORLD_READABLE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferences = context.getSharedPreferences(TRIP_OFFLINE, Context.MODE_MULTI_PROCESS);
		} else {
			preferences = context.getSharedPreferences(TRIP_OFFLINE, Context.MODE_WORLD_READABLE);
		}
	}

	public void reLoadSharedPreferences(Context context) {
		// Fetching again with MODE_MULTI_PROCESS makes the framework reload the file, so values
		// written by another process become visible.
		preferences = context.getSharedPreferences(TRIP_OFFLINE, Context.MODE_MULTI_PROCESS);
	}

	public static SpotOfflineCachePreference getInstance(Context context) {
		if (instance == null) {
			synchronized (SpotOfflineCachePreference.class) {
				if (instance == null) {
					// Only the first context passed is kept. Later calls ignore their argument.
					instance = new SpotOfflineCachePreference(context);
				}
			}
		}
		return instance;
	}

	public void setOfflineTripFlag(boolean flag) {
		// Every accessor reloads first, so it reads and writes against the latest on-disk state.
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(TRIP_OFFLINE, flag);
		// commit writes synchronously, so the value is on disk before another process reloads.
		editor.commit();
	}

	public boolean isOfflineTrip() {
		reLoadSharedPreferences(context);
		return preferences.getBoolean(TRIP_OFFLINE, false);
	}

	public void setUploadSpotStatus(int spotStatus) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("upload_status", spotStatus);
		editor.commit();
	}

	public int getUploadStatus() {
		reLoadSharedPreferences(context);
		// Returns 0 when no status has been stored.
		return preferences.getInt("upload_status", 0);
	}

	public void setSpotShareUrl(String spotShareUrl) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("spot_shareurl", spotShareUrl);
		editor.commit();
	}

	public String getSpotShareUrl() {
		reLoadSharedPreferences(context);
		return preferences.getString("spot_shareurl", "");
	}

	public void setSpotImageTotal(int total) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("spot_image_total", total);
		editor.commit();
	}

	public int getSpotImageTotal() {
		reLoadSharedPreferences(context);
		// Both image totals default to 0 when unset.
		return preferences.getInt("spot_image_total", 0);
	}

	public void setSpotImageSuccessTotal(int spotImageSuccess) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("spot_image_success_total", spotImageSuccess);
		editor.commit();
	}

	public int getSpotImageSuccessTotal() {
		reLoadSharedPreferences(context);
		return preferences.getInt("spot_image_success_total", 0);
	}

	public void setTargetUrl(String targetUrl) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The key string is spelled as stored, so changing it loses previously saved URLs.
		editor.putString("city_hunter_targerulr", targetUrl);
		editor.commit();
	}

	public String getTargetUrl() {
		reLoadSharedPreferences(context);
		return preferences.getString("city_hunter_targerulr", "");
	}

	public void setTargetTitle(String targetTitle) {
		reLoadSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("city_hunter_title", targetTitle);
		editor.commit();
	}

	public String getTargetTitle() {
		reLoadSharedPreferences(context);
		return preferences.getString("city_hunter_title", "");
	}
}
