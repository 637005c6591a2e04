/*
 * Builds destination, place, POI, route map and trip requests and hands them to a private
 * HttpCommCenter made from the Context. Each method formats a URL with String.format, where %s
 * prints ints, longs, doubles and booleans in their string form. It then calls commCenter.get,
 * post, postWithOption or delete, passing the listener and requestId. In every signature here
 * requestId comes before listener, which is the reverse of NetCityHunterManager. Free-text values
 * such as search keys and id lists go through Uri.encode, while path values such as placeType and
 * placeId are inserted as given.
 */
package com.oblarel.net;

import android.content.Context;
import android.net.Uri;

public class NetDestinationManager {
    /**
     * Created in the constructor; it is the only state this manager keeps.
     */
    private HttpCommCenter commCenter;

    public NetDestinationManager(Context context) {
        commCenter = new HttpCommCenter(context);
    }

    public void addWishToGo(String kind, String id, int requestId, HttpTask.EventListener listener) {
        // kind and id fill the path as given; addWishToGo and removeWishToGo differ only in the
        // last path segment.
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/wish_to_go/add/", kind, id);
        // A POST with null params sends no form pairs, so the URL alone carries the action.
        commCenter.post(url, null, null, listener, requestId);
    }

    public void removeWishToGo(String kind, String id, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/wish_to_go/remove/", kind, id);
        commCenter.post(url, null, null, listener, requestId);
    }

    public void search(String key, int start, int count, String dataType, int requestId, HttpTask.EventListener listener) {
        // key and dataType are percent-encoded, so the key "old town" becomes old%20town. start
        // and count print as decimals.
        String url = String.format("http://api.journeys.example/v2/search/?key=%s&start=%s&count=%s&data_type=%s", Uri.encode(key), start, count, Uri.encode(dataType));
        commCenter.get(url, listener, requestId);
    }

    public void getPlace(String placeType, String placeId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/", placeType, placeId);
        commCenter.get(url, listener, requestId);
    }

    public void getPlaceTrips(String placeType, String placeId, int start, int count, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/v2/destination/place/%s/%s/trips/?start=%s&count=%s", placeType, placeId, start, count);
        commCenter.get(url, listener, requestId);
    }

    public void getPlacePhotos(String placeType, String placeId, int start, int count, boolean galleryMode, int requestId, HttpTask.EventListener listener) {
        // galleryMode prints as true or false in the gallery_mode field.
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/photos/?start=%s&count=%s&gallery_mode=%s", placeType, placeId, start, count, galleryMode);
        commCenter.get(url, listener, requestId);
    }

    public void getPlaceCities(String placeType, String placeId, long start, String sort, double latitude, double longitude, int count, int requestId, HttpTask.EventListener listener) {
        // latitude and longitude print in Double's string form: 31.23 stays 31.23 and 120.0 keeps
        // its .0. start is a long offset.
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/cities/?start=%s&count=%s&sort=%s&latitude=%s&longitude=%s", placeType, placeId, start, count, sort, latitude, longitude);
        commCenter.get(url, listener, requestId);
    }

    public void getPlacePois(String placeType, String placeId, String categroyId, String keywords, double latitude, double longitude, long start, int count, boolean from_pois_module, int requestId, HttpTask.EventListener listener) {
        // categroyId becomes a third path segment, and from_pois_module prints as true or false in
        // the shift field.
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/pois/%s/?start=%s&count=%s&sort=%s&shift=%s", placeType, placeId, categroyId, start, count, Uri.encode(keywords), from_pois_module);
        // 2000.0 means no location is given
        if (latitude != 2000.0 && longitude != 2000.0) {
            url += "&latitude=" + latitude + "&longitude=" + longitude;
        }
        commCenter.get(url, listener, requestId);
    }

    public void getNearbyPois(String placeType, String placeId, String categroyId, String keywords, double latitude, double longitude, long start, int count, boolean offset, int requestId, HttpTask.EventListener listener) {
        // Same query layout as getPlacePois but under the nearbypoi path, with offset printed as
        // true or false in shift.
        String url = String.format("http://api.journeys.example/destination/place/nearbypoi/%s/%s/%s/?start=%s&count=%s&sort=%s&shift=%s", placeType, placeId, categroyId, start, count, Uri.encode(keywords), offset);
        // 2000.0 means no location is given
        if (latitude != 2000.0 && longitude != 2000.0) {
            url += "&latitude=" + latitude + "&longitude=" + longitude;
        }
        commCenter.get(url, listener, requestId);
    }

    public void getPlaceLocation(String placeType, String placeId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/location/", placeType, placeId);
        commCenter.get(url, listener, requestId);
    }

