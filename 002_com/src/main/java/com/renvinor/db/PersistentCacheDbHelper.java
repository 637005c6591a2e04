package com.renvinor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renvinor.log.Log;

import java.io.File;

/**
 * Helper class to support tile caching using sqlite database.
 *
 */
public class PersistentCacheDbHelper {
	/**
	 * The database stays open from construction until close(). Every other method does nothing
	 * once it is closed.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Creates a new cache database helper
	 * @param name database filename
	 */
	public PersistentCacheDbHelper(String name) {
		File dbFile = new File(name);
		// The parent directories must exist before SQLite can create the file.
		dbFile.getParentFile().mkdirs();
		
		// This is checked before opening, because opening creates the file.
		boolean create = !dbFile.exists();
		database = SQLiteDatabase.openOrCreateDatabase(name, null);
		if (create) {
			// Set larger page size for newly created database.
			try {
				// The page size only takes effect before the first table is written. So it is set
				// before CREATE TABLE, and only on new files. A failure is logged and ignored.
				database.compileStatement("PRAGMA page_size=4096").execute();
			} catch (RuntimeException e) {
				Log.d("PersistentCacheDbHelper: could not set page size!");
			}
		}
		// tileId is the primary key, so there is one row per tile. time holds milliseconds of the
		// last write or read.
		String createTableCommand = "CREATE TABLE IF NOT EXISTS persistent_cache (tileId INTEGER NOT NULL PRIMARY KEY, compressed BLOB, time INTEGER)";
		database.compileStatement(createTableCommand).execute();
	}

	/**
	 * Stores tile to cache.
	 * @param tileId tile identifier
	 * @param compressed compressed tile
	 */
	public void putTile(long tileId, byte[] compressed) {
		if (database.isOpen()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("tileId", tileId);
			contentValues.put("compressed", compressed);
			contentValues.put("time", System.currentTimeMillis());
			// A tileId that is already stored breaks the primary key. insert then returns -1, and
			// the old row stays unchanged.
			database.insert("persistent_cache", null, contentValues);
		}
	}

	/**
	 * Retrieves tile from cache.
	 * @param tileId tile identifier
	 * @return compressed tile or null, if tile is missing
	 */
	public byte[] getTile(long tileId) {
		byte[] compressed = null;
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery("SELECT compressed FROM persistent_cache WHERE tileId = ?", new String[] {Long.toString(tileId)});
			if (cursor != null) {
				// Only the first row is read; the primary key allows at most one. Reading a tile
				// also refreshes its time.
				while (cursor.moveToNext()) {
					SQLiteStatement updateStatement = database.compileStatement("UPDATE persistent_cache SET time = ? WHERE tileId = ?");
					updateStatement.bindLong(1, System.currentTimeMillis());
					updateStatement.bindLong(2, tileId);
					updateStatement.execute();
					updateStatement.close();
					compressed = cursor.getBlob(0);
					break;
				}
				cursor.close();
			}
		}
		return compressed;
	}

	/**
	 * Removes tile from cache.
	 * @param tileId tile identifier
	 */
	public void deleteTile(long tileId) {
		if (database.isOpen()) {
			SQLiteStatement statement = database.compileStatement("DELETE FROM persistent_cache WHERE tileId = ?");
			statement.bindLong(1, tileId);
			statement.execute();
			statement.close();
		}
	}

	/**
	 * Closes underlying database.
	 */
	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
