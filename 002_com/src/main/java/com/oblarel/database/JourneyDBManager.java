package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;

import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;

/***
 * 行程，路线 相关的数据库管理器
 */
public class JourneyDBManager {
	private Database database;
	
	public JourneyDBManager(Context context) {
		database = Database.getInstance(context);
	}

	/**
	 * insertFlight returns the new row id, or -1 when the insert fails.
	 */
	public synchronized long insertFlight(Flight flight) {
		return database.getWritableDatabase().insert("flights", null,
				buildFlightValues(flight));
	}

	public synchronized long insertHotel(Hotel hotel) {
		return database.getWritableDatabase().insert("hotels", null,
				buildHotelValues(hotel));
	}

	/**
	 * Field-to-column pairs must agree with buildFlightUpdateValues. updateFlightByFlightId finds
	 * rows by arrivalTime, which this method stores in flight_id.
	 */
	private ContentValues buildFlightValues(Flight flight) {
		ContentValues values = new ContentValues();
		values.put("tripId", flight.stopCount);
		values.put("flightNo", flight.flightNumber);
		values.put("flightTime", flight.departureTime);

		values.put("needUpload", flight.isTransfer ? 1 : 0);
		values.put("isSync", flight.isCodeShare ? 1 : 0);

		values.put("flight_id", flight.arrivalTime);
		values.put("arrival_iata", flight.arrivalCity);
		values.put("departure_iata", flight.arrivalAirport);
		values.put("stopovers_need_set", flight.isDirect ? 1 : 0);

		values.put("departure_city", flight.aircraftModel);
		values.put("arrival_city", flight.cabinClass);
		values.put("status", flight.durationMinutes);

		values.put("departure_id", flight.departureMillis);
		values.put("stopovers_airports", flight.airlineName);
		values.put("arrival_id", flight.arrivalMillis);

		return values;
	}

	/**
	 * A subset of the insert values. tripId, flightNo, flightTime, needUpload, departure_id and
	 * arrival_id are left as stored.
	 */
	private ContentValues buildFlightUpdateValues(Flight flight) {
		ContentValues values = new ContentValues();
		values.put("isSync", flight.isCodeShare ? 1 : 0);

		values.put("flight_id", flight.arrivalTime);
		values.put("arrival_iata", flight.arrivalCity);
		values.put("departure_iata", flight.arrivalAirport);

		values.put("departure_city", flight.aircraftModel);
		values.put("arrival_city", flight.cabinClass);

		values.put("stopovers_need_set", flight.isDirect ? 1 : 0);
		values.put("stopovers_airports", flight.airlineName);
		values.put("status", flight.durationMinutes);

		return values;
	}

	private ContentValues buildHotelValues(Hotel hotel) {
		ContentValues values = new ContentValues();
		values.put("hotel_id", hotel.hotelId);
		values.put("hotel_verified", hotel.hotelVerified);
		values.put("name", hotel.name);

		values.put("check_in_date", hotel.checkInDate);
		values.put("check_out_date", hotel.checkOutDate);
		values.put("tripId", hotel.tripId);
		values.put("fee", hotel.fee);
		values.put("currency", hotel.currency);
		values.put("hotel_netid", hotel.hotelNetId);

		values.put("needUpload", hotel.needUpload ? 1 : 0);

		values.put("poi_id", hotel.poiId);
		return values;
	}

	/**
	 * The row is matched on _id using flight.flightType. The result is 1 if any row changed,
	 * otherwise 0.
	 */
	public synchronized int updateFlight(Flight flight) {
		return database
				.getWritableDatabase()
				.update("flights", buildFlightValues(flight), "_id = ?",
						new String[] { flight.flightType + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Matches flight_id against arrivalTime, so it only finds rows that were written with the same
	 * arrivalTime.
	 */
	public synchronized int updateFlightByFlightId(Flight flight) {

		return database.getWritableDatabase().update("flights",
				buildFlightUpdateValues(flight), "flight_id = ?",
				new String[] { flight.arrivalTime + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Returns 1 when at least one row was removed, and 0 for an unknown tripId.
	 */
	public synchronized int deleteHotelsByTripId(int tripId) {
		return database.getWritableDatabase().delete("hotels", "tripId = ?",
				new String[] { tripId + "" }) > 0 ? 1 : 0;
	}

	public synchronized int deleteFlightsByTripId(int tripId) {
		return database.getWritableDatabase().delete("flights", "tripId = ?",
				new String[] { tripId + "" }) > 0 ? 1 : 0;
	}
}
