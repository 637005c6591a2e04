/*
 * Holds the path of the time zone database file and copies the bundled "TimeZone" asset to that
 * path. The helper's create and upgrade hooks do nothing.
 */
package com.oblarel.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblarel.utility.PathUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimeZoneDatabase extends SQLiteOpenHelper{

	public static final String databasePath = PathUtility.getDbDir().getPath()+"/TimeZone";

	protected TimeZoneDatabase() {
		super((Context) null, (String) null, 1, new SQLiteDatabase.OpenParams.Builder().build());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * FileOutputStream replaces any existing file at databasePath. The copy runs in 1024-byte
	 * chunks until read stops returning a positive count, and the nested finally blocks close the
	 * input and then the output even when a read or write throws.
	 */
	public static void copyBigDataBase(Context context) throws IOException{
		String outFileName = databasePath;
		OutputStream fout = new FileOutputStream(outFileName);
		try {
		
		AssetManager assetManager = context.getAssets();
		InputStream fin = assetManager.open("TimeZone");
		try {
		
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = fin.read(buffer)) > 0){
			fout.write(buffer, 0, length);
		}
		fout.flush();
		} finally {
		fin.close();
		}
		} finally {
		fout.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
