/*
 * Moves trips and route maps between model objects and rows. tripToValues, mapToValues and
 * saveOffLineTrip turn objects into ContentValues, and cursorToTrip and cursorToMap turn rows back
 * into objects. The WithTracks and WithRoute variants also read the heavier columns; tracksJson is
 * zipped with Utility.zipString on write and unzipped on read. Every public database method locks
 * this manager, and getOffLines calls getTrip and getMap while it already holds that lock, which
 * Java monitors allow on the same thread. Most update methods return 1 when any row changed and 0
 * when no row has that netId.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.bean.OffLine;
import com.oblarel.bean.OffLineTrip;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the offlineTrips and offlineMaps tables, with netId as the lookup key, and the
 * offline table that lists them. The shared handle from Database.getInstance is never closed
 * here, unlike in NetIdDBManager.
 */
public class OffLineDBManager {

	private Database database;

	private final int version = 1;
	private String[] tripColumns = new String[] { "_id", "cover", "days", "lastModified", "trivialLastModified",
			"mileages", "name", "netId", "recommendations", "startTime", "tracks", "downEnd" };

	public OffLineDBManager(Context context) {
		// All managers built from any context share this single Database instance, so their writes
		// go to the same file.
		database = Database.getInstance(context);
	}

	/**
	 * 更新一个地图
	 * 
	 * @param trip
	 * @return
	 */
	public synchronized long updateMap(NetRouteMap trip) {
		SQLiteDatabase db = database.getWritableDatabase();
		// mapToValues carries no status, progress, route summary or POI columns, so this update
		// leaves the download state and route data as they were.
		long count = db.update("offlineMaps",  mapToValues(trip), "netId=?",
				new String[] { trip.netId + "" });
		// update returns the number of matched rows. Any positive count becomes 1 and 0 passes
		// through, so two rows with the same netId still give 1.
		long result = count > 0 ? 1 : count;
		return result;
	}

