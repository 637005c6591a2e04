/*
 * Sends tip requests: liking and unliking, adding, updating and deleting tips, and reading them
 * per place or per user. Writes build form pairs and go out as posts, with adds going through
 * postWithOption with true. Like removal and deletion use HTTP DELETE, reads use GET, and the
 * result reaches the caller only through the EventListener. Add and update each have two
 * overloads, one with rating, sharing and verification fields and one with tag lists, and both
 * overloads of a pair share one endpoint.
 */
package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NetTipsManager {

	private HttpCommCenter commCenter;
	public NetTipsManager(Context context) {
		super();
		commCenter = new HttpCommCenter(context);
	}
	
	/**
	 * Posts with no form fields; unlikeTip sends DELETE to this same path, so the HTTP method
	 * alone tells the two apart.
	 */
	public void likeTip(long tipId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/tips/%s/liked/", tipId);
		commCenter.post(url, null, null, event, pushId);
	}
	
	public void unlikeTip(long tipId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/tips/%s/liked/", tipId);
		commCenter.delete(url, event, pushId);
	}
	
	/**
	 * All values are strings sent as given, so the caller formats rate and isPoiVerified; sntShare
	 * goes out under share_to and spotTitle under place_name.
	 */
	public void addTip(String tripId, String spotId, String spotType,
					   String content, String rate, String sntShare, String spotTitle, String isPoiVerified, int pushId, final HttpTask.EventListener event) {
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("rating", rate));
		nvps.add(new BasicNameValuePair("trip_id", tripId));
		nvps.add(new BasicNameValuePair("share_to", sntShare));
		nvps.add(new BasicNameValuePair("target_type", spotType));
		nvps.add(new BasicNameValuePair("target_id", spotId));
		nvps.add(new BasicNameValuePair("place_name", spotTitle));
		nvps.add(new BasicNameValuePair("is_poi_verified", isPoiVerified));
		
		// String.format with no arguments returns the text unchanged, since it holds no format
		// specifiers.
		String url = String.format("http://api.travelapp.example/tips/add/");
		commCenter.postWithOption(url, nvps, null, event, pushId, true);
	}
	
	public void deleteTip(String tipId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/tips/%s/delete/", tipId);
		commCenter.delete(url, event, pushId);
	}
	
	/**
	 * Carries the same fields as the first addTip plus tip_id, but goes through plain post rather
	 * than postWithOption.
	 */
	public void updateTip(String tripId, String spotId, String spotType,
							 String content, String rate, String sntShare, String spotTitle, String isPoiVerified, String tipId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("rating", rate));
		nvps.add(new BasicNameValuePair("trip_id", tripId));
		nvps.add(new BasicNameValuePair("share_to", sntShare));
		nvps.add(new BasicNameValuePair("target_type", spotType));
		nvps.add(new BasicNameValuePair("target_id", spotId));
		nvps.add(new BasicNameValuePair("place_name", spotTitle));
		nvps.add(new BasicNameValuePair("is_poi_verified", isPoiVerified));
		nvps.add(new BasicNameValuePair("tip_id", tipId));
		
		String url = String.format("http://api.travelapp.example/tips/update/");
		commCenter.post(url, nvps, null, event, pushId);
	}
	
	/**
	 * A tip with tags: the ids of the preset tags and the names of others, each a JSON array.
	 */
	public void addTip(String targetId, String targetType, String placeName, String content, long tripId,
					   String tagIds, String otherTags, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("trip_id", String.valueOf(tripId)));
		nvps.add(new BasicNameValuePair("target_type", targetType));
		nvps.add(new BasicNameValuePair("target_id", targetId));
		nvps.add(new BasicNameValuePair("place_name", placeName));
		nvps.add(new BasicNameValuePair("tags", tagIds));
		nvps.add(new BasicNameValuePair("other_tags", otherTags));
		commCenter.postWithOption("http://api.travelapp.example/tips/add/", nvps, null, event, pushId, true);
	}

	/**
	 * Unlike the other updateTip, sends no target, place, rating or sharing fields: only the tip
	 * id, content, trip id and the two tag arrays.
	 */
	public void updateTip(long tipId, String content, long tripId, String tagIds, String otherTags, int pushId,
						  final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("tip_id", String.valueOf(tipId)));
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("trip_id", String.valueOf(tripId)));
		nvps.add(new BasicNameValuePair("tags", tagIds));
		nvps.add(new BasicNameValuePair("other_tags", otherTags));
		commCenter.post("http://api.travelapp.example/tips/update/", nvps, null, event, pushId);
	}

	/**
	 * A place's tips of one tag (0 all tags, -1 untagged), a page of count from start, with the tags
	 * of all its tips; the answer tells the position of the tip tipId (0 none).
	 */
	public void requestTips(String placeId, String placeType, int tagId, long tipId, int start, int count,
							int pushId, final HttpTask.EventListener event) {
		// The format takes placeType before placeId, so the path is type then id; for example,
		// placeId "42", placeType "t", tagId 0, tipId 0, start 0 and count 20 give
		// tips/place/t/42/?tag_id=0&tip_id=0&start=0&count=20.
		String url = String.format("http://api.travelapp.example/tips/place/%s/%s/?tag_id=%s&tip_id=%s&start=%s&count=%s",
				placeType, placeId, tagId, tipId, start, count);
		commCenter.get(url, event, pushId);
	}

	public void getUserTips(String userId, String next_tips_start, int pushId, final HttpTask.EventListener event) {
		// next_tips_start is inserted as given; a null value becomes the text null in the query,
		// as String.format does for %s.
		String url = String.format("http://api.travelapp.example/users/%s/tips/?start=%s", userId, next_tips_start);
		commCenter.get(url, event, pushId);
	}
}
