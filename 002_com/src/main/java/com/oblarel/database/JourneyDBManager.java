/*
 * Reads and writes a trip's flights and hotels in the shared database, converting between Flight
 * and Hotel objects and rows. Inserts and updates turn an object into ContentValues through the
 * build methods, and queries turn each cursor row back through the read methods. The column names
 * in those places must therefore match. Every public method is synchronized on this manager. Each
 * update and delete method reports 1 when at least one row changed and 0 otherwise.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;

import java.util.ArrayList;
import java.util.List;

/***
 * 行程，路线 相关的数据库管理器
 */
public class JourneyDBManager {
	/**
	 * The process-wide Database singleton; the file is opened on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	private Database database;
	
	public JourneyDBManager(Context context) {
		database = Database.getInstance(context);
	}

	/**
	 * Returns the new row's _id, or -1 if the insert fails; flight.id is not set here.
	 */
	public synchronized long insertFlight(Flight flight) {
		return database.getWritableDatabase().insert("flights", null,
				buildFlightValues(flight));
	}

	/**
	 * Returns the new _id or -1, like insertFlight.
	 */
	public synchronized long insertHotel(Hotel hotel) {
		return database.getWritableDatabase().insert("hotels", null,
				buildHotelValues(hotel));
	}

	/**
	 * Field-to-column pairs must agree with buildFlightUpdateValues and readFlight.
	 * updateFlightByFlightId finds rows by the server id, which this method stores in flight_id.
	 */
	private ContentValues buildFlightValues(Flight flight) {
		// The six columns put below are the ones updateFlightByFlightId leaves untouched: trip,
		// flight number, departure time, upload flag and both airport ids.
		ContentValues values = buildFlightUpdateValues(flight);
		values.put("tripId", flight.tripId);
		values.put("flightNo", flight.flightNumber);
		values.put("flightTime", flight.departureTime);
		// Booleans are stored as 1 or 0, and readFlight compares with 1, so any other stored
		// number reads back as false.
		values.put("needUpload", flight.needUpload ? 1 : 0);
		values.put("departure_id", flight.departureCode);
		values.put("arrival_id", flight.arrivalCode);
		return values;
	}

	/**
	 * Holds the nine columns taken from the server copy of a flight, so both insert and the update
	 * by flight_id use them.
	 */
	private ContentValues buildFlightUpdateValues(Flight flight) {
		ContentValues values = new ContentValues();
		values.put("isSync", flight.fromNet ? 1 : 0);
		values.put("flight_id", flight.netId);
		values.put("arrival_iata", flight.arrivalIata);
		values.put("departure_iata", flight.departureIata);
		values.put("departure_city", flight.userDepartureCity);
		values.put("arrival_city", flight.userArrivalCity);
		values.put("stopovers_need_set", flight.needSetStopovers ? 1 : 0);
		values.put("stopovers_airports", flight.stopoverAirports);
		values.put("status", flight.statusType);
		return values;
	}

	/**
	 * Expects the cursor to carry every flights column; both callers query with a null projection,
	 * so all columns are present.
	 */
	private Flight readFlight(Cursor c) {
		Flight flight = new Flight();
		flight.id = c.getInt(c.getColumnIndex("_id"));
		flight.tripId = c.getInt(c.getColumnIndex("tripId"));
		flight.flightNumber = c.getString(c.getColumnIndex("flightNo"));
		flight.departureTime = c.getLong(c.getColumnIndex("flightTime"));
		flight.needUpload = c.getInt(c.getColumnIndex("needUpload")) == 1;
		flight.fromNet = c.getInt(c.getColumnIndex("isSync")) == 1;
		flight.netId = c.getLong(c.getColumnIndex("flight_id"));
		flight.arrivalIata = c.getString(c.getColumnIndex("arrival_iata"));
		flight.departureIata = c.getString(c.getColumnIndex("departure_iata"));
		flight.userDepartureCity = c.getString(c.getColumnIndex("departure_city"));
		flight.userArrivalCity = c.getString(c.getColumnIndex("arrival_city"));
		flight.needSetStopovers = c.getInt(c.getColumnIndex("stopovers_need_set")) == 1;
		flight.stopoverAirports = c.getString(c.getColumnIndex("stopovers_airports"));
		flight.statusType = c.getInt(c.getColumnIndex("status"));
		flight.departureCode = c.getLong(c.getColumnIndex("departure_id"));
		flight.arrivalCode = c.getLong(c.getColumnIndex("arrival_id"));
		return flight;
	}

