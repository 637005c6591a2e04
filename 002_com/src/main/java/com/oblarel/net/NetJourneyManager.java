package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NetJourneyManager {

    private HttpCommCenter commCenter;

    public NetJourneyManager(Context context) {
        commCenter = new HttpCommCenter(context);
    }

    public void getFlightInfo(long identifier, String departureCity, String arrivalCity, int requestId, HttpTask.EventListener listener) {
        // Sent as PUT with form fields, not as a GET query, despite the get prefix.
        String url = String.format("http://api.journeys.example/flights/%s/info/", identifier);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("arrival_city", arrivalCity));
        params.add(new BasicNameValuePair("departure_city", departureCity));
        commCenter.put(url, params, null, listener, requestId);
    }

    public void getFlightAirports(long identifier, long departureId, long arrivalId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/flights/%s/airports/", identifier);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Airport ids are sent as decimal strings. This method also uses PUT, on the airports
        // path.
        params.add(new BasicNameValuePair("arrival_airport", arrivalId+""));
        params.add(new BasicNameValuePair("departure_airport", departureId+""));
        commCenter.put(url, params, null, listener, requestId);
    }
}
