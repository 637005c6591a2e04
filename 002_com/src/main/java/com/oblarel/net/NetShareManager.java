/*
 * Builds form posts that ask the server to share trips, ended trips, places, passports,
 * achievements, way points, destinations and photos to the targets named in shareTo. Every method
 * collects string name/value pairs, always including text, share_to and auth_user_id. Each hands
 * them, with no file list, to one HttpCommCenter made from the constructor's Context. Nothing is
 * returned: the outcome reaches the caller only through the EventListener, with pushId passed
 * along unchanged. The methods differ only in the endpoint path and the extra keys they add.
 */
package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NetShareManager {
	
	/**
	 * The single channel for every request from this manager; final, so it is fixed at
	 * construction and shared by all share calls.
	 */
	private final HttpCommCenter commCenter;

	public NetShareManager(Context context) {
		super();
		commCenter = new HttpCommCenter(context);
	}
	
	/**
	 * The trip id is sent in decimal, and the caller's position string goes out under the key
	 * waypoints exactly as given, with no formatting.
	 */
	public void shareTrip(String text, long tripId, String position, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("trip_id", String.valueOf(tripId)));
		nvps.add(new BasicNameValuePair("waypoints", position));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/trip/", nvps, null, event, pushId);
	}
	
	/**
	 * Same as shareTrip but to the trip_end path and without the waypoints field.
	 */
	public void shareTripEnd(String text, long tripId, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("trip_id", String.valueOf(tripId)));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/trip_end/", nvps, null, event, pushId);
	}
	
	/**
	 * Sends only the three common fields; sharePassports and shareAchievement build the same list
	 * and differ only in the path.
	 */
	public void sharePlaces(String text, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/places/", nvps, null, event, pushId);
	}
	
	public void sharePassports(String text, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/passports/", nvps, null, event, pushId);
	}
	
	/**
	 * Adds the caller's code string to the three common fields, sent exactly as given.
	 */
	public void shareNewPassport(String text, String code, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("code", code));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/new_passport/", nvps, null, event, pushId);
	}
	
	/**
	 * Posts to the bare share path, which sharePhoto also uses; the title goes out beside the
	 * text.
	 */
	public void shareWithTitle(String title, String text, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("title", title));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/", nvps, null, event, pushId);
	}
	
	/**
	 * The link argument is sent under the key summary, and photo and image are plain string
	 * fields; the file list is null, so nothing is uploaded here.
	 */
	public void sharePhoto(String text, String photo, String title, String link, String image, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("photo", photo));
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("title", title));
		nvps.add(new BasicNameValuePair("summary", link));
		nvps.add(new BasicNameValuePair("image", image));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/", nvps, null, event, pushId);
	}
	
	public void shareAchievement(String text, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/achievement/", nvps, null, event, pushId);
	}
	
	/**
	 * waypointId + "" yields the plain decimal form, the same as String.valueOf would.
	 */
	public void shareWaypoint(String text, long waypointId, String shareTo, String userId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("waypoint_id", waypointId + ""));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/waypoint/", nvps, null, event, pushId);
	}
	
	/**
	 * targetType and targetId are sent as given, and the qiniuKey argument goes out under the key
	 * photo as a string, not as an uploaded file.
	 */
	public void shareDestination(String text, String targetType, String targetId,
								 String shareTo, String userId, String qiniuKey, int pushId, final HttpTask.EventListener event) {
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", text));
		nvps.add(new BasicNameValuePair("share_to", shareTo));
		nvps.add(new BasicNameValuePair("target_type", targetType));
		nvps.add(new BasicNameValuePair("target_id", targetId));
		nvps.add(new BasicNameValuePair("auth_user_id", userId));
		nvps.add(new BasicNameValuePair("photo", qiniuKey));

		commCenter.post("http://api.travelapp.example/snsshare/share_to_sns/destination/", nvps, null, event, pushId);
	}
}
