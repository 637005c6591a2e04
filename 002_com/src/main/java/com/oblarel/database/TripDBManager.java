/*
 * Stores Trip objects in the "trips" SQLite table through the shared Database instance, with
 * buildTripValues mapping Trip fields to columns for insert and update and getTripByUserAndType
 * mapping one row back. Each data method locks on this manager instance. A successful insert also
 * saves the new row id as "trip_id" in the private "application" SharedPreferences, the only use
 * of the stored Context.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.bean.Trip;

public class TripDBManager {

	/**
	 * Shared database helper from Database.getInstance; a readable or writable handle is fetched
	 * per call.
	 */
	private Database database;
    /**
     * Used only by insertTrip to reach SharedPreferences.
     */
    private Context context;

    /**
	 * Constructor
	 * 
	 * @param pContext
	 *            The calling context to use for creating TripDBManager
	 */
	public TripDBManager(Context pContext) {
        this.database = Database.getInstance(pContext);
        this.context = pContext;
	}

	/**
	 * insert a trip into database
	 * 
	 * @param pTrip
	 * @return the row id of the inserted trip, -1 if fail to insert
	 */
	public synchronized long insertTrip(Trip pTrip) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues v = buildTripValues(pTrip);
		long tripId = db.insert("trips", null, v);
		// Only a positive row id is saved; a failed insert returns -1 and leaves the stored
		// "trip_id" unchanged.
		if(tripId > 0){
			// 记录最新的trip_id到sharepreference中
			SharedPreferences preferences = context.getSharedPreferences("application", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The long row id is cast to int for storage; commit writes synchronously before
			// insertTrip returns.
			editor.putInt("trip_id", (int)tripId);
			editor.commit();
		}
		return tripId;

	}	

	/**
	 * get the first Trip by userId and trip_type
	 * 
	 * @param pUserId
	 * @param pType
	 * @return the trip, null if none is found or reading fails
	 */
	public Trip getTripByUserAndType(int pUserId, int pType) {
		Trip trip = null;
		synchronized (this) {
			SQLiteDatabase db = database.getReadableDatabase();
			// Only the first matching row is read; with no ORDER BY, SQLite decides which row
			// comes first when several match.
			Cursor cursor = db.query("trips", null, "userId = ? and type = ? ",
					new String[] { pUserId + "", pType + "" }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						int tripIdColumnIndex = cursor.getColumnIndex("_id");
						int tripNameColumnIndex = cursor.getColumnIndex("name");
						int coverColumnIndex = cursor.getColumnIndex("cover");
						int earthLongitudeColumnIndex = cursor
								.getColumnIndex("earthLongitude");
						int earthLatitudeColumnIndex = cursor
								.getColumnIndex("earthLatitude");
						int marsLongitudeColumnIndex = cursor
								.getColumnIndex("marsLongitude");
						int marsLatitudeColumnIndex = cursor
								.getColumnIndex("marsLatitude");
						int startTimeColumnIndex = cursor
								.getColumnIndex("startTime");
						int endTimeColumnIndex = cursor.getColumnIndex("endTime");
						int needUploadColumnIndex = cursor
								.getColumnIndex("needUpload");
						int pendingColumnIndex = cursor.getColumnIndex("pending");
						int privacyColumnIndex = cursor
								.getColumnIndex("privacySettings");
						int wifiSyncColumnIndex = cursor
								.getColumnIndex("wifiSync");
						int shownColumnIndex = cursor.getColumnIndex("shown");
						int isSinaShareColumnIndex = cursor
								.getColumnIndex("isSinaShare");
						int isTencentShareColumnIndex = cursor
								.getColumnIndex("isTencentShare");
						int isEndColumnIndex = cursor.getColumnIndex("isEnd");
						int typeColumnIndex = cursor.getColumnIndex("type");
						int netIdColumnIndex = cursor.getColumnIndex("netId");
						int tripId = cursor.getInt(tripIdColumnIndex);
						String tripName = cursor.getString(tripNameColumnIndex);
						String cover = cursor.getString(coverColumnIndex);
						double earthLatitude = cursor.getDouble(earthLatitudeColumnIndex);
						double earthLongitude = cursor.getDouble(earthLongitudeColumnIndex);
						double marsLatitude = cursor.getDouble(marsLatitudeColumnIndex);
						double marsLongitude = cursor.getDouble(marsLongitudeColumnIndex);
						long startTime = cursor.getLong(startTimeColumnIndex);
						long endTime = cursor.getLong(endTimeColumnIndex);
						int needUpload = cursor.getInt(needUploadColumnIndex);
						int pending = cursor.getInt(pendingColumnIndex);
						int privacy = cursor.getInt(privacyColumnIndex);
						int wifiSync = cursor.getInt(wifiSyncColumnIndex);
						int shown = cursor.getInt(shownColumnIndex);
						int isSinaShare = cursor.getInt(isSinaShareColumnIndex);
						int isTencentShare = cursor.getInt(isTencentShareColumnIndex);
						int isEnd = cursor.getInt(isEndColumnIndex);
						int type = cursor.getInt(typeColumnIndex);
						long netId = cursor.getLong(netIdColumnIndex);
						trip = new Trip();
						trip.id = tripId;
						trip.name = tripName;
						trip.cover = cover;
						// Taken from the argument rather than the column; the query already
						// filtered on userId, so both agree.
						trip.userId = pUserId;
						trip.startTime = startTime;
						trip.endTime = endTime;
						// The trips table's earth and mars coordinate columns hold the trip's
						// starting position.
						trip.startLatitude = earthLatitude;
						trip.startLongitude = earthLongitude;
						trip.startMarsLatitude = marsLatitude;
						trip.startMarsLongitude = marsLongitude;
						trip.privacy = privacy;
						trip.syncOnlyWifi = wifiSync != 0;
						trip.pendingEnd = pending != 0;
						// The "shown" column holds the trip's status value.
						trip.status = shown;
						trip.needUpload = needUpload != 0;
						trip.sinaBind = isSinaShare != 0;
						trip.tencentBind = isTencentShare != 0;
						trip.ended = isEnd != 0;
						trip.tripType = type;
						trip.netId = netId;
					}
				} catch (Exception e) {
					// Any exception while reading the row makes the method return null; the
					// finally block still closes the cursor.
					trip = null;
				} finally {
                    cursor.close();
                }
			}
		}
		return trip;
	}

    /**
     * @param pTrip
     * @return whether update success
     */
	public synchronized int updateTrip(Trip pTrip) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues v = buildTripValues(pTrip);
		// Matches by the trip's local _id; the row count becomes a 1 or 0 success flag.
		int rowsAffected = db.update("trips", v, "_id = ?",
                new String[] { pTrip.id + "" });
		if (rowsAffected <= 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * delete a trip from database
	 * 
	 * @param pTripId
	 */
	public synchronized int deleteTrip(int pTripId) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Deletes only the trips row; no tracks are touched here.
		int rowsAffected = db.delete("trips", "_id=?", new String[] { pTripId + "" });
		if (rowsAffected <= 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Helper method that builds a contentvalues map from the specified Trip.
	 * 
	 * @param pTrip
	 * @return ContentValues
	 */
	private ContentValues buildTripValues(Trip pTrip) {
		// No _id is put, so insert lets SQLite assign a new id and update keeps the row's existing
		// id. Booleans become 1 or 0, and getTripByUserAndType reads them back as "!= 0".
		ContentValues v = new ContentValues();
		v.put("name", pTrip.name);
		v.put("cover", pTrip.cover);
		v.put("userId", pTrip.userId);
		v.put("earthLatitude", pTrip.startLatitude);
		v.put("earthLongitude", pTrip.startLongitude);
		v.put("marsLatitude", pTrip.startMarsLatitude);
		v.put("marsLongitude", pTrip.startMarsLongitude);
		v.put("startTime", pTrip.startTime);
		v.put("endTime", pTrip.endTime);
		v.put("needUpload", pTrip.needUpload ? 1 : 0);
		v.put("pending", pTrip.pendingEnd ? 1 : 0);
		v.put("wifiSync", pTrip.syncOnlyWifi ? 1 : 0);
		v.put("shown", pTrip.status);
		v.put("privacySettings", pTrip.privacy);
		v.put("type", pTrip.tripType);
		v.put("isSinaShare", pTrip.sinaBind ? 1 : 0);
		v.put("isTencentShare", pTrip.tencentBind ? 1 : 0);
		v.put("isEnd", pTrip.ended ? 1 : 0);
		v.put("netId", pTrip.netId);
		return v;
	}

}
