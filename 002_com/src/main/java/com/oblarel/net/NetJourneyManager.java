/*
 * Builds flight and hotel requests for trips and sends them through a private HttpCommCenter made
 * from the Context. flightParams and hotelParams turn a Flight or Hotel into form pairs,
 * converting millisecond times to whole seconds. The add and update methods both reuse these
 * helpers, so both paths send the same fields. Adds post to the trip's address, while updates and
 * deletes go to the flight's or hotel's own address.
 */
package com.oblarel.net;

import android.content.Context;

import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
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
        String url = String.format("http://api.journeys.example/flights/%s/info/", identifier);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The two city names are sent as form pairs of a PUT to the flight's info address.
        params.add(new BasicNameValuePair("arrival_city", arrivalCity));
        params.add(new BasicNameValuePair("departure_city", departureCity));
        commCenter.put(url, params, null, listener, requestId);
    }

    public void getFlightAirports(long identifier, long departureId, long arrivalId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/flights/%s/airports/", identifier);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Airport ids become strings by concatenation, so 15 is sent as "15".
        params.add(new BasicNameValuePair("arrival_airport", arrivalId+""));
        params.add(new BasicNameValuePair("departure_airport", departureId+""));
        commCenter.put(url, params, null, listener, requestId);
    }

    private List<NameValuePair> flightParams(Flight flight) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("flight", flight.flightNumber));
        // Integer division turns milliseconds into whole seconds and drops the remainder, so
        // 1500000000999 gives 1500000000.
        params.add(new BasicNameValuePair("departure_date", String.valueOf(flight.departureTime / 1000)));
        params.add(new BasicNameValuePair("departure_city", flight.userDepartureCity));
        params.add(new BasicNameValuePair("arrival_city", flight.userArrivalCity));
        return params;
    }

    private List<NameValuePair> hotelParams(Hotel hotel) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", hotel.name));
        // A hotelId of 0 or below sends an empty string, so the hotel field is present but blank.
        params.add(new BasicNameValuePair("hotel", hotel.hotelId > 0 ? String.valueOf(hotel.hotelId) : ""));
        // Check-in and check-out times become whole seconds, just like the flight departure date.
        params.add(new BasicNameValuePair("check_in_date", String.valueOf(hotel.checkInDate / 1000)));
        params.add(new BasicNameValuePair("check_out_date", String.valueOf(hotel.checkOutDate / 1000)));
        params.add(new BasicNameValuePair("fee", String.valueOf(hotel.fee)));
        params.add(new BasicNameValuePair("currency", hotel.currency));
        return params;
    }

    /**
     * Adds the flight to the trip tripNetId; the answer holds its id.
     */
    public void addFlight(long tripNetId, Flight flight, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/trips/%s/flights/add/", tripNetId);
        // The trip's server id fills the path, and the flight's fields come from flightParams.
        commCenter.post(url, flightParams(flight), null, listener, requestId);
    }

    public void updateFlight(long flightNetId, Flight flight, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/flights/%s/update/", flightNetId);
        commCenter.post(url, flightParams(flight), null, listener, requestId);
    }

    /**
     * Sends the flight's departure and arrival times (milliseconds) as its status.
     */
    public void updateFlightStatus(long flightNetId, long departureTime, long arrivalTime, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/flights/%s/status/", flightNetId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both times are sent in whole seconds, as in flightParams, so 7200500 ms gives 7200.
        params.add(new BasicNameValuePair("departure_date", String.valueOf(departureTime / 1000)));
        params.add(new BasicNameValuePair("arrival_date", String.valueOf(arrivalTime / 1000)));
        commCenter.post(url, params, null, listener, requestId);
    }

    public void addHotel(long tripNetId, Hotel hotel, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/trips/%s/hotels/add/", tripNetId);
        commCenter.post(url, hotelParams(hotel), null, listener, requestId);
    }

    public void updateHotel(long hotelNetId, Hotel hotel, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/hotels/%s/update/", hotelNetId);
        commCenter.post(url, hotelParams(hotel), null, listener, requestId);
    }

    public void deleteHotel(long hotelNetId, int requestId, HttpTask.EventListener listener) {
        String url = String.format("http://api.journeys.example/hotels/%s/delete/", hotelNetId);
        // Deletion is a POST to the delete address with no form pairs.
        commCenter.post(url, null, null, listener, requestId);
    }
}