    public void markHaveBeenTo(String kind, String id, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/have_been_to/", kind, id);
        // Sends the mark with postWithOption and the flag true, whereas the wish-to-go methods use
        // plain post; no form pairs are sent.
        commCenter.postWithOption(url, null, null, listener, requestId, true);
    }

    public void getHaveBeenTo(String kind, String id, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/have_been_to/", kind, id);
        // Sends a DELETE to the same address that markHaveBeenTo posts to.
        commCenter.delete(url, listener, requestId);
    }

    /** The recommended destinations, each with its pictures. */
    public void requestDestinations(int requestId, HttpTask.EventListener listener) {
        commCenter.get("http://api.journeys.example/destination/recommended/", listener, requestId);
    }

    /**
     * A recommended destination: its title, the place it leads to ("info") and its summary items.
     */
    public void requestRecommendDestination(String placeType, String placeId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/recommendation/", placeType, placeId);
        commCenter.get(url, listener, requestId);
    }

    /** The users who have been to the place, newest first: a page of count from start. */
    public void requestBeenUsers(String kind, String id, int start, int count, int requestId, HttpTask.EventListener listener) {
        // start and count go straight into the query, so start 20 and count 10 give
        // ?start=20&count=10.
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/have_been_to/users/?start=%s&count=%s", kind, id, start, count);
        commCenter.get(url, listener, requestId);
    }

    /** The users who wish to go to the place, newest first: a page of count from start. */
    public void requestWishUsers(String kind, String id, int start, int count, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/tinysites/v2/sites/%s/%s/wish_to_go/users/?start=%s&count=%s", kind, id, start, count);
        commCenter.get(url, listener, requestId);
    }

    /** The route maps of a place: a page of count from start. */
    public void requestRouteMaps(String placeType, String placeId, int start, int count, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/route_maps/?start=%s&count=%s", placeType, placeId, start, count);
        commCenter.get(url, listener, requestId);
    }

    public void getRouteMapSummary(String id, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/route_maps/%s/summary/", id);
        commCenter.get(url, listener, requestId);
    }

    /**
     * The route map's summary or POI JSON (by requestId's kind), to onReturnValues.
     */
    public void downloadRouteMap(String id, int requestId, HttpTask.EventListener listener) {
        // download=1 is the only query parameter, and the id fills the path as given.
        String url = String.format("http://api.journeys.example/route_maps/%s/?download=1", id);
        commCenter.get(url, listener, requestId);
    }

    /** The last-modified times of the route maps whose ids the JSON array names. */
    public void getRouteMapsLastModified(String ids, int requestId, HttpTask.EventListener listener) {
        // The whole ids string is percent-encoded, so [1,2] becomes %5B1%2C2%5D.
        String url = String.format("http://api.journeys.example/route_maps/last_modified/?ids=%s", Uri.encode(ids));
        commCenter.get(url, listener, requestId);
    }

    /** The last-modified times of the trips whose ids the JSON array names. */
    public void getTripsLastModified(String ids, int requestId, HttpTask.EventListener listener) {
        // Uses the same encoding as getRouteMapsLastModified, on the trips path.
        String url = String.format("http://api.journeys.example/trips/last_modified/?ids=%s", Uri.encode(ids));
        commCenter.get(url, listener, requestId);
    }

    public void getRouteMapInfo(String id, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/route_maps/%s/info/", id);
        commCenter.get(url, listener, requestId);
    }

    public void getPlaceDetail(String placeType, String placeId, int requestId, HttpTask.EventListener listener) {
        // A shorter path than getPlace's, ending right after placeId.
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/", placeType, placeId);
        commCenter.get(url, listener, requestId);
    }

    public void getPoiTrips(String poiId, String cookie, int count, int requestId, HttpTask.EventListener listener) {
        // The cookie string fills the start field as given, and count prints as a decimal.
        String url = String.format("http://api.journeys.example/v2/destination/poi/%s/trips/?start=%s&count=%s", poiId, cookie, count);
        commCenter.get(url, listener, requestId);
    }

    public void getPlaceTips(String placeType, String placeId, String cookie, String count, int requestId, HttpTask.EventListener listener) {
        // Here both cookie and count are strings, placed into start and count as given.
        String url = String.format("http://api.journeys.example/destination/place/%s/%s/tips/?start=%s&count=%s", placeType, placeId, cookie, count);
        commCenter.get(url, listener, requestId);
    }

    public void checkHasExperience(double latitude, double longitude, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/hasexperience/?&latitude=%s&longitude=%s", latitude, longitude);
        commCenter.get(url, listener, requestId);
    }
}
