/*
 * Sends way point (Track) and route data to the trip endpoints: it reads track points and single
 * way points, adds, updates and deletes way points, uploads recorded paths, and recommends or
 * comments on a trip. trackParams and photoParam turn a Track into the form fields and optional
 * photo file that addTrack and updateTrack both send, so the two stay in step. Times go out as
 * whole seconds. Results come back only through the EventListener, and addTrack, updateTrack and
 * addPath also pass the caller's tag to HttpCommCenter.
 */
package com.oblarel.net;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.oblarel.bean.Track;
import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetTrackManager {
	
	private HttpCommCenter commCenter;

	public NetTrackManager(Context context) {
		super();
		commCenter = new HttpCommCenter(context);
	}
	
	
	public void getTrackPoints(long tripId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/trackpoints/", tripId);
		commCenter.get(url, event, pushId);
	}
	
	public void addRecommendation(long tripId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The type value 1 is a fixed string; deleteRecommendation and addComment send the same
		// one.
		nvps.add(new BasicNameValuePair("type", "1"));
		nvps.add(new BasicNameValuePair("id", tripId + ""));
		commCenter.post("http://api.travelapp.example/recommendations/add/", nvps, null, event, pushId);
	}
	
	public void deleteRecommendation(long tripId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", "1"));
		nvps.add(new BasicNameValuePair("id", tripId + ""));
		commCenter.post("http://api.travelapp.example/recommendations/delete/", nvps, null, event, pushId);
	}
	
	public void addComment(long tripId, String comment, long replyId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", "1"));
		nvps.add(new BasicNameValuePair("id", tripId + ""));
		nvps.add(new BasicNameValuePair("comment", comment));
		// A replyId of -1 leaves the to field out; any other value, including 0, is sent.
		if (replyId != -1) {
			nvps.add(new BasicNameValuePair("to", replyId + ""));
		}
		commCenter.postWithOption("http://api.travelapp.example/comments/add/", nvps, null, event, pushId, true);
	}
	
	public void requestTrack(long tripId, long waypointId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/%s", tripId, waypointId);
		commCenter.get(url, event, pushId);
	}

	/** A page of featured photos, read by BeanFactory.parseNetTracks. */
	public void getFeaturedPhotos(int start, int count, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/waypoints/featured/?start=%s&count=%s", start, count);
		commCenter.get(url, event, pushId);
	}

	/**
	 * A page of the live feed, read by BeanFactory.parseGroupedFeeds: the newest for an empty
	 * sinceId, else the page after the one that gave it.
	 */
	public void getLiveFeeds(String sinceId, int pushId, final HttpTask.EventListener event) {
		commCenter.get("http://api.travelapp.example/waypoints/live/?since_id=" + sinceId, event, pushId);
	}

	/**
	 * A way point as the old trip API takes it: its text, time in seconds, place and photo file.
	 * The unknown coordinate 2000 is not sent.
	 */
	private List<NameValuePair> trackParams(Track track) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("text", track.notes));
		// Integer division truncates to whole seconds, so a time of 1234567 becomes 1234.
		nvps.add(new BasicNameValuePair("date_added", String.valueOf(track.time / 1000)));
		nvps.add(new BasicNameValuePair("time_zone", track.timeZone));
		// Both earth coordinates must differ from 2000; if either one equals it, all four
		// coordinate fields, the mars ones included, are dropped together.
		if (track.earthLatitude != 2000 && track.earthLongitude != 2000) {
			nvps.add(new BasicNameValuePair("latitude", String.valueOf(track.earthLatitude)));
			nvps.add(new BasicNameValuePair("longitude", String.valueOf(track.earthLongitude)));
			nvps.add(new BasicNameValuePair("mars_latitude", String.valueOf(track.marsLatitude)));
			nvps.add(new BasicNameValuePair("mars_longitude", String.valueOf(track.marsLongitude)));
		}
		nvps.add(new BasicNameValuePair("privacy", String.valueOf(track.privacySettings)));
		nvps.add(new BasicNameValuePair("country", track.country));
		nvps.add(new BasicNameValuePair("province", track.province));
		nvps.add(new BasicNameValuePair("city", track.city));
		// place_id is sent only for a linked netPoi with a positive netId; a null netPoi or an id
		// of 0 leaves it out.
		if (track.netPoi != null && track.netPoi.netId > 0) {
			nvps.add(new BasicNameValuePair("place_id", String.valueOf(track.netPoi.netId)));
		}
		nvps.add(new BasicNameValuePair("is_cover", track.isCover));
		nvps.add(new BasicNameValuePair("sync", track.sync));
		return nvps;
	}

	/**
	 * Builds the upload file list: one photo entry holding the local path when that path is
	 * non-empty and the file exists, otherwise an empty list rather than null.
	 */
	private List<NameValuePair> photoParam(Track track) {
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		if (track.photo != null && !track.photo.isEmpty() && new File(track.photo).exists()) {
			files.add(new BasicNameValuePair("photo", track.photo));
		}
		return files;
	}

	/**
	 * Adds a way point to the trip tripNetId, with its photo; the answer holds its id.
	 */
	public void addTrack(Track track, int pushId, final HttpTask.EventListener event, String tag) {
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/add/", track.tripNetId);
		commCenter.post(url, trackParams(track), photoParam(track), event, pushId, tag);
	}

	public void updateTrack(Track track, int pushId, final HttpTask.EventListener event, String tag) {
		// Needs both tripNetId and netTrackId on the track, since both go into the path.
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/%s/update/", track.tripNetId, track.netTrackId);
		commCenter.post(url, trackParams(track), photoParam(track), event, pushId, tag);
	}

	/**
	 * The recorded route points in one request, as a JSON array of
	 * [time in seconds, latitude, longitude, mars latitude, mars longitude].
	 */
	public void addPath(long tripNetId, List<Track> points, int pushId, final HttpTask.EventListener event, String tag) {
		// Each point becomes a five-number array in a fixed order, and no keys are sent, so this
		// order is the whole format; for example, a time of 12345 at 30.5, 120.1 gives [12, 30.5,
		// 120.1, marsLatitude, marsLongitude]. An empty list sends [].
		JSONArray array = new JSONArray();
		for (Track point : points) {
			JSONArray p = new JSONArray();
			p.add(point.time / 1000);
			p.add(point.earthLatitude);
			p.add(point.earthLongitude);
			p.add(point.marsLatitude);
			p.add(point.marsLongitude);
			array.add(p);
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The whole route goes in one string field, the fastjson array's toJSONString, rather than
		// as a file.
		nvps.add(new BasicNameValuePair("points", array.toJSONString()));
		String url = String.format("http://api.travelapp.example/trips/%s/trackpoints/add/", tripNetId);
		commCenter.post(url, nvps, null, event, pushId, tag);
	}

	public void deleteTrack(Track track, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/%s/delete/", track.tripNetId, track.netTrackId);
		// Posts with no form fields; the trip and way point ids in the path are all the server
		// receives.
		commCenter.post(url, null, null, event, pushId);
	}
}
