/*
 * Sends trip requests for two server interfaces. The v2 calls build trips and spots from
 * TripParams, NetTrip and SpotPreviewPoi, and handle their recommendations, comments, deletion and
 * nearby POI lookups, mostly through postWithOption and getWithParams. The older trips calls turn
 * a recorded Trip into form fields through tripParams, which addTrip, updateTrip and endTrip
 * share, and they read waypoints, comments, schedules and user pages with plain GET. Every public
 * method fires one request through the per-instance HttpCommCenter and returns nothing, and the
 * answer reaches the caller through the EventListener with pushId passed along.
 */
package com.oblarel.net;

import android.content.Context;
import android.text.TextUtils;

import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.Trip;
import com.oblarel.bean.TripParams;
import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.ISODateUtils;

import java.util.ArrayList;
import java.util.List;

public class NetTripManager {
	
	private Context context;
	private HttpCommCenter commCenter;

	public NetTripManager(Context context) {
		super();
		this.context = context;
		commCenter = new HttpCommCenter(context);
	}
	
	/**
	 * tripParams.getTrip() must be non-null, since it is read several times. A trip id of 0 goes
	 * out as an empty trip_id, and a null or empty name as "". A default trip sends an empty
	 * photo_key; any other trip sends sdpKey as given.
	 */
	public void createTrip(TripParams tripParams, int pushId, final HttpTask.EventListener event, String sdpKey) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("trip_id", tripParams.getTrip().id == 0 ? ""
				: String.valueOf(tripParams.getTrip().id)));
		nvps.add(new BasicNameValuePair("name", TextUtils.isEmpty(tripParams.getTrip().getName()) ? "" : tripParams.getTrip().getName()));
		if (tripParams.getTrip().isDefault) {
			nvps.add(new BasicNameValuePair("photo_key", ""));
		} else {
			nvps.add(new BasicNameValuePair("photo_key", sdpKey));
		}
		// start_point, timezone and description are sent here as empty strings.
		nvps.add(new BasicNameValuePair("start_point", ""));
		String wifiSync = "";
		// wifi_sync is the inverse of isWifiSync(): false gives "1" and true gives "0". saveTrip
		// maps it the same way.
		if (!tripParams.getTrip().isWifiSync()) {
			wifiSync = "1";
		} else {
			wifiSync = "0";
		}
		nvps.add(new BasicNameValuePair("wifi_sync", wifiSync));
		nvps.add(new BasicNameValuePair("privacy", String.valueOf(tripParams.getTrip().getPrivacySettings())));
		nvps.add(new BasicNameValuePair("timezone", ""));
		nvps.add(new BasicNameValuePair("description", ""));
		// getSpotList() is sent as given, and the default flag goes out as "1" or "0".
		nvps.add(new BasicNameValuePair("spot_list", tripParams.getSpotList()));
		nvps.add(new BasicNameValuePair("default", tripParams.getTrip().isDefault ? "1" : "0"));
		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/", nvps, null, event, pushId, true);
	}
	
	public void getTripList(int pushId, final HttpTask.EventListener event) {
		commCenter.get("http://api.travelapp.example/v2/new_trip/list/", event, pushId);
	}
	
	/**
	 * Posts to the same v2 trip endpoint as createTrip, but from a NetTrip and an optional cover
	 * spot, and without spot_list. A null coverSpot gives an empty photo_key, and trip.name is
	 * sent without the empty check that createTrip makes.
	 */
	public void saveTrip(NetTrip trip, SpotPreviewImage coverSpot, int pushId, HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("trip_id", trip.id == 0 ? "" : String.valueOf(trip.id)));
		nvps.add(new BasicNameValuePair("privacy", String.valueOf(trip.privacySettings)));
		nvps.add(new BasicNameValuePair("photo_key", coverSpot == null ? "" : coverSpot.getQiNiuKey()));
		nvps.add(new BasicNameValuePair("start_point", ""));
		nvps.add(new BasicNameValuePair("description", ""));
		nvps.add(new BasicNameValuePair("name", trip.name));

		String wifiSync = "";
		if (trip.isWifiSync()) {
			wifiSync = "0";
		} else {
			wifiSync = "1";
		}
		nvps.add(new BasicNameValuePair("wifi_sync", wifiSync));
		// cover_spot_detail_id is added only when coverSpot exists and its detail id is neither
		// null nor empty.
		if (coverSpot != null && !TextUtils.isEmpty(coverSpot.getDetailId())) {
			nvps.add(new BasicNameValuePair("cover_spot_detail_id", coverSpot.getDetailId()));
		}
		nvps.add(new BasicNameValuePair("default", trip.isDefault ? "1" : "0"));

		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/", nvps, null, event, pushId, true);
	}
	
	public void getQiniuUploadToken(HttpTask.EventListener eventListener, int pushId) {
		commCenter.get("http://api.travelapp.example/misc/qiniu_upload_token/", eventListener, pushId);
	}
	
	/**
	 * Passes the trip id as a parameter list to getWithParams, rather than formatting it into the
	 * URL as getTripInfo does.
	 */
	public void getTripDetail(String tripId, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("trip_id", tripId));
		commCenter.getWithParams("http://api.travelapp.example/v2/new_trip/", nvps, eventListener, pushId);
	}
	
	public void getSpot(String spotId, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("spot_id", spotId));
		commCenter.getWithParams("http://api.travelapp.example/v2/new_trip/spot/", nvps, eventListener, pushId);
	}

	/**
	 * currentSelPoi and netTrip must be non-null, as both are read without checks; the spot id in
	 * the path comes from currentSelPoi. date_tour is whatever ISODateUtils.toTimestamp returns
	 * for the spot time.
	 */
	public void editSpot(NetTrip netTrip, String address, String detailListJson, SpotPreviewPoi currentSelPoi, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("name", netTrip.name));
		nvps.add(new BasicNameValuePair("date_tour",
				String.valueOf(ISODateUtils.toTimestamp(currentSelPoi.getSpotTime()))));
		nvps.add(new BasicNameValuePair("text", address));
		nvps.add(new BasicNameValuePair("detail_list", detailListJson));
		nvps.add(new BasicNameValuePair("trip_id", String.valueOf(netTrip.id)));
		nvps.add(new BasicNameValuePair("is_hiding_location", currentSelPoi.isHidingLocation() ? "1" : "0"));
		nvps.add(new BasicNameValuePair("location_alias", currentSelPoi.getLocationAlias()));
		// A poi id of 0 goes out as empty; poi_verified and is_hiding_location are sent as "1" or
		// "0".
		nvps.add(new BasicNameValuePair("poi_id", currentSelPoi.getPoiId()  == 0 ? "" : String.valueOf(currentSelPoi.getPoiId())));
		nvps.add(new BasicNameValuePair("poi_verified",
				currentSelPoi.isVerified() ? String.valueOf(1) : String.valueOf(0)));
		// Coordinates are sent only when both are nonzero; a spot at latitude 0 and longitude 10
		// sends neither.
		if (currentSelPoi.getLat() != 0 && currentSelPoi.getLng() != 0) {
			nvps.add(new BasicNameValuePair("lat", String.valueOf(currentSelPoi.getLat())));
			nvps.add(new BasicNameValuePair("lng", String.valueOf(currentSelPoi.getLng())));
		}
		nvps.add(new BasicNameValuePair("default", netTrip.isDefault ? "1" : "0"));
		commCenter.postWithOption(String.format("http://api.travelapp.example/v2/new_trip/spot/%s/edit/", currentSelPoi.getSpotId()), nvps, null, eventListener, pushId, true);
	}
	
	/**
	 * Unlike addRecommendation in the track manager, the type comes from the caller, and the
	 * request goes to the v2 recommendation path through postWithOption.
	 */
	public void addTripRecommendation(long tripId, int recommendType, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", recommendType + ""));
		nvps.add(new BasicNameValuePair("id", tripId + ""));
		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/recommendation/", nvps, null, event, pushId, true);
	}
	
	public void deleteTripRecommendation(long tripId, int recommendType, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", recommendType + ""));
		nvps.add(new BasicNameValuePair("id", tripId + ""));
		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/recommendation/delete/", nvps, null, event, pushId, true);
	}
	
	/**
	 * Reads recommendations and comments for the given id and type in one GET, with both passed as
	 * parameters to getWithParams.
	 */
	public void getRecommendationAndComments(String id, int type, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", type + ""));
		nvps.add(new BasicNameValuePair("id", id));
		commCenter.getWithParams("http://api.travelapp.example/v2/new_trip/recommendation_and_comment/", nvps, eventListener, pushId);
	}
	
	public void addTripComment(String id, int type, String comment, String replyId, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", type + ""));
		nvps.add(new BasicNameValuePair("id", id));
		nvps.add(new BasicNameValuePair("comment", comment));
		// The to field is sent only for a non-empty replyId; null and "" both leave it out.
		if (!TextUtils.isEmpty(replyId)) {
			nvps.add(new BasicNameValuePair("to", replyId));
		}
		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/comment/", nvps, null, eventListener, pushId, true);
	}

	public void deleteTripComment(String commentId, HttpTask.EventListener eventListener, int pushId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("id", commentId));
		commCenter.postWithOption("http://api.travelapp.example/v2/new_trip/comment/delete/", nvps, null, eventListener, pushId, true);
	}
	
	/**
	 * The trip id goes into the path and also into the body as trip_id, beside waypoint_id.
	 */
	public void changeCover(long tripId, long waypointId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("trip_id", tripId + ""));
		nvps.add(new BasicNameValuePair("waypoint_id", waypointId + ""));
		String url = String.format("http://api.travelapp.example/trips/%s/change_cover/", tripId);
		commCenter.post(url, nvps, null, event, pushId);
	}
	
	/** A page of hot trips, read by BeanFactory.parseHotTrips. */
	public void getHotTrips(int start, int count, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/hot/?start=%s&count=%s", start, count);
		commCenter.get(url, event, pushId);
	}

	/**
	 * Builds the query by hand: lat and lng only when both are nonzero, then next_start when it is
	 * nonzero, joined with ? or & depending on whether a query already exists. For example, 0, 0,
	 * 7 gives ?next_start=7; 31.2, 121.5, 7 gives ?lat=31.2&lng=121.5&next_start=7; 0, 0, 0 adds
	 * no query.
	 */
	public void getHomeIndex(double latitude, double longitude, long nextStart, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/v2/index/");
		if (latitude != 0 && longitude != 0) {
			url += "?lat=" + latitude + "&lng=" + longitude;
		}
		if (nextStart != 0) {
			url += (url.contains("?") ? "&" : "?") + "next_start=" + nextStart;
		}
		commCenter.get(url, event, pushId);
	}
	
	public void getWaypoints(long tripId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/", tripId);
		commCenter.get(url, event, pushId);
	}
	
	public void requestComments(long tripId, long waypointId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/waypoints/%s/replies/", tripId, waypointId);
		// Short.MAX_VALUE, 32767, is the count, so one request asks for up to that many replies
		// instead of paging.
		url = url + "?count=" + Short.MAX_VALUE;
		commCenter.get(url, event, pushId);
	}
	
	/**
	 * start and count go into the query as plain decimals; getUserRecommendations and
	 * getTripComments page the same way.
	 */
	public void getUserTrips(long userId, int start, int count, int pushId, HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/users/%s/trips/?start=%s&count=%s", userId, start, count);
		commCenter.get(url, event, pushId);
	}
	
	public void getUserRecommendations(long userId, int start, int count, int pushId, HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/users/%s/recommendations/?start=%s&count=%s", userId, start, count);
		commCenter.get(url, event, pushId);
	}
	
	public void getTripComments(long tripId, int start, int count, int pushId, HttpTask.EventListener eventListener) {
		String url = String.format("http://api.travelapp.example/trips/%s/comments/?start=%s&count=%s", tripId, start, count);
		commCenter.get(url, eventListener, pushId);
	}
	
	/**
	 * Posts to the same comments add path as addComment in the track manager, but takes the type
	 * from the caller and adds a time field.
	 */
	public void addTimedComment(int type, long id, String comment, long replyId, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("type", type + ""));
		nvps.add(new BasicNameValuePair("id", id + ""));
		// time is the current clock in milliseconds, not divided by 1000 like date_added in
		// tripParams.
		nvps.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
		// A replyId of -1 leaves the to field out; any other value is sent.
		if (replyId != -1) {
			nvps.add(new BasicNameValuePair("to", replyId + ""));
		}
		nvps.add(new BasicNameValuePair("comment", comment));

		commCenter.postWithOption("http://api.travelapp.example/comments/add/", nvps, null, event, pushId, true);
	}
	
	public void deleteComment(long id, int pushId, final HttpTask.EventListener event) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("id", id + ""));
		commCenter.post("http://api.travelapp.example/comments/delete/", nvps, null, event, pushId);
	}
	
	public void getTripSchedule(long tripId, boolean offline, int pushId,  final HttpTask.EventListener event) {
		// %s formats the boolean as true or false in the query.
		String url = String.format("http://api.travelapp.example/trips/%s/schedule/?offline=%s", tripId, offline);
		commCenter.get(url, event, pushId);
	}
	
	public void getLastModified(long tripId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/last_modified/", tripId);
		commCenter.get(url, event, pushId);
	}
	
	public void getTripInfo(String tripId, int pushId, HttpTask.EventListener eventListener) {
		String url = String.format("http://api.travelapp.example/v2/new_trip/?trip_id=%s", tripId);
		commCenter.get(url, eventListener, pushId);
	}
	
	/**
	 * Deletes through the v2 path with postWithOption false and no fields; the long overload
	 * further down uses the older trips path and plain post.
	 */
	public void deleteTrip(String tripId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/v2/new_trip/%s/delete/", tripId);
		commCenter.postWithOption(url, null, null, event, pushId, false);
	}
	
	/**
	 * returnTrip goes out as the text true or false.
	 */
	public void deleteSpot(String spotId, int pushId, final HttpTask.EventListener event, boolean returnTrip) {
		String url = String.format("http://api.travelapp.example/v2/new_trip/spot/%s/delete/", spotId);
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("return_trip", String.valueOf(returnTrip)));
		commCenter.postWithOption(url, nvps, null, event, pushId, false);
	}

	/**
	 * A non-null locations string takes precedence, and latitude and longitude are then not sent;
	 * an empty string still counts as given, since only null is checked.
	 */
	public void getNearbyPois(double latitude, double longitude, String locations, int pushId, HttpTask.EventListener eventListener) {
		List<NameValuePair> nvps = new ArrayList<>();
		if (locations != null) {
			nvps.add(new BasicNameValuePair("locations", locations));
		} else {
			nvps.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			nvps.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
		}
		commCenter.getWithParams("http://api.travelapp.example/v2/new_trip/spot/pois/nearby/", nvps, eventListener, pushId);
	}

	/**
	 * The recorded trip's fields as the old trip API takes them: times in seconds, its start
	 * point, and the place names the sync found for it.
	 */
	private List<NameValuePair> tripParams(Trip trip) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("name", trip.name));
		nvps.add(new BasicNameValuePair("privacy", String.valueOf(trip.privacy)));
		// Unlike createTrip and saveTrip, wifi_sync here is "1" when syncOnlyWifi is true.
		nvps.add(new BasicNameValuePair("wifi_sync", trip.syncOnlyWifi ? "1" : "0"));
		// Dividing by 1000 truncates to whole seconds, so 5999 becomes 5.
		nvps.add(new BasicNameValuePair("date_added", String.valueOf(trip.startTime / 1000)));
		// As for way points, both start coordinates must differ from 2000; if either one equals
		// it, neither is sent.
		if (trip.startLatitude != 2000 && trip.startLongitude != 2000) {
			nvps.add(new BasicNameValuePair("latitude", String.valueOf(trip.startLatitude)));
			nvps.add(new BasicNameValuePair("longitude", String.valueOf(trip.startLongitude)));
		}
		nvps.add(new BasicNameValuePair("country", trip.country));
		nvps.add(new BasicNameValuePair("province", trip.province));
		nvps.add(new BasicNameValuePair("city", trip.city));
		return nvps;
	}

	/**
	 * Posts the fields with no file and no tag; updateTrip sends the same list to a path that
	 * carries trip.netId.
	 */
	public void addTrip(Trip trip, int pushId, final HttpTask.EventListener event) {
		commCenter.post("http://api.travelapp.example/trips/add/", tripParams(trip), null, event, pushId);
	}

	public void updateTrip(Trip trip, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/update/", trip.netId);
		commCenter.post(url, tripParams(trip), null, event, pushId);
	}

	/**
	 * Ends the trip on the server with its last fields; the answer is the ended trip.
	 */
	public void endTrip(Trip trip, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/end/", trip.netId);
		// tripParams returns a new ArrayList, so date_complete can be appended here without
		// touching other callers' lists; like date_added, it is the time divided by 1000.
		List<NameValuePair> nvps = tripParams(trip);
		nvps.add(new BasicNameValuePair("date_complete", String.valueOf(trip.endTime / 1000)));
		commCenter.post(url, nvps, null, event, pushId);
	}

	/**
	 * The trip with its days and way points (NetWayPoints).
	 */
	public void requestTrip(long tripId, int pushId, final HttpTask.EventListener event) {
		// Only forwards to getWaypoints, so both methods send the same request.
		getWaypoints(tripId, pushId, event);
	}

	/**
	 * Uses the older trips path with plain post and no fields.
	 */
	public void deleteTrip(long tripId, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/delete/", tripId);
		commCenter.post(url, null, null, event, pushId);
	}

	/**
	 * tripId and privacy are sent as the given strings: the id in the path, privacy in the body.
	 */
	public void updateTripPrivacy(String tripId, String privacy, int pushId, final HttpTask.EventListener event) {
		String url = String.format("http://api.travelapp.example/trips/%s/privacy/", tripId);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("privacy", privacy));
		commCenter.post(url, nvps, null, event, pushId);
	}
}
