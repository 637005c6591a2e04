/*
 * Searches and edits POIs through a private HttpCommCenter made from the Context. The searches are
 * GETs with a percent-encoded keyword and numbers printed in their string form. createPoi posts
 * the new POI's fields with postWithOption and the flag true. updatePoi sends the edited fields by
 * PUT to the POI's own address under its netId.
 */
package com.oblarel.net;

import android.content.Context;
import android.net.Uri;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.bean.NetPoi;

import java.util.ArrayList;
import java.util.List;

public class NetPoiManager {
    private HttpCommCenter commCenter;

    public NetPoiManager(Context context) {
        commCenter = new HttpCommCenter(context);
    }

    public void searchPois(String keyword, int category, double latitude, double longitude, int start, int count, int requestId, HttpTask.EventListener listener) {
        // keyword is percent-encoded, so "coffee shop" becomes coffee%20shop. latitude and
        // longitude are always included.
        String url = String.format("http://api.journeys.example/place/pois/?keyword=%s&category=%s&start=%s&count=%s&latitude=%s&longitude=%s", Uri.encode(keyword), category, start, count, latitude, longitude);
        commCenter.get(url, listener, requestId);
    }

    public void searchNearbyPois(String keyword, int category, double latitude, double longitude, int radius, int start, int count, boolean from_pois_module, int requestId, HttpTask.EventListener listener) {
        // radius and from_pois_module, printed as true or false in shift, join the query alongside
        // the encoded keyword and the paging values.
        String url = String.format("http://api.journeys.example/place/pois/nearby/?keyword=%s&category=%s&latitude=%s&longitude=%s&radius=%s&start=%s&count=%s&shift=%s", Uri.encode(keyword), category, latitude, longitude, radius, start, count, from_pois_module);
        commCenter.get(url, listener, requestId);
    }

    public void createPoi(NetPoi poi, int requestId, HttpTask.EventListener listener) {
        String url = "http://api.journeys.example/place/pois/";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", poi.name));
        params.add(new BasicNameValuePair("category", poi.category + ""));
        // lat and lng become strings by concatenation, so 31.2 is sent as "31.2".
        params.add(new BasicNameValuePair("latitude", poi.lat + ""));
        params.add(new BasicNameValuePair("longitude", poi.lng + ""));
        params.add(new BasicNameValuePair("address", poi.address));
        params.add(new BasicNameValuePair("tel", poi.tel));
        commCenter.postWithOption(url, params, null, listener, requestId, true);
    }

    public void updatePoi(NetPoi poi, int requestId, HttpTask.EventListener listener) {
        // poi.netId names the POI in the path. category is not among the fields sent here, unlike
        // in createPoi.
        String url = String.format("http://api.journeys.example/place/pois/%s/", poi.netId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", poi.name));
        params.add(new BasicNameValuePair("latitude", poi.lat + ""));
        params.add(new BasicNameValuePair("longitude", poi.lng + ""));
        params.add(new BasicNameValuePair("address", poi.address));
        params.add(new BasicNameValuePair("tel", poi.tel));
        commCenter.put(url, params, null, listener, requestId);
    }

    public void getNearbyPoisByCategory(int category, double latitude, double longitude, int start, int count, int requestId, HttpTask.EventListener listener) {
        // Same nearby address as searchNearbyPois, but with only category, paging and location in
        // the query, and no keyword or radius.
        String url = String.format("http://api.journeys.example/place/pois/nearby/?category=%s&start=%s&count=%s&latitude=%s&longitude=%s", category, start, count, latitude, longitude);
        commCenter.get(url, listener, requestId);
    }
}
