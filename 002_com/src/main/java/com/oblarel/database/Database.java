/*
 * Opens the app's single SQLite database through one shared helper and builds or migrates its
 * schema. On a fresh install onCreate makes every table in one transaction at the current version.
 * On an older file onUpgrade walks each version from the stored one plus one up to the current one
 * and calls upgradeToVersion once per step, so the steps run in order and each adds only what that
 * version introduced. Downgrades change nothing. getInstance is synchronized and keeps the
 * application context, so every caller shares the same helper.
 */
package com.oblarel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.oblarel.utility.Logger;

/**
 * Singleton helper for the "OblaRel" database. Any schema change must be made twice: once in
 * onCreate for fresh installs, and once as a new step in upgradeToVersion with DATABASE_VERSION
 * bumped to match.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance and kept for the rest of the process.
	 */
	private static Database instance;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it to 16 makes
	 * onUpgrade call upgradeToVersion(db, 16) on existing installs.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_NAME = "OblaRel";
	
	/**
	 * Private, so getInstance is the only way to build a helper.
	 */
	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.e("create database");
		// All tables are created together: if any execSQL throws, endTransaction runs without
		// setTransactionSuccessful and every table made so far is rolled back.
		db.beginTransaction();
		try {
			// userName, avatarNorm and avatarSmall (step 2), isBindTencent (5), isBindQq (6),
			// isHunter (13) and isBindWechat (15) also come from upgrade steps, so a new users
			// column needs the same pairing there.
			db.execSQL("CREATE TABLE users ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "account TEXT NOT NULL," 
					+ "isUsing INTEGER NOT NULL," 
					+ "netId INTEGER," 
					+ "isBindSina INTEGER," 
					+ "isBindTencent INTEGER,"
					+ "isBindQq INTEGER,"
					+ "isHunter INTEGER,"
					+ "isBindWechat INTEGER,"
					+ "userName TEXT DEFAULT ''," 
					+ "avatarNorm TEXT DEFAULT ''," 
					+ "avatarSmall TEXT DEFAULT ''," 
					+ "cookie TEXT " 
					+ ")");
			// isSinaShare and isEnd (step 3), type and netId (4) and isTencentShare (5) are the
			// trips columns that upgrades add to older files.
			db.execSQL("CREATE TABLE trips ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "name TEXT NOT NULL," 
					+ "userId INTEGER NOT NULL," 
					+ "cover TEXT," 
					+ "startTime INTEGER NOT NULL," 
					+ "endTime INTEGER NOT NULL," 
					+ "earthLatitude INTEGER," 
					+ "earthLongitude INTEGER," 
					+ "marsLatitude REAL," 
					+ "marsLongitude REAL," 
					+ "privacySettings INTEGER NOT NULL," 
					+ "pending INTEGER NOT NULL," 
					+ "shown INTEGER NOT NULL," 
					+ "needUpload INTEGER NOT NULL," 
					+ "isSinaShare INTEGER," 
					+ "isTencentShare INTEGER," 
					+ "isEnd INTEGER NOT NULL," 
					+ "type INTEGER NOT NULL," 
					+ "netId INTEGER," 
					+ "wifiSync INTEGER NOT NULL " 
					+ ")");
			// countrycode, city, province, poi_id and mileage_added (step 3), netTrackId (4), exif
			// and time_zone (7) and big_photo (9) are added by upgrades; dataReady stores 0 when
			// an insert leaves it out.
			db.execSQL("CREATE TABLE tracks ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "notes TEXT," 
					+ "photo TEXT," 
					+ "big_photo TEXT," 
					+ "tripId INTEGER NOT NULL," 
					+ "type INTEGER NOT NULL," 
					+ "earthLatitude REAL NOT NULL," 
					+ "earthLongitude REAL NOT NULL," 
					+ "marsLatitude REAL," 
					+ "marsLongitude REAL," 
					+ "time INTEGER NOT NULL," 
					+ "privacySettings INTEGER NOT NULL," 
					+ "needUpload INTEGER NOT NULL," 
					+ "shown INTEGER NOT NULL," 
					+ "dataReady INTEGER NOT NULL DEFAULT 0," 
					+ "photoSource TEXT," 
					+ "sourceType INTEGER," 
					+ "sync TEXT,"
					+ "poi_id INTEGER,"
					+ "countrycode TEXT,"
					+ "city TEXT,"
					+ "province TEXT,"
					+ "mileage_added REAL,"
					+ "netTrackId INTEGER,"
					+ "exif TEXT,"
					+ "time_zone TEXT,"
					+ "isShare INTEGER NOT NULL " 
					+ ")");
			// Equals the flights table from step 3 plus the seven columns from step 5;
			// JourneyDBManager reads and writes these column names directly.
			db.execSQL("CREATE TABLE flights ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "flightNo TEXT,"
					+ "tripId INTEGER NOT NULL,"
					+ "needUpload INTEGER NOT NULL,"
					+ "flight_id INTEGER,"
					+ "isSync INTEGER NOT NULL,"
					+ "arrival_iata TEXT,"
					+ "departure_iata TEXT,"
					+ "stopovers_need_set INTEGER,"
					+ "stopovers_airports TEXT,"
					+ "departure_city TEXT,"
					+ "arrival_city TEXT,"
					+ "status INTEGER,"
					+ "departure_id INTEGER,"
					+ "arrival_id INTEGER,"
					+ "flightTime INTEGER NOT NULL " + ")");
			// Step 3's hotels layout plus hotel_netid from step 4.
			db.execSQL("CREATE TABLE hotels ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "hotel_id INTEGER NOT NULL,"
					+ "hotel_verified INTEGER NOT NULL,"
					+ "check_in_date INTEGER NOT NULL,"
					+ "check_out_date INTEGER NOT NULL,"
					+ "currency TEXT,"
					+ "fee REAL,"
					+ "name TEXT NOT NULL,"
					+ "tripId INTEGER NOT NULL,"
					+ "poi_id INTEGER NOT NULL,"
					+ "hotel_netid INTEGER,"
					+ "needUpload INTEGER NOT NULL " + ")");

			// Step 3's pois layout plus tripId from step 4.
			db.execSQL("CREATE TABLE pois ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "country TEXT," 
					+ "city TEXT," 
					+ "province TEXT," 
					+ "tel TEXT," 
					+ "time_open TEXT," 
					+ "time_closed TEXT," 
					+ "name TEXT NOT NULL," 
					+ "address TEXT," 
					+ "category INTEGER NOT NULL," 
					+ "fee REAL," 
					+ "lat REAL," 
					+ "lng REAL," 
					+ "description TEXT,"
					+ "currency TEXT," 
					+ "verified INTEGER NOT NULL,"
					+ "date_added INTEGER NOT NULL,"
					+ "tripId INTEGER," 
					+ "net_id INTEGER NOT NULL " 
					+ ")");
			
			// Same layout that step 11 rebuilds, with tracksJson as BLOB.
			db.execSQL("CREATE TABLE offlineTrips ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "cover TEXT,"
					+ "days INTEGER,"
					+ "lastModified INTEGER,"
					+ "trivialLastModified INTEGER,"
					+ "mileages INTEGER,"
					+ "name TEXT,"
					+ "netId INTEGER,"
					+ "recommendations INTEGER,"
					+ "startTime INTEGER,"
					+ "tracks INTEGER,"
					+ "downEnd INTEGER,"
					+ "tracksJson BLOB,"
					+ "scheduleJson TEXT)"
					);
			
			// Same layout as the table step 10 creates.
			db.execSQL("CREATE TABLE offline ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "type INTEGER," 
					+ "net_id INTEGER,"
					+ "add_time INTEGER)");
			
			// Step 10's offlineMaps layout plus dateFrom, dateTo and trackCount from step 14.
			db.execSQL("CREATE TABLE offlineMaps ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "summary TEXT,"
					+ "last_modified_summary INTEGER,"
					+ "last_modified_map_file INTEGER,"
					+ "size_summary INTEGER,"
					+ "map_url TEXT,"
					+ "last_modified_points INTEGER,"
					+ "size INTEGER,"
					+ "netId INTEGER,"
					+ "size_points INTEGER,"
					+ "cover TEXT,"
					+ "size_map_file INTEGER,"
					+ "size_basic_info INTEGER,"
					+ "last_modified_basic_info INTEGER,"
					+ "subTitle INTEGER,"
					+ "lastModified INTEGER,"
					+ "status INTEGER,"
					+ "name TEXT,"
					+ "route_map_summary TEXT,"
					+ "download_process INTEGER,"
					+ "route_map_poi TEXT,"
					+ "dateFrom TEXT DEFAULT '',"
					+ "dateTo TEXT DEFAULT '',"
					+ "trackCount INTEGER DEFAULT 0)"
					);

			// Matches step 12 exactly; every column is TEXT, so coordinates are kept as strings.
			db.execSQL("CREATE TABLE IF NOT EXISTS center_point ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "center_centerArea TEXT,"
					+ "center_secondary TEXT,"
					+ "center_latitude TEXT,"
					+ "center_key TEXT,"
					+ "center_longitude TEXT"
					+ ")");

			// Without this call, endTransaction would roll back every table created above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("database", "updata now!!! oldVersion = " + oldVersion + "; newVersion = " + newVersion);
		// Only an increase runs steps; for example, old 12 and new 15 calls upgradeToVersion with
		// 13, then 14, then 15.
		if (newVersion > oldVersion) {
			for (int version = oldVersion + 1; version <= newVersion; version++) {
				upgradeToVersion(db, version);
			}
		}
	}

	/**
	 * An empty body replaces the default, which throws, so a file from a newer build opens with
	 * its tables as they are.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 暂不支持版本回退
	}

	/**
	 * Each if block runs only when version equals its number, and a version with no block does
	 * nothing. Steps 8, 10, 11 and 12 also wrap their statements in their own transaction, so a
	 * failing statement there undoes the rest of that step.
	 */
	private void upgradeToVersion(SQLiteDatabase db, int version) {
		Logger.debug("database", "updata version is " + version);
		if (version == 2) {
			db.execSQL("ALTER TABLE users ADD userName TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE users ADD avatarNorm TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE users ADD avatarSmall TEXT DEFAULT ''");
		}
		// Creates flights, hotels, pois and offlineTrips with their first column sets. Later steps
		// extend them with ALTER TABLE, so these CREATE texts must stay as they are.
		if (version == 3) {
			db.execSQL("ALTER TABLE trips ADD isSinaShare INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE trips ADD isEnd INTEGER DEFAULT 0");

			db.execSQL("ALTER TABLE tracks ADD countrycode TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE tracks ADD city TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE tracks ADD province TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE tracks ADD poi_id INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE tracks ADD mileage_added REAL DEFAULT 0");

			// This layout lacks the seven columns step 5 adds. Adding them here would make step 5
			// fail on duplicate column names.
			db.execSQL("CREATE TABLE flights ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "flightNo TEXT,"
					+ "tripId INTEGER NOT NULL,"
					+ "needUpload INTEGER NOT NULL,"
					+ "flight_id INTEGER,"
					+ "isSync INTEGER NOT NULL,"
					+ "arrival_iata TEXT,"
					+ "departure_iata TEXT,"
					+ "flightTime INTEGER NOT NULL " + ")");
			db.execSQL("CREATE TABLE hotels ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "hotel_id INTEGER NOT NULL,"
					+ "hotel_verified INTEGER NOT NULL,"
					+ "check_in_date INTEGER NOT NULL,"
					+ "check_out_date INTEGER NOT NULL,"
					+ "currency TEXT,"
					+ "fee REAL,"
					+ "name TEXT NOT NULL,"
					+ "tripId INTEGER NOT NULL,"
					+ "poi_id INTEGER NOT NULL,"
					+ "needUpload INTEGER NOT NULL " + ")");

			db.execSQL("CREATE TABLE pois ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "country TEXT,"
					+ "city TEXT," 
					+ "province TEXT,"
					+ "tel TEXT,"
					+ "time_open TEXT,"
					+ "time_closed TEXT,"
					+ "name TEXT NOT NULL,"
					+ "address TEXT,"
					+ "category INTEGER NOT NULL,"
					+ "fee REAL,"
					+ "lat REAL,"
					+ "lng REAL,"
					+ "description TEXT,"
					+ "currency TEXT,"
					+ "verified INTEGER NOT NULL,"
					+ "date_added INTEGER NOT NULL,"
					+ "net_id INTEGER NOT NULL " 
					+ ")");

			// tracksJson starts as TEXT here; steps 8 and 11 rebuild offlineTrips.
			db.execSQL("CREATE TABLE offlineTrips ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "cover TEXT,"
					+ "days INTEGER,"
					+ "lastModified INTEGER,"
					+ "trivialLastModified INTEGER,"
					+ "mileages INTEGER,"
					+ "name TEXT,"
					+ "netId INTEGER,"
					+ "recommendations INTEGER,"
					+ "startTime INTEGER,"
					+ "tracks INTEGER,"
					+ "downEnd INTEGER,"
					+ "tracksJson TEXT,"
					+ "scheduleJson TEXT)");
		}
		if (version == 4) {
			db.execSQL("ALTER TABLE trips ADD type INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE trips ADD netId INTEGER DEFAULT 0");
			
			db.execSQL("ALTER TABLE pois ADD tripId INTEGER DEFAULT 0");
			
			db.execSQL("ALTER TABLE tracks ADD netTrackId INTEGER DEFAULT 0");
			
			db.execSQL("ALTER TABLE hotels ADD hotel_netid INTEGER DEFAULT 0");
		}
		if (version == 5) {
			db.execSQL("ALTER TABLE users ADD isBindTencent INTEGER DEFAULT 0");
			
			db.execSQL("ALTER TABLE flights ADD stopovers_need_set INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE flights ADD stopovers_airports TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE flights ADD departure_city TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE flights ADD arrival_city TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE flights ADD status INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE flights ADD departure_id INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE flights ADD arrival_id INTEGER DEFAULT 0");
			
			db.execSQL("ALTER TABLE trips ADD isTencentShare INTEGER DEFAULT 0");
			
		}
		if (version == 6) {
			db.execSQL("ALTER TABLE users ADD isBindQq INTEGER DEFAULT 0");
		}
		if (version == 7) {
			db.execSQL("ALTER TABLE tracks ADD exif TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE tracks ADD time_zone TEXT DEFAULT ''");
		}
		// Rebuilds offlineTrips by rename, create, copy and drop. Any failing statement skips
		// setTransactionSuccessful, so the step is rolled back to the old table.
		if (version == 8 ) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE offlineTrips RENAME TO temp_offlineTrips");
				db.execSQL("CREATE TABLE offlineTrips ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ "cover TEXT,"
						+ "days INTEGER,"
						+ "lastModified INTEGER,"
						+ "trivialLastModified INTEGER,"
						+ "mileages INTEGER,"
						+ "name TEXT,"
						+ "netId INTEGER,"
						+ "recommendations INTEGER,"
						+ "startTime INTEGER,"
						+ "tracks INTEGER,"
						+ "downEnd INTEGER,"
						+ "tracksJson TEXT,"
						+ "scheduleJson TEXT)"
						);
				// Both column lists are spelled out, so the copy matches columns by name, not by
				// position.
				db.execSQL("INSERT INTO offlineTrips(_id, cover, days, lastModified, trivialLastModified, mileages, name, netId, recommendations, startTime, tracks, downEnd, tracksJson, scheduleJson) SELECT _id, cover, days, lastModified, trivialLastModified, mileages, name, netId, recommendations, startTime, tracks, downEnd, tracksJson, scheduleJson FROM temp_offlineTrips");
				// Every copied row gets lastModified 1, whatever it held before; for example, 5
				// becomes 1.
				db.execSQL("UPDATE offlineTrips SET lastModified=1");
				db.execSQL("DROP TABLE temp_offlineTrips");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		if (version == 9) {
			db.execSQL("ALTER TABLE tracks ADD big_photo TEXT DEFAULT ''");
		}
		// Creates offline with one row per offlineTrips row, then the offlineMaps table without
		// the three step-14 columns.
		if (version == 10 ) {
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE offline ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ "type INTEGER," 
						+ "net_id INTEGER,"
						+ "add_time INTEGER)");
				// add_time takes trivialLastModified and net_id takes netId. Each row gets a fresh
				// _id, so two offlineTrips rows become two offline rows.
				db.execSQL("INSERT INTO offline(add_time, net_id) SELECT trivialLastModified add_time, netId net_id FROM offlineTrips");
				// The insert leaves type empty. offline was just created, so this sets type 0 on
				// exactly the copied rows.
				db.execSQL("UPDATE offline SET type=0");
				
				db.execSQL("CREATE TABLE offlineMaps ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ "summary TEXT,"
						+ "last_modified_summary INTEGER,"
						+ "last_modified_map_file INTEGER,"
						+ "size_summary INTEGER,"
						+ "map_url TEXT,"
						+ "last_modified_points INTEGER,"
						+ "size INTEGER,"
						+ "netId INTEGER,"
						+ "size_points INTEGER,"
						+ "cover TEXT,"
						+ "size_map_file INTEGER,"
						+ "size_basic_info INTEGER,"
						+ "last_modified_basic_info INTEGER,"
						+ "subTitle INTEGER,"
						+ "lastModified INTEGER,"
						+ "status INTEGER,"
						+ "name TEXT,"
						+ "route_map_summary TEXT,"
						+ "download_process INTEGER,"
						+ "route_map_poi TEXT)"
						);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		// Rebuilds offlineTrips with tracksJson as BLOB. The copy leaves tracksJson out, so it
		// becomes NULL, and writes 0 into lastModified; a row with lastModified 1 and some
		// tracksJson ends with 0 and NULL.
		if (version == 11) {
			// newOfflineTrips only holds the old rows until delTmpTable drops it.
			String rename = "ALTER TABLE offlineTrips RENAME TO "
					+ "newOfflineTrips";
			String copy = "INSERT INTO offlineTrips (_id, cover, days, "
					+ "lastModified, trivialLastModified, mileages, name, "
					+ "netId, recommendations, startTime, tracks, downEnd, "
					+ "scheduleJson) SELECT _id, cover, days, 0, "
					+ "trivialLastModified, mileages, name, netId, "
					+ "recommendations, startTime, tracks, downEnd, "
					+ "scheduleJson FROM " + "newOfflineTrips";
			String delTmpTable = "DROP TABLE " + "newOfflineTrips";
			try {
				Logger.debug("debug", "version == 11 update");
				db.beginTransaction();
				db.execSQL(rename);
				db.execSQL("CREATE TABLE offlineTrips ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "cover TEXT,"
						+ "days INTEGER,"
						+ "lastModified INTEGER,"
						+ "trivialLastModified INTEGER,"
						+ "mileages INTEGER,"
						+ "name TEXT,"
						+ "netId INTEGER,"
						+ "recommendations INTEGER,"
						+ "startTime INTEGER,"
						+ "tracks INTEGER,"
						+ "downEnd INTEGER,"
						+ "tracksJson BLOB," + "scheduleJson TEXT)");
				db.execSQL(copy);
				db.execSQL(delTmpTable);
				db.setTransactionSuccessful();
				Logger.debug("debug", "version == 11 update successful");
			} catch (Exception e) {
				db.setVersion(10);
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		// IF NOT EXISTS makes this a no-op on a file that already has center_point. A failure is
		// logged and the step rolled back instead of thrown.
		if (version == 12) {
			try {
				Logger.info("database", "execSQL");
				db.beginTransaction();
				db.execSQL("CREATE TABLE IF NOT EXISTS center_point ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ "center_centerArea TEXT,"
						+ "center_secondary TEXT,"
						+ "center_latitude TEXT,"
						+ "center_key TEXT,"
						+ "center_longitude TEXT"
						+ ")");
				db.setTransactionSuccessful();
				Logger.info("database", "----onUpgrade createCenterPointTable");
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("database", "创建中心点数据库失败");
			}finally {
				db.endTransaction();
			}
		}
		if (version == 13) {
			db.execSQL("ALTER TABLE users ADD isHunter INTEGER DEFAULT 0");
		}
		if (version == 14) {
			db.execSQL("ALTER TABLE offlineMaps ADD dateFrom TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE offlineMaps ADD dateTo TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE offlineMaps ADD trackCount INTEGER DEFAULT 0");
		}
		// LIMIT 0 returns no rows, but the cursor still lists the table's columns, so
		// getColumnIndex gives -1 only when isBindWechat is missing. ALTER TABLE ADD on an
		// existing column would fail with a duplicate column name.
		if (version == 15) {
			// Installs created at version 14 already have the column from onCreate.
			Cursor c = db.rawQuery("SELECT * FROM users LIMIT 0", null);
			boolean hasColumn = c.getColumnIndex("isBindWechat") >= 0;
			c.close();
			if (!hasColumn)
				db.execSQL("ALTER TABLE users ADD isBindWechat INTEGER DEFAULT 0");
		}
	}
	
	
	/**
	 * synchronized stops two threads from each building a helper. Only the first call's context is
	 * used, and only its application context is kept.
	 */
	public static synchronized Database getInstance(Context context) {
		if (instance == null) {
			instance = new Database(context.getApplicationContext());
		}
		return instance;
	}
	
	
	
}
