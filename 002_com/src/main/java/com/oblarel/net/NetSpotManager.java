/*
 * Requests pages of comments with GET: each method formats its ids and start offset into a path
 * and query, then passes the listener and pushId to a per-instance HttpCommCenter.
 */
package com.oblarel.net;

import android.content.Context;

public class NetSpotManager {
	
	private HttpCommCenter commCenter;

	public NetSpotManager(Context context) {
		super();
		commCenter = new HttpCommCenter(context);
	}
	
	public void getHunterComments(int pushId, final HttpTask.EventListener event, String userId, long hunterId, int startId) {
		String url = String.format("http://api.travelapp.example/hunter/%s/%s/comments/?start=%s", userId, hunterId, startId);
		commCenter.get(url, event, pushId);
	}
	
	public void getReceivedComments(int pushId, final HttpTask.EventListener event, String userId, int startId) {
		// The literal receivedcomments fills the second path slot, where getHunterComments puts
		// the hunter id.
		String url = String.format("http://api.travelapp.example/hunter/%s/%s/?start=%s", userId, "receivedcomments", startId);
		commCenter.get(url, event, pushId);
	}
	
	public void getSentComments(int pushId, final HttpTask.EventListener event, int startId) {
		String url = String.format("http://api.travelapp.example/user/sentcomments/?start=%s", startId);
		commCenter.get(url, event, pushId);
	}
}
