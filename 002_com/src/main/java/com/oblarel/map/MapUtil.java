/*
 * Decides between Google maps and AutoNavi maps. Google mode needs both the Google Maps library
 * found on the class path and a saved user choice, which is kept in private SharedPreferences.
 * When the probe fails, the flag is cleared, the saved choice is reset to false, and the AutoNavi
 * SDK string is recorded on the application.
 */
package com.oblarel.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.oblarel.CrashApplication;

public class MapUtil {
	
	/**
	 * Stays false until checkGoogleMapAvailable finds the library, so isGoogleMapMode reports
	 * false before that call.
	 */
	public static boolean googleMapAvailable = false;

	public static boolean isGoogleMapMode() {
		return googleMapAvailable && isGoogleMapModeSaved();
	}
	
	public static boolean isGoogleMapModeSaved() {
		SharedPreferences preferences = null;
		preferences = CrashApplication.getInstance().getSharedPreferences(
				"SwitchMapModeConfig", Activity.MODE_PRIVATE);
		boolean googleModel = preferences.getBoolean("GoogleMapMode", false);
		return googleModel;
	}
	
	public static void setGoogleMapMode(boolean enabled) {
		SharedPreferences preferences = CrashApplication.getInstance().getSharedPreferences(
				"SwitchMapModeConfig", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("GoogleMapMode", enabled);
		// commit writes synchronously; its success result is not read.
		editor.commit();
	}
	
	public static void checkGoogleMapAvailable() {
		try{
			// Looking up the class throws when the Google Maps library is absent, and that sends
			// control to the fallback.
			Class.forName("com.google.android.maps.MapActivity");
			googleMapAvailable = true;
		}catch(Exception e){
			fallbackToAutoNavi();
		}
	}
	
	public static void fallbackToAutoNavi() {
		googleMapAvailable = false;
		MapUtil.setGoogleMapMode(false);
		CrashApplication.mapSdkVersion = "Map/AutoNavi/v1.4.2";
	}
}