	private Hotel readHotel(Cursor c) {
		Hotel hotel = new Hotel();
		hotel.id = c.getInt(c.getColumnIndex("_id"));
		hotel.hotelId = c.getLong(c.getColumnIndex("hotel_id"));
		hotel.hotelVerified = c.getInt(c.getColumnIndex("hotel_verified")) == 1;
		hotel.name = c.getString(c.getColumnIndex("name"));
		hotel.checkInDate = c.getLong(c.getColumnIndex("check_in_date"));
		hotel.checkOutDate = c.getLong(c.getColumnIndex("check_out_date"));
		hotel.tripId = c.getInt(c.getColumnIndex("tripId"));
		hotel.fee = c.getDouble(c.getColumnIndex("fee"));
		hotel.currency = c.getString(c.getColumnIndex("currency"));
		hotel.netId = c.getLong(c.getColumnIndex("hotel_netid"));
		hotel.needUpload = c.getInt(c.getColumnIndex("needUpload")) == 1;
		hotel.poiId = c.getLong(c.getColumnIndex("poi_id"));
		return hotel;
	}

	/**
	 * The trip's flights by departure, or its hotels by check-in, that still have to be uploaded
	 * (needUpload) or all of them.
	 */
	public synchronized List<Flight> getFlights(int tripId, boolean onlyNeedUpload) {
		List<Flight> flights = new ArrayList<Flight>();
		// tripId is bound as text, for example 7 becomes "7", and SQLite converts it to match the
		// INTEGER tripId column.
		Cursor c = database.getReadableDatabase().query("flights", null,
				onlyNeedUpload ? "tripId = ? and needUpload = 1" : "tripId = ?",
				new String[] { tripId + "" }, null, null, "flightTime");
		// The finally block closes the cursor even if reading a row throws.
		try {
			while (c.moveToNext()) {
				flights.add(readFlight(c));
			}
		} finally {
			c.close();
		}
		// Empty when nothing matches, never null.
		return flights;
	}

	public synchronized List<Hotel> getHotels(int tripId, boolean onlyNeedUpload) {
		List<Hotel> hotels = new ArrayList<Hotel>();
		Cursor c = database.getReadableDatabase().query("hotels", null,
				onlyNeedUpload ? "tripId = ? and needUpload = 1" : "tripId = ?",
				new String[] { tripId + "" }, null, null, "check_in_date");
		try {
			while (c.moveToNext()) {
				hotels.add(readHotel(c));
			}
		} finally {
			c.close();
		}
		return hotels;
	}

	/**
	 * Matched by _id. buildHotelValues supplies every other column, so all stored hotel fields are
	 * overwritten.
	 */
	public synchronized int updateHotel(Hotel hotel) {
		return database.getWritableDatabase().update("hotels", buildHotelValues(hotel), "_id = ?",
				new String[] { hotel.id + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Only hotel.id is used to find the row.
	 */
	public synchronized int deleteHotel(Hotel hotel) {
		return database.getWritableDatabase().delete("hotels", "_id = ?",
				new String[] { hotel.id + "" }) > 0 ? 1 : 0;
	}

	public synchronized int deleteFlight(Flight flight) {
		return database.getWritableDatabase().delete("flights", "_id = ?",
				new String[] { flight.id + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Used by both insertHotel and updateHotel, so the eleven columns it fills must cover every
	 * hotels column except _id.
	 */
	private ContentValues buildHotelValues(Hotel hotel) {
		ContentValues values = new ContentValues();
		values.put("hotel_id", hotel.hotelId);
		values.put("hotel_verified", hotel.hotelVerified ? 1 : 0);
		// name is NOT NULL in the table, so a null name makes the insert return -1.
		values.put("name", hotel.name);

		values.put("check_in_date", hotel.checkInDate);
		values.put("check_out_date", hotel.checkOutDate);
		values.put("tripId", hotel.tripId);
		values.put("fee", hotel.fee);
		values.put("currency", hotel.currency);
		values.put("hotel_netid", hotel.netId);

		values.put("needUpload", hotel.needUpload ? 1 : 0);

		values.put("poi_id", hotel.poiId);
		return values;
	}

	/**
	 * The row is matched on _id. The result is 1 if any row changed,
	 * otherwise 0.
	 */
	public synchronized int updateFlight(Flight flight) {
		// Writes all fifteen columns from buildFlightValues.
		return database
				.getWritableDatabase()
				.update("flights", buildFlightValues(flight), "_id = ?",
						new String[] { flight.id + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Matches flight_id against the flight's server id.
	 */
	public synchronized int updateFlightByFlightId(Flight flight) {

		// Every row whose flight_id equals netId is changed, and the result is still 1; a netId of
		// 0 matches all rows stored with 0.
		return database.getWritableDatabase().update("flights",
				buildFlightUpdateValues(flight), "flight_id = ?",
				new String[] { flight.netId + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Removes all hotels of the trip; returns 0 when the trip had none.
	 */
	public synchronized int deleteHotelsByTripId(int tripId) {
		return database.getWritableDatabase().delete("hotels", "tripId = ?",
				new String[] { tripId + "" }) > 0 ? 1 : 0;
	}

	/**
	 * Removes all flights of the trip; returns 0 when the trip had none.
	 */
	public synchronized int deleteFlightsByTripId(int tripId) {
		return database.getWritableDatabase().delete("flights", "tripId = ?",
				new String[] { tripId + "" }) > 0 ? 1 : 0;
	}
}
