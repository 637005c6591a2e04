/*
 * Opens a separate database file, NetDatabase, at version 1 with two tables: ids, pairing an lId
 * with an optional nId and type, and DELETED, holding nId and type. Each constructor call makes a
 * new helper, and upgrades change nothing.
 */
package com.oblarel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetDatabase extends SQLiteOpenHelper {
	
	public NetDatabase(Context context) {
		super(context, "NetDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ids ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "lId INTEGER NOT NULL,"
				+ "nId INTEGER,"
				+ "type INTEGER " 
				+ ")");
		
		db.execSQL("CREATE TABLE DELETED ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "nId INTEGER NOT NULL,"
				+ "type INTEGER " + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