	public synchronized long updateTrip(OffLineTrip trip) {
		SQLiteDatabase db = database.getWritableDatabase();
		// tripToValues writes no _id and no scheduleJson, so the row keeps its id and its saved
		// schedule.
		long count = db.update("offlineTrips", tripToValues(trip), "netId=?", new String[] { trip.netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * 更新行程的日程
	 * 
	 * @param netId
	 * @param scheduleJson
	 * @return
	 */
	public synchronized long updateSchedule(long netId, String scheduleJson) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("scheduleJson", scheduleJson);
		long count = db.update("offlineTrips", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * 更新行程的轨迹
	 * 
	 * @param netId
	 * @param tracksJson
	 * @return
	 */
	public synchronized long updateTracks(long netId, String tracksJson) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The tracks are stored zipped, the form that cursorToTripWithTracks unzips.
		values.put("tracksJson", Utility.zipString(tracksJson));
		long count = db.update("offlineTrips", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * 获取行程的日程
	 * 
	 * @param netId
	 * @return
	 */
	public String getSchedule(long netId) {
		// "" is returned when no row has this netId.
		String scheduleJson = "";
		// Only the query runs under the lock; the local result is returned after the lock is
		// released.
		synchronized (this) {
			SQLiteDatabase db = database.getReadableDatabase();
			Cursor cursor = db.query("offlineTrips", new String[] { "scheduleJson" }, "netId=?", new String[] { netId
					+ "" }, null, null, null, null);
			if (cursor != null) {
				// When several rows match, the loop keeps the last row's value.
				while (cursor.moveToNext()) {
					scheduleJson = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return scheduleJson;
	}

	/**
	 * 根据网络id获取行程对象
	 * 
	 * @param netId
	 * @return
	 */
	public synchronized OffLineTrip getTrip(long netId) {
		OffLineTrip trip = null;
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("offlineTrips", null, "netId=?", new String[] { netId + "" }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// The whole row is read, including the unzipped tracks.
				trip = cursorToTripWithTracks(cursor);
			}
			cursor.close();
		}
		return trip;
	}

	public synchronized NetRouteMap getMap(long netId) {
		NetRouteMap map = null;
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("offlineMaps", null, "netId=?", new String[] { netId + "" }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				map = cursorToMapWithRoute(cursor);
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * 更新行程的下载状态
	 * 
	 * @param netId
	 * @param downEnd
	 * @return
	 */
	public synchronized long updateDownEnd(long netId, int downEnd) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		// netId is written with the same value used in the WHERE clause, so the key does not
		// change.
		values.put("netId", netId);
		values.put("downEnd", downEnd);
		long count = db.update("offlineTrips", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * Adds a map to download, with its status, progress, summary and places, and lists it among the
	 * offline items (type 1). Returns the new row's id, or -1 when it could not be written.
	 */
	public synchronized long insertRouteMap(NetRouteMap map) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Fields that mapToValues leaves out are added here, so a new row starts with its status,
		// progress, summary and places.
		ContentValues values = mapToValues(map);
		values.put("status", map.status);
		values.put("download_process", map.downloadProcess);
		values.put("route_map_summary", map.route_map_summary);
		values.put("route_map_poi", map.route_map_poi);
		long id = db.insert("offlineMaps", null, values);
		// The listing row is added only after the map row is written. add_time is the current time
		// in milliseconds, which is the sort key in getOffLines.
		if (id > 0) {
			ContentValues offline = new ContentValues();
			offline.put("type", 1);
			offline.put("net_id", map.netId);
			offline.put("add_time", System.currentTimeMillis());
			db.insert("offline", null, offline);
		}
		return id;
	}

	public synchronized long updateMapStatus(long netId, int status) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		long count = db.update("offlineMaps", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}
	
	public synchronized long updateMapProgress(long netId,int status ,long progress) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Progress and status change in one update, so a reader never sees one without the other.
		values.put("download_process", progress);
		values.put("status",status);
		long count = db.update("offlineMaps", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * 根据网络id判断行程是否存在
	 * 
	 * @param netId
	 * @return
	 */
	public synchronized boolean hasTrip(long netId) {
		boolean result = false;
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("offlineTrips", new String[] { "_id" }, "netId=?", new String[] { netId + "" },
				null, null, null);
		if (cursor != null) {
			// Any matching row counts, however many there are.
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	public synchronized boolean isDownEnd(long netId) {
		boolean result = false;
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("offlineTrips", new String[] { "downEnd" }, "netId=?", new String[] { netId + ""
				}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int downEnd = cursor.getInt(0);
				// Only status 1 counts as finished. Downloading (2), needs update (3) and paused
				// (4) all return false.
				if (downEnd == 1) {
					result = true;
				}

			}
			cursor.close();
		}
		return result;
	}

	public Map<Long, String> getTripNames() {
		// The map is keyed by netId; when two rows share a netId, the name read last wins.
		Map<Long, String> trips = new HashMap<Long, String>();
		synchronized (this) {
			SQLiteDatabase db = database.getReadableDatabase();
			Cursor cursor = db.query("offlineTrips", new String[] { "netId", "name" }, null, null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					trips.put(cursor.getLong(0), cursor.getString(1));
				}
				cursor.close();
			}
		}

		return trips;
	}

	public synchronized long updateRoutePoi(long netId, String poi) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("route_map_poi", poi);
		long count = db.update("offlineMaps", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	public synchronized long updateSummary(long netId, String summary) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("summary", summary);
		long count = db.update("offlineMaps", values, "netId=?", new String[] { netId + "" });
		long result = count > 0 ? 1 : count;
		return result;
	}

	/**
	 * Holds the columns that updateTrip writes. tracksJson is zipped here, so callers pass it
	 * unzipped.
	 */
	public ContentValues tripToValues(OffLineTrip trip) {
		ContentValues values = new ContentValues();
		values.put("cover", trip.cover);
		values.put("days", trip.days);
		values.put("lastModified", trip.lastModified);
		values.put("mileages", trip.mileages);
		values.put("name", trip.name);
		values.put("netId", trip.netId);
		values.put("recommendations", trip.recommendations);
		values.put("startTime", trip.startTime);
		values.put("tracks", trip.tracks);
		values.put("tracksJson", Utility.zipString(trip.tracksJson));
		values.put("trivialLastModified", trip.trivialLastModified);
		values.put("downEnd", trip.downEnd);
		return values;
	}

	/**
	 * lastModified is set to the time of conversion, so each insertRouteMap or updateMap call
	 * stamps the write time rather than a value taken from the map.
	 */
	public ContentValues mapToValues(NetRouteMap map)
	{
		ContentValues values = new ContentValues();
		values.put("summary",map.summary);
		values.put("last_modified_summary", map.last_modified_summary);
		values.put("last_modified_map_file",map.last_modified_map_file);
		values.put("size_summary", map.size_summary);
		values.put("last_modified_points", map.last_modified_points);
		values.put("size_points", map.size_points);
		values.put("size_map_file", map.size_map_file);
		values.put("size_basic_info", map.size_basic_info);
		values.put("last_modified_basic_info",map.last_modified_basic_info);
		values.put("cover",map.cover);
		values.put("subTitle",map.subTitle);
		values.put("size",map.size);
		values.put("name",map.name);
		values.put("netId",map.netId);
		values.put("map_url",map.map_url);
		values.put("dateFrom", map.dateFrom);
		values.put("dateTo", map.dateTo);
		values.put("trackCount", map.trackCount);
		values.put("lastModified",System.currentTimeMillis());
		return values;
	}
	
	public OffLineTrip cursorToTrip(Cursor cursor) {
		OffLineTrip trip = new OffLineTrip();
		trip.id = cursor.getLong(cursor.getColumnIndex("_id"));
		trip.cover = cursor.getString(cursor.getColumnIndex("cover"));
		trip.days = cursor.getInt(cursor.getColumnIndex("days"));
		trip.lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
		trip.mileages = cursor.getInt(cursor.getColumnIndex("mileages"));
		trip.name = cursor.getString(cursor.getColumnIndex("name"));
		trip.netId = cursor.getLong(cursor.getColumnIndex("netId"));
		trip.recommendations = cursor.getInt(cursor.getColumnIndex("recommendations"));
		trip.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
		trip.tracks = cursor.getInt(cursor.getColumnIndex("tracks"));
		trip.trivialLastModified = cursor.getLong(cursor.getColumnIndex("trivialLastModified"));
		// The flag is true only for status 1. The full code is kept in status below.
		trip.downEnd = cursor.getInt(cursor.getColumnIndex("downEnd")) == 1;
		// The offline list reads the same columns under its own names; downEnd holds the
		// download status (0 saved, 1 finished, 2 downloading, 3 needs update, 4 paused).
		trip.tripId = trip.netId;
		trip.status = cursor.getInt(cursor.getColumnIndex("downEnd"));
		trip.dayCount = trip.days;
		trip.mileage = trip.mileages;
		trip.trackCount = trip.tracks;
		trip.dateAdded = trip.startTime;
		return trip;
	}

	/**
	 * Reads the lighter columns only. Route summary, POI, progress, map URL and file size are
	 * filled in by cursorToMapWithRoute, and the summary column is not read.
	 */
	public NetRouteMap cursorToMap(Cursor cursor)
	{
		NetRouteMap map = new NetRouteMap();
		map.id = cursor.getLong(cursor.getColumnIndex("_id"));
		map.cover = cursor.getString(cursor.getColumnIndex("cover"));
		map.subTitle = cursor.getString(cursor.getColumnIndex("subTitle"));
		map.name = cursor.getString(cursor.getColumnIndex("name"));
		map.netId = cursor.getLong(cursor.getColumnIndex("netId"));
		map.size = cursor.getLong(cursor.getColumnIndex("size"));
		map.status = cursor.getInt(cursor.getColumnIndex("status"));
		map.last_modified_points = cursor.getLong(cursor.getColumnIndex("last_modified_points"));
		map.last_modified_basic_info = cursor.getLong(cursor.getColumnIndex("last_modified_basic_info"));
		map.last_modified_map_file = cursor.getLong(cursor.getColumnIndex("last_modified_map_file"));
		map.last_modified_summary = cursor.getLong(cursor.getColumnIndex("last_modified_summary"));
		map.dateFrom = cursor.getString(cursor.getColumnIndex("dateFrom"));
		map.dateTo = cursor.getString(cursor.getColumnIndex("dateTo"));
		map.trackCount = cursor.getInt(cursor.getColumnIndex("trackCount"));
		return map;
	}
	public OffLineTrip cursorToTripWithTracks(Cursor cursor) {
		OffLineTrip trip = cursorToTrip(cursor);
		// tracksJson is stored zipped as a blob. wayPoints is set to the same string, which
		// saveOffLineTrip zips back into this column.
		trip.tracksJson = Utility.unzipString(cursor.getBlob((cursor.getColumnIndex("tracksJson"))));
		trip.wayPoints = trip.tracksJson;
		return trip;
	}

	public NetRouteMap cursorToMapWithRoute(Cursor cursor)
	{
		NetRouteMap map = cursorToMap(cursor);
		map.route_map_summary = cursor.getString(cursor.getColumnIndex("route_map_summary"));
		map.route_map_poi = cursor.getString(cursor.getColumnIndex("route_map_poi"));
		map.downloadProcess = cursor.getLong(cursor.getColumnIndex("download_process"));
		map.map_url = cursor.getString(cursor.getColumnIndex("map_url"));
		map.size_map_file = cursor.getLong(cursor.getColumnIndex("size_map_file"));
		return map;
	}

	/**
	 * The number of offline items (trips and maps) in the offline table.
	 */
	public synchronized int getOffLineCount() {
		// COUNT(*) returns one row even for an empty table. The count includes listing rows whose
		// trip or map is gone, so it can be larger than what getOffLines returns.
		Cursor cursor = database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM offline", null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * A page of the offline items, newest first: limit rows from offset, each with its trip (type 0,
	 * saved at add_time) or its map (type 1). A row whose trip or map is gone is left out.
	 */
	public synchronized List<OffLine> getOffLines(int offset, int limit) {
		List<OffLine> list = new ArrayList<OffLine>();
		// _id DESC breaks ties between equal add_time values, so pages do not overlap. For
		// example, offset 20 and limit 10 give the 21st to 30th newest rows.
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT _id, type, net_id, add_time FROM offline ORDER BY add_time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { limit + "", offset + "" });
		while (cursor.moveToNext()) {
			OffLine offLine = new OffLine();
			offLine.id = cursor.getLong(0);
			offLine.type = cursor.getInt(1);
			// Rows of any other type are skipped. A page can therefore hold fewer than limit
			// items.
			if (offLine.type == 0) {
				offLine.trip = getTrip(cursor.getLong(2));
				if (offLine.trip != null) {
					// The listing row's add_time replaces the savedTime read with the trip.
					offLine.trip.savedTime = cursor.getLong(3);
					list.add(offLine);
				}
			} else if (offLine.type == 1) {
				offLine.routeMap = getMap(cursor.getLong(2));
				if (offLine.routeMap != null) {
					list.add(offLine);
				}
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes an item from the offline table by its _id. Returns the number of rows removed.
	 */
	public synchronized long deleteOffLine(long id) {
		// Only the listing row is removed; the trip or map row it points to stays. deleteRouteMap
		// removes the map row itself.
		return database.getWritableDatabase().delete("offline", "_id=?", new String[] { id + "" });
	}

	public synchronized long deleteRouteMap(long netId) {
		long count = database.getWritableDatabase().delete("offlineMaps", "netId=?", new String[] { netId + "" });
		return count > 0 ? 1 : count;
	}

	/**
	 * Saves a trip fetched for the offline list (its status in downEnd, its raw reply zipped in
	 * tracksJson) and lists it as an offline item (type 0) saved at savedTime; an existing trip and
	 * item are updated. Returns 1, or -1 when it could not be written.
	 */
	public synchronized long saveOffLineTrip(OffLineTrip trip) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues values = new ContentValues();
		// These columns mirror the aliases that cursorToTrip fills (dayCount into days, tripId
		// into netId, dateAdded into startTime, status into downEnd). trivialLastModified is not
		// written, so an existing row keeps its value.
		values.put("cover", trip.cover);
		values.put("days", trip.dayCount);
		values.put("lastModified", trip.lastModified);
		values.put("mileages", trip.mileage);
		values.put("name", trip.name);
		values.put("netId", trip.tripId);
		values.put("recommendations", trip.recommendations);
		values.put("startTime", trip.dateAdded);
		values.put("tracks", trip.trackCount);
		values.put("downEnd", trip.status);
		values.put("tracksJson", Utility.zipString(trip.wayPoints));
		String[] netId = new String[] { trip.tripId + "" };
		// The update runs first. Because && short-circuits, the insert runs only when no row had
		// this netId, and -1 is returned only when that insert fails.
		if (db.update("offlineTrips", values, "netId=?", netId) == 0 && db.insert("offlineTrips", null, values) == -1) {
			return -1;
		}
		ContentValues offline = new ContentValues();
		offline.put("type", 0);
		offline.put("net_id", trip.tripId);
		offline.put("add_time", trip.savedTime);
		// The listing row is upserted the same way, keyed by type 0 and net_id. A later savedTime
		// moves the trip toward the front of getOffLines.
		if (db.update("offline", offline, "type=0 AND net_id=?", netId) == 0 && db.insert("offline", null, offline) == -1) {
			return -1;
		}
		return 1;
	}

	/**
	 * Whether the server changed the trip after its offline copy was saved: the copy's trivial
	 * last-modified time is later than its last-modified time.
	 */
	public synchronized boolean hasUpdate(long netId) {
		// For example, lastModified 100 and trivialLastModified 150 give true. After clearUpdate
		// both are 150, which gives false.
		Cursor cursor = database.getReadableDatabase().query("offlineTrips", new String[] { "_id" },
				"netId=? AND trivialLastModified>lastModified", new String[] { netId + "" }, null, null, null);
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	/**
	 * The update was seen: the copy's last-modified time catches up with its trivial one.
	 */
	public synchronized void clearUpdate(long netId) {
		// netId is passed as a bound argument, not joined into the SQL.
		database.getWritableDatabase().execSQL("UPDATE offlineTrips SET lastModified=trivialLastModified WHERE netId=?",
				new Object[] { netId });
	}
}
