package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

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
}
