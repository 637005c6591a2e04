package com.oblarel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 火星数据库 操作类
 */
public class MarsDatabase extends SQLiteOpenHelper {
	
	private static MarsDatabase instance;
	/**
	 * An absolute path, so the helper opens this exact file rather than one in the default
	 * database folder.
	 */
	public static final String path = PathUtility.getDbDir().getPath() + "/Mars";
	private Context context;
	
	/**
	 * Shared by all instances. It stops a second copy within the process until getValue resets it.
	 */
	private static boolean copied;
	
	private boolean initialized = false;

	private MarsDatabase(Context context) {
		// Version 1 with empty onCreate and onUpgrade: all content comes from the copied asset
		// file, not from SQL here.
		super(context, path, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}
	
	/**
	 * Returns the "value" column for the row whose key matches, or -1 (no shift) when no row
	 * matches. The database is closed after each lookup and reopened on the next call.
	 */
	public synchronized int getValue(int key) {
		int value = -1;
		if (!initialized) {
			try {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query("mars", null, "key = ?", new String[] { key + "" }, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					value = cursor.getInt(cursor.getColumnIndex("value"));
				}
				if (cursor != null)
					cursor.close();
				db.close();
			} catch (SQLiteException e) {
				// 查询失败时删除数据库文件并重新复制
				Logger.debug("debug", "no table!!");
				// After a failed query the helper is closed and the singleton cleared. The file is
				// deleted and copied again, so the next getInstance opens a fresh copy. This call
				// still returns -1.
				this.close();
				instance = null;
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				try {
					copied = false;
					MarsDatabase.copyBigDataBase(context);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
		}
		return value;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * 复制大文件
	 * 
	 * @param context
	 * @throws IOException
	 */
	public static void copyBigDataBase(Context context) throws IOException {
		// copied is set before copying, so a copy that throws is not retried until the flag is
		// reset.
		if (!copied) {
			copied = true;
			// Part 100 is written before part 101 into one file. The order builds the single
			// database file and must not change.
			OutputStream myOutput = new FileOutputStream(path);
			try {
				try {
					// 复制文件
					copyAsset(context, myOutput, 100);
					// 复制文件
					copyAsset(context, myOutput, 101);
				} finally {
					myOutput.close();
				}
			} catch (IOException e) {
				new File(path).delete();
				throw e;
			}
		}
	}

	/**
	 * 复制每个文件
	 * 
	 * @param context
	 * @param myOutput
	 *            文件输出流
	 * @param num
	 *            每个文件的尾缀
	 * @throws IOException
	 */
	private static void copyAsset(Context context, OutputStream myOutput,
			int num) throws IOException {
		InputStream myInput = context.getAssets().open("Mars.db." + num); // 打开复制文件
		try {
			byte[] buffer = new byte[1024];
			int length;
			// 复制
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// 关闭文件流
			myInput.close();
		}
	}

	/***
	 * 检查数据库文件能否以只读方式打开
	 * @return 能打开时为 true
	 */
	public static boolean databaseExists() {
		SQLiteDatabase db = null;
		try {
			// A missing or unreadable file throws SQLiteException here and yields false.
			db = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exit yet.
		}
		if (db != null) {
			db.close();
		}
		return db != null ? true : false;
	}
	
	public static synchronized MarsDatabase getInstance(Context context) {
		if (instance == null) {
			// 首次获取实例时，若数据库不存在则拷贝数据库文件
			boolean isExist = MarsDatabase.databaseExists();
			Logger.debug("debug", "check database = " + isExist);
			if (!isExist) {
				try {
					MarsDatabase.copyBigDataBase(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			instance = new MarsDatabase(context);
		}
		return instance;
	}

}
