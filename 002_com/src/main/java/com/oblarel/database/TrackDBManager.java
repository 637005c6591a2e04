/*
 * Reads and writes rows of the "tracks" and "pois" SQLite tables through the shared Database
 * instance, converting between Track or NetPoi objects and ContentValues with the private build
 * and read helpers. Every data method locks on this manager instance, so calls through one manager
 * run one at a time; other managers share the database but not this lock. Reading a track also
 * loads its poi row by poi_id, and readTrack writes the track back when that poi row is gone, so
 * read methods can change the tracks table. Batch insert and update each run in one transaction.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.bean.Track;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class TrackDBManager {

	/**
	 * Shared database helper obtained from Database.getInstance; each method asks it for a
	 * readable or writable SQLiteDatabase per call.
	 */
	private Database database;
    /**
     * Kept only for AMapLocationUtility.correctCoordinates in getTracksByTripId.
     */
    private Context context;

	/**
	 * Constructor
	 * 
	 * @param pContext
	 *            Calling context to use for creating TrackDBManager
	 */
	public TrackDBManager(Context pContext) {
        this.database = Database.getInstance(pContext);
        this.context = pContext;
	}

	/**
	 * insert a track to database
	 * 
	 * @param pTrack
	 * @return the row id of the track inserted into database, -1 if fail to
	 *         insert
	 */
	public synchronized long insertTrack(Track pTrack) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
		// returned unchanged.
		SQLiteDatabase db = database.getWritableDatabase();
		long affectedRowsOrInsertedRowId = db.insert("tracks", null,
				buildTrackValues(pTrack));
		return affectedRowsOrInsertedRowId;
	}

	/**
	 * insert tracks in one transaction
	 * 
	 * @param pTracks
	 * @return the sum of the returned row ids
	 */
	public int insertTracks(List<Track> pTracks) {
		// Accumulates inserted row ids, not a count: inserting rows that get ids 10 and 11 returns
		// 21, and each failed insert adds -1.
		int rowsAffected = 0;
		synchronized (this) {
			SQLiteDatabase db = database.getWritableDatabase();
			// All values are built before the transaction starts, so a Track with null notes
			// throws in buildTrackValues before any row is written.
			List<ContentValues> contentValues = new ArrayList<ContentValues>();
			int length = pTracks.size();
			for (int i = 0; i < length; i++) {
				contentValues.add(buildTrackValues(pTracks.get(i)));
			}
			// Rows are committed together only if the loop finishes; an exception skips
			// setTransactionSuccessful, so endTransaction rolls back. An insert that returns -1
			// does not throw and does not stop the loop.
			db.beginTransaction();
			try {
				for (int i = 0; i < length; i++) {
					long insertedId = db.insert("tracks", null, contentValues
							.get(i));
					rowsAffected += insertedId;
					// Lets other threads waiting on the database run between rows; Android commits
					// the rows written so far when it yields, so a later failure cannot roll those
					// back.
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return rowsAffected;
	}

	/**
	 * update a track
	 * 
	 * @param pTrack
	 * 
	 * @return whether update success
	 */
	public synchronized int updateTrack(Track pTrack) {
        SQLiteDatabase db = database.getWritableDatabase();
		int rowsAffected = db.update("tracks", buildTrackValues(pTrack), "_id = ?",
				new String[] { pTrack.id + "" });
		// The update matches by _id, so the real row count is reduced to a 1 or 0 success flag.
		if (rowsAffected <= 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * update tracks attributes
	 * 
	 * @param pTracks
	 */
	public int updateTracks(List<Track> pTracks) {
		// Unlike insertTracks, this sums real affected-row counts from each update.
		int rowsAffected = 0;
		synchronized (this) {
			SQLiteDatabase db = database.getWritableDatabase();
			List<ContentValues> contentValues = new ArrayList<ContentValues>();
			int length = pTracks.size();
			for (int i = 0; i < length; i++) {
				contentValues.add(buildTrackValues(pTracks.get(i)));
			}
			db.beginTransaction();
			try {
				for (int i = 0; i < length; i++) {
					// Each ContentValues at index i is matched to the row whose _id is
					// pTracks.get(i).id; the two lists share order.
					int affectedRows = db.update("tracks", contentValues.get(i),
							"_id = ?", new String[] { pTracks.get(i).id + "" });
					rowsAffected += affectedRows;
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return rowsAffected;
	}

    /**
     * Sets the dataReady flag of the tracks with the given photo path.
     *
     * @param photo
     * @param isDataReady
     * @return 1 if any track was updated, else 0
     */
    public synchronized int updateDataReadyByPhoto(String photo, boolean isDataReady) {
        // Only the dataReady column changes; every track row with exactly this photo path is
        // updated, and the result is 1 if at least one matched.
        int isSuccess = 0;

        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataReady", isDataReady ? 1 : 0);
        int affectedRows = db.update("tracks", contentValues, "photo = ?",
                new String[]{photo});
        if (affectedRows > 0) {
            isSuccess = 1;
        }
        Logger.e("updata track by photoPath = " + isSuccess);
        return isSuccess;
    }

	/**
	 * Get tracks in a trip
	 * 
	 * @param pTripId
	 * @return
	 */
	public List<Track> getTracksByTripId(int pTripId) {
		List<Track> tracks;
		synchronized (this) {
			tracks = new ArrayList<Track>();
			SQLiteDatabase db = database.getReadableDatabase();
            // Rows come back ordered by time ascending.
            Cursor cursor = db.query("tracks", null, "tripId = ? ",
					new String[] { pTripId + "" }, null, null, "time");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Track track = readTrack(cursor);
					// A track is kept as stored unless both earth coordinates equal 2000; only in
					// that case does the code try to take a position from its poi.
					if (track.earthLatitude != 2000 || track.earthLongitude != 2000) {
						tracks.add(track);
						continue;
					}
					// The poi_id check must come first: readTrack resets poi_id to 0 whenever the
					// poi row is missing, so poi_id > 0 means netPoi is non-null. Tracks without a
					// usable poi are left out of the result.
					if (track.poi_id <= 0 || track.netPoi.lat <= 0)
						continue;
					// 计算火星坐标
					track.earthLatitude = track.netPoi.lat;
					track.earthLongitude = track.netPoi.lng;
					// Takes longitude before latitude and returns {longitude, latitude}, hence the
					// index swap below. Only the in-memory Track changes; the row is not updated
					// here.
					double[] marsCoord = AMapLocationUtility.correctCoordinates(
							track.earthLongitude,
							track.earthLatitude,context);
					track.marsLatitude = marsCoord[1];
					track.marsLongitude = marsCoord[0];
					tracks.add(track);
				}
                cursor.close();
			}
		}
		return tracks;
	}

	/**
	 * Removes every track of the trip; returns 1 if any row was deleted, else 0.
	 */
	public synchronized int deleteTracksByTripId(int pTripId) {
		SQLiteDatabase db = database.getWritableDatabase();
		int affectedNumber = db.delete("tracks", "tripId = ?",
				new String[] { pTripId + "" });
		if (affectedNumber <= 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only rows whose photo is a non-empty string match; in SQL a NULL photo fails "<> ''" as
	 * well. Unlike getTracksByTripId, no poi coordinate fallback is applied.
	 */
	public List<Track> getPhotoTracksByTripId(int pTripId) {
		List<Track> tracks;
		synchronized (this) {
			tracks = new ArrayList<Track>();
			SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.query("tracks", null, "photo <> ? and tripId = ?",
					new String[] { "", pTripId + "" }, null, null,
					"time");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Track track = readTrack(cursor);
					tracks.add(track);
				}
                cursor.close();
			}
		}
		return tracks;
	}

	/**
	 * 取出该trip中所有包含照片且sourceType相符的Track
	 *
	 * @param pTripId
	 * @param sourceType
	 * @return
	 */
	public List<Track> getTracksByTripAndSourceType(int pTripId, int sourceType) {
		List<Track> tracks;
		synchronized (this) {
			tracks = new ArrayList<Track>();
			SQLiteDatabase db = database.getReadableDatabase();
            // Same filter as getPhotoTracksByTripId with an added sourceType match, ordered by
            // time.
            Cursor cursor = db.query("tracks", null, "photo <> ? and tripId = ? and sourceType = ? ",
					new String[] { "", pTripId + "", sourceType + "" }, null, null, "time");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tracks.add(readTrack(cursor));
				}
                cursor.close();
			}
		}
		return tracks;
	}

	/**
	 * 取出该trip中所有dataReady字段是false的Track
	 *
	 * @param pTripId
	 * @return
	 */
	public List<Track> getUnreadyTracksByTripId(int pTripId) {
		List<Track> tracks;
		synchronized (this) {
			tracks = new ArrayList<Track>();
			SQLiteDatabase db = database.getReadableDatabase();
            // dataReady is stored as 0 or 1 by buildTrackValues, so "0" selects tracks not ready.
            Cursor cursor = db.query("tracks", null, "dataReady = ? and tripId = ?",
					new String[] { "0", pTripId + "" }, null, null, "time");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tracks.add(readTrack(cursor));
				}
                cursor.close();
            }
		}
		return tracks;
	}

	/**
	 * Helper method that builds a contentvalues map from the specified Track.
	 * 
	 * @param pTrack
	 *            Track object
	 * @return ContentValues
	 */
	private ContentValues buildTrackValues(Track pTrack) {
		// Collapses each run of two or more newlines to exactly one blank line, e.g. "a\n\n\n\nb"
		// becomes "a\n\nb"; notes must not be null.
		String notes = pTrack.notes.replaceAll("\\n{2,}", "\n\n");
		ContentValues values = new ContentValues();
		values.put("notes", notes);
		values.put("photo", pTrack.photo);
        values.put("big_photo", pTrack.bigPhoto);
        values.put("tripId", pTrack.tripId);
		values.put("type", pTrack.type);
		values.put("earthLatitude", pTrack.earthLatitude);
		values.put("earthLongitude", pTrack.earthLongitude);
		values.put("marsLatitude", pTrack.marsLatitude);
		values.put("marsLongitude", pTrack.marsLongitude);
		values.put("shown", pTrack.shown);
		values.put("time", pTrack.time);
		// Booleans are stored as 1 or 0; readTrack turns them back with "== 1".
		values.put("needUpload", pTrack.needUpload ? 1 : 0);
		values.put("isShare", pTrack.isShare ? 1 : 0);
		values.put("privacySettings", pTrack.privacySettings);
        values.put("dataReady", pTrack.dataReady ? 1 : 0);
		values.put("photoSource", pTrack.photoSource);
		values.put("sourceType", pTrack.sourceType);
        values.put("sync", pTrack.sync);
        values.put("poi_id", pTrack.poi_id);
        values.put("city", pTrack.city);
        values.put("countrycode", pTrack.countryCode);
        values.put("province", pTrack.province);
        values.put("mileage_added",pTrack.mileage_added);
        values.put("netTrackId", pTrack.netTrackId);
        values.put("exif", pTrack.exif);
        values.put("time_zone", pTrack.timeZone);
		return values;
	}

	/**
	 * Helper method that creates a new Track object from current position in
	 * the specified cursor.
	 * 
	 * @param pCursor
	 *            Cursor
	 * @return Track
	 */
	private Track readTrack(Cursor pCursor) {
		// Column indexes are looked up by name for each row, so the order of columns in the query
		// result does not matter.
		int idColumnIndex = pCursor.getColumnIndex("_id");
		int noteColumnIndex = pCursor.getColumnIndex("notes");
		int photoColumnIndex = pCursor.getColumnIndex("photo");
        int bigPhotoColumnIndex = pCursor.getColumnIndex("big_photo");
        int tripIdColumnIndex = pCursor.getColumnIndex("tripId");
		int typeColumnIndex = pCursor.getColumnIndex("type");
		int earthLatitudeColumnIndex = pCursor.getColumnIndex("earthLatitude");
		int earthLongitudeColumnIndex = pCursor.getColumnIndex("earthLongitude");
		int marsLatitudeColumnIndex = pCursor.getColumnIndex("marsLatitude");
		int marsLongitudeColumnIndex = pCursor.getColumnIndex("marsLongitude");
		int timeColumnIndex = pCursor.getColumnIndex("time");
		int needUploadColumnIndex = pCursor.getColumnIndex("needUpload");
		int isShareColumnIndex = pCursor.getColumnIndex("isShare");
		int privacySettingsColumnIndex = pCursor.getColumnIndex("privacySettings");
		int shownColumnIndex = pCursor.getColumnIndex("shown");
        int netTrackIdColumnIndex = pCursor.getColumnIndex("netTrackId");
        int dataReadyColumnIndex = pCursor.getColumnIndex("dataReady");
		int photoSourceColumnIndex = pCursor.getColumnIndex("photoSource");
		int sourceTypeColumnIndex = pCursor.getColumnIndex("sourceType");
        int syncColumnIndex = pCursor.getColumnIndex("sync");
		int exifColumnIndex = pCursor.getColumnIndex("exif");
		int timeZoneColumnIndex = pCursor.getColumnIndex("time_zone");
		int id = pCursor.getInt(idColumnIndex);
		String mediaNote = pCursor.getString(noteColumnIndex);
        String photo = pCursor.getString(photoColumnIndex);
        String bigPhoto = pCursor.getString(bigPhotoColumnIndex);
		int tripId = pCursor.getInt(tripIdColumnIndex);
		int type = pCursor.getInt(typeColumnIndex);
		double earthLatitude = pCursor.getDouble(earthLatitudeColumnIndex);
		double earthLongitude = pCursor.getDouble(earthLongitudeColumnIndex);
		double marsLatitude = pCursor.getDouble(marsLatitudeColumnIndex);
		double marsLongitude = pCursor.getDouble(marsLongitudeColumnIndex);
		long time = pCursor.getLong(timeColumnIndex);
		int needUpload = pCursor.getInt(needUploadColumnIndex);
		int isShare = pCursor.getInt(isShareColumnIndex);
		int privacySettings = pCursor.getInt(privacySettingsColumnIndex);
		int shown = pCursor.getInt(shownColumnIndex);
		long netTrackId = pCursor.getLong(netTrackIdColumnIndex);
		int dataReady = pCursor.getInt(dataReadyColumnIndex);
		String photoSource = pCursor.getString(photoSourceColumnIndex);
		int sourceType = pCursor.getInt(sourceTypeColumnIndex);
		String sync = pCursor.getString(syncColumnIndex);
		String exif = pCursor.getString(exifColumnIndex);
		String timeZone = pCursor.getString(timeZoneColumnIndex);
        long poi_id = pCursor.getLong(pCursor.getColumnIndex("poi_id"));
        NetPoi p = null;
        // Only a positive poi_id triggers a nested pois query; it reenters this object's lock,
        // which the calling method already holds.
        if (poi_id > 0) {
            p = getPoi(poi_id);
        }
        String city = pCursor.getString(pCursor.getColumnIndex("city"));
        String province = pCursor.getString(pCursor.getColumnIndex("province"));
        String countrycode = pCursor.getString(pCursor.getColumnIndex("countrycode"));
        double mileageAdded = pCursor.getDouble(pCursor.getColumnIndex("mileage_added"));


        // The constructor takes only some columns; the remaining fields are assigned just after
        // it.
        Track track = new Track(id, mediaNote, photo, tripId, earthLatitude, earthLongitude, marsLatitude,
                marsLongitude, type, isShare == 1 ? true : false, privacySettings,time, shown,
                needUpload == 1 ? true : false, poi_id);
        track.dataReady = dataReady == 1 ? true : false;
		track.photoSource = photoSource;
		track.sourceType = sourceType;
		track.sync = sync;
        track.netPoi = p;
        track.mileage_added = mileageAdded;
        track.city = city;
        track.province = province;
        track.countryCode = countrycode;
		track.netTrackId = netTrackId;
		track.exif = exif;
		track.timeZone = timeZone;
        track.bigPhoto = bigPhoto;
        // the referenced poi no longer exists: drop the link and mark the track for upload
        if (poi_id > 0 && p == null) {
            // Writing back through updateTrack happens while the caller's cursor is still open;
            // the returned track already has poi_id 0 and needUpload true.
            track.poi_id = 0;
            track.needUpload = true;
            this.updateTrack(track);
        }
		return track;

	}

	/**
	 * Returns the new pois row id, or -1 on failure; date_added is stamped with the current time
	 * by buildPoiValues.
	 */
	public synchronized long insertPoi(NetPoi p) {
        SQLiteDatabase db = database.getWritableDatabase();
		return db.insert("pois", null, buildPoiValues(p));
	}

	public List<NetPoi> getPoisByCategory(int category) {
		List<NetPoi> pois;
		synchronized (this) {
			pois = new ArrayList<NetPoi>();
			SQLiteDatabase db = database.getReadableDatabase();
            // Grouping by net_id returns one row per net_id, newest date_added first; which stored
            // row stands for a group is chosen by SQLite.
            Cursor cursor = db.query("pois", null, "category = ? ",
					new String[] { category + "" }, "net_id", null,
					"date_added desc ");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pois.add(readPoi(cursor));
				}
                cursor.close();
            }
		}
		return pois;
	}

    public List<NetPoi> getPoisByTripId(int tripId, String limit) {
        synchronized (this) {
            List<NetPoi> pois = new ArrayList<NetPoi>();
            SQLiteDatabase db = database.getReadableDatabase();
            // limit becomes the SQL LIMIT clause, e.g. "5"; null means no limit.
            Cursor cursor = db.query("pois", null, "tripId = ? ",
                    new String[] { tripId + "" }, "net_id", null,
                    "date_added desc ", limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pois.add(readPoi(cursor));
                }
                cursor.close();
            }
            return pois;
        }
    }

	private ContentValues buildPoiValues(NetPoi p) {
        ContentValues values = new ContentValues();
		values.put("net_id", p.netId);
		values.put("name", p.name);
        values.put("address", p.address);
		values.put("category", p.category);
		values.put("province", p.province);
        values.put("city", p.city);
		values.put("country", p.country);
		values.put("lat", p.lat);
		values.put("lng", p.lng);
        values.put("fee", p.fee);
		values.put("description", p.description);
        values.put("tel", p.tel);
        values.put("time_closed", p.time_closed);
		values.put("time_open", p.time_open);
		values.put("currency", p.currency);
        values.put("tripId", p.tripId);
		// Set to the current time on each build, so updatePoi also refreshes it and moves the poi
		// ahead in newest-first lists.
		values.put("date_added", System.currentTimeMillis());
		int verified = p.verified ? 1 : 0;
		values.put("verified", verified);
		return values;
	}

	/**
	 * Looks up one poi by local _id; returns null when no row matches.
	 */
	public synchronized NetPoi getPoi(long poiId) {
		NetPoi p = null;
		SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("pois", null, "_id = ?",
				new String[] { poiId + "" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				p = readPoi(cursor);
			}
            cursor.close();
		}
		return p;
	}

	private NetPoi readPoi(Cursor pCursor) {
		NetPoi p = new NetPoi();
		int idIndex = pCursor.getColumnIndex("_id");
        int address = pCursor.getColumnIndex("address");
		int name = pCursor.getColumnIndex("name");
		int categoryIndex = pCursor.getColumnIndex("category");
        int cityIndex = pCursor.getColumnIndex("city");
		int countryIndex = pCursor.getColumnIndex("country");
        int idNetIndex = pCursor.getColumnIndex("net_id");
        int tel = pCursor.getColumnIndex("tel");
		int verified = pCursor.getColumnIndex("verified");
		int provinceIndex = pCursor.getColumnIndex("province");
		int latIndex = pCursor.getColumnIndex("lat");
		int lngIndex = pCursor.getColumnIndex("lng");
        int timeCloseIndex = pCursor.getColumnIndex("time_closed");
		int timeOpenIndex = pCursor.getColumnIndex("time_open");
        int currencyIndex = pCursor.getColumnIndex("currency");
        int tripIdIndex = pCursor.getColumnIndex("tripId");
        int descriptionIndex = pCursor.getColumnIndex("description");
        int feeIndex = pCursor.getColumnIndex("fee");

        int verifiedValue = pCursor.getInt(verified);
        String nameValue = pCursor.getString(name);
        String telValue = pCursor.getString(tel);
        String countryValue = pCursor.getString(countryIndex);
        String provinceValue = pCursor.getString(provinceIndex);
        String cityValue = pCursor.getString(cityIndex);
        String timeOpenValue = pCursor.getString(timeOpenIndex);
        String timeCloseValue = pCursor.getString(timeCloseIndex);
        double latValue = pCursor.getDouble(latIndex);
        double lngValue = pCursor.getDouble(lngIndex);
         String addressValue = pCursor.getString(address);
        int categoryValue = pCursor.getInt(categoryIndex);
        String currencyValue = pCursor.getString(currencyIndex);
        long netIdValue = pCursor.getLong(idNetIndex);

        p.id = pCursor.getInt(idIndex);
        p.address = addressValue;
        p.province = provinceValue;
        p.category = categoryValue;
        p.city = cityValue;
        p.name =nameValue ;
        p.category = categoryValue;
        p.netId = netIdValue;
        // Any nonzero stored value reads as verified.
        p.verified = verifiedValue != 0;
        p.tel = telValue;
        p.currency = currencyValue;
        p.lat = latValue;
        p.lng = lngValue;
        p.country = countryValue;
        p.time_open = timeOpenValue;
        p.time_closed = timeCloseValue;
        p.tripId = pCursor.getInt(tripIdIndex);
        p.description = pCursor.getString(descriptionIndex);
        p.fee = pCursor.getString(feeIndex);
		return p;
	}

	public synchronized int deleteAllPois() {
        SQLiteDatabase db = database.getWritableDatabase();
		// Deletes every poi; tracks still pointing at them have their poi_id cleared and
		// needUpload set the next time readTrack loads them.
		int rowsAffected = db.delete("pois", null, null);
		if (rowsAffected > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	public synchronized int updatePoi(NetPoi p) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Matches the local _id, not net_id; returns 1 if a row changed, else 0.
		return db.update("pois", buildPoiValues(p), "_id = ?", new String[] { p.id + "" }) > 0 ? 1 : 0;
	}

	public synchronized int deleteTrack(Track track) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Deletes by the track's local id; returns 1 if a row was removed, else 0.
		return db.delete("tracks", "_id = ?", new String[] { track.id + "" }) > 0 ? 1 : 0;
	}

	/**
	 * The trip's tracks at the place stored as pois row poiId.
	 */
	public List<Track> getTracksByPoi(int tripId, long poiId) {
		// Tracks of one trip linked to one pois row, ordered by time; each goes through readTrack,
		// so its poi is loaded too.
		List<Track> tracks = new ArrayList<Track>();
		synchronized (this) {
			Cursor cursor = database.getReadableDatabase().query("tracks", null, "tripId = ? and poi_id = ?",
					new String[] { tripId + "", poiId + "" }, null, null, "time");
			while (cursor.moveToNext()) {
				tracks.add(readTrack(cursor));
			}
			cursor.close();
		}
		return tracks;
	}
}
