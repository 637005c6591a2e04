/*
 * Stores app accounts as rows of the users table and turns rows back into User objects, treating
 * the row with isUsing = 1 as the signed-in account. Writers build ContentValues from a User and
 * report 1 for success or 0 for failure instead of row ids or counts; readers copy cursor columns
 * field by field into a new User. Every method locks on the manager itself, so calls on one
 * instance run one at a time, while the SQLite handles come from the shared Database instance.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblarel.bean.User;
import com.oblarel.utility.Logger;

public class UserDBManager {

	/**
	 * Shared helper from Database.getInstance; it hands out the readable and writable
	 * SQLiteDatabase handles every method uses.
	 */
	private Database database;

	public UserDBManager(Context context) {
		database = Database.getInstance(context);
		Logger.e("oncreate db is " + database);
	}

	/**
	 * Inserts a new row and returns 1 when SQLite gives a positive row id, 0 otherwise (insert
	 * gives -1 on error, which maps to 0).
	 */
	public synchronized int addUser(User user) {
		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();

		String account = user.account;
		// A null or empty account or cookie is left out of the row, so that column keeps its table
		// default instead of an empty string.
		if (account != null && !account.isEmpty()) {
			values.put("account", account);
		}

		String cookie = user.cookie;
		if (cookie != null && !cookie.isEmpty()) {
			values.put("cookie", cookie);
		}

		// Flags are stored as 1 or 0 because the queries below match and read them as integers,
		// for example isUsing = '1'.
		if (user.isUsing) {
			values.put("isUsing", 1);
		} else {
			values.put("isUsing", 0);
		}

		values.put("netId", user.netId);
		values.put("isBindSina", user.isBindSina ? 1 : 0);
		values.put("isBindTencent", user.isBindTencent ? 1 : 0);
		values.put("isBindQq", user.isBindQq ? 1 : 0);
		values.put("isHunter", user.isHunter ? 1 : 0);

		// The userName column holds the whole string from toJsonString, not a plain name; both
		// readers pass it back through setUserName.
		values.put("userName", user.toJsonString());
		values.put("avatarNorm", user.avatarNorm);
		values.put("avatarSmall", user.avatarSmall);

		long rowid = db.insert("users", null, values);

		int num = 1;

		if (rowid <= 0) {
			num = 0;
		}

		return num;
	}

	/**
	 * Returns the user from the first row whose isUsing is 1, or null when there is no such row or
	 * reading the cursor fails.
	 */
	public User getUsingUser() {
		synchronized (this) {
			Logger.e("getUsingUser db is " + database);
			SQLiteDatabase db = database.getReadableDatabase();

			User user = null;

			String selection = "isUsing = ?";
			String[] params = { "1" };
			Cursor c = db.query("users", null, selection,
					params, null, null, null);

			if (c != null) {

				try {
					if (c.getCount() > 0) {
						// Only the first matching row is read; any other rows with isUsing = 1 are
						// ignored.
						c.moveToNext();
						int id = c.getInt(c.getColumnIndex("_id"));
						String account = c.getString(c
								.getColumnIndex("account"));
						String cookie = c.getString(c
								.getColumnIndex("cookie"));
						long netId = c.getLong(c
								.getColumnIndex("netId"));

						int iusing = c.getInt(c
								.getColumnIndex("isUsing"));
						int iBinding = c.getInt(c
								.getColumnIndex("isBindSina"));
						int tBinding = c
								.getInt(c
										.getColumnIndex("isBindTencent"));
						int qqBinding = c
								.getInt(c
										.getColumnIndex("isBindQq"));

						String userName = c
								.getString(c
										.getColumnIndex("userName"));
						String avatarSmall = c
								.getString(c.getColumnIndex("avatarSmall"));
						String avatarNorm = c
								.getString(c.getColumnIndex("avatarNorm"));
						int isHunter = c.getInt(c.getColumnIndex("isHunter"));

						boolean ising = false;
						if (iusing != 0) {
							ising = true;
						}

						boolean isbinding = false;
						if (iBinding != 0) {
							isbinding = true;
						}

						try {
							user = new User();
							user.id = id;
							user.account = account;
							user.cookie = cookie;
							user.isUsing = ising;
							user.isBindSina = isbinding;
							// Failures while copying these later fields are swallowed, so the user
							// is still returned with the fields set before the failure.
							try {
								user.netId = netId;
								user.setUserName(userName);
								user.avatarNorm = avatarNorm;
								user.avatarSmall = avatarSmall;
								user.isBindTencent = tBinding != 0 ? true
										: false;
								user.isBindQq = qqBinding != 0 ? true : false;
								user.isHunter = isHunter != 0 ? true : false;
							} catch (Exception e) {
							}
						} catch (Exception e) {
							user = null;
						}
					}
				} catch (Exception e) {
					// A failure while reading the cursor yields null rather than a half-built
					// user.
					user = null;
				} finally {
					// The cursor is closed on every path, including after an exception.
					c.close();
				}
			}

			return user;
		}
	}

	/**
	 * Looks up the first row with exactly this account and returns null when none matches; unlike
	 * getUsingUser, exceptions are not caught here, only the cursor is closed.
	 */
	public synchronized User getUserByAccount(String account) {
		SQLiteDatabase db = database.getReadableDatabase();

		User user = null;
		String selection = "account = ?";
		String[] params = { account };

		Cursor c = db.query("users", null, selection,
				params, null, null, null);

		if (c != null) {
			try {
			// The break at the end of the body makes this loop read at most one row.
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				String accountname = c.getString(c
						.getColumnIndex("account"));
				String cookie = c.getString(c
						.getColumnIndex("cookie"));
				long netId = c.getLong(c
						.getColumnIndex("netId"));

				int isUsing = c.getInt(c
						.getColumnIndex("isUsing"));
				int bindSina = c.getInt(c
						.getColumnIndex("isBindSina"));
				int bindTencent = c
						.getInt(c
								.getColumnIndex("isBindTencent"));
				int bindQq = c.getInt(c
						.getColumnIndex("isBindQq"));

				String userName = c.getString(c
						.getColumnIndex("userName"));
				String avatarSmall = c.getString(c.getColumnIndex("avatarSmall"));
				String avatarNorm = c.getString(c.getColumnIndex("avatarNorm"));

				boolean ising = false;
				if (isUsing != 0) {
					ising = true;
				}

				boolean binding = false;
				if (bindSina != 0) {
					binding = true;
				}

				user = new User();
				user.id = id;
				user.account = accountname;
				user.cookie = cookie;
				user.isUsing = ising;
				user.isBindSina = binding;
				user.netId = netId;
				user.setUserName(userName);
				user.avatarNorm = avatarNorm;
				user.avatarSmall = avatarSmall;
				user.isBindTencent = bindTencent != 0 ? true : false;
				user.isBindQq = bindQq != 0 ? true : false;
				break;
			}
			} finally {
				c.close();
			}
		}

		return user;
	}

	/**
	 * Rewrites the row whose _id equals user.id, leaving account untouched; returns 1 when at
	 * least one row changed and 0 when none matched, for example an id of 0 for a user never
	 * stored.
	 */
	public synchronized int updateUser(User user) {

		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The Boolean overloads of ContentValues.put are used here; SQLite stores them as 1 or 0,
		// matching the integers addUser writes.
		values.put("isUsing", user.isUsing);
		values.put("cookie", user.cookie);
		values.put("netId", user.netId);
		values.put("isBindSina", user.isBindSina);
		values.put("isBindTencent", user.isBindTencent);
		values.put("isBindQq", user.isBindQq);
		values.put("userName", user.toJsonString());
		values.put("avatarNorm", user.avatarNorm);
		values.put("avatarSmall", user.avatarSmall);
		values.put("isHunter", user.isHunter ? 1 : 0);

		// user.id + "" turns the int id into the string form that selection arguments need.
		int rowCount = db.update("users", values,
				"_id=?", new String[] { user.id + "" });
		int num = -1;

		if (rowCount > 0) {
			num = 1;
		} else {
			num = 0;
		}

		return num;
	}

	/**
	 * Writes only the Sina flag of the row with user.id and gives the same 1 or 0 result as
	 * updateUser.
	 */
	public synchronized int updateSinaBind(User user) {

		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("isBindSina", user.isBindSina);

		int rowCount = db.update("users", values,
				"_id=?", new String[] { user.id + "" });
		int num = -1;

		if (rowCount > 0) {
			num = 1;
		} else {
			num = 0;
		}

		return num;
	}

	/**
	 * Same as updateSinaBind, for the QQ flag.
	 */
	public synchronized int updateQqBind(User user) {

		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("isBindQq", user.isBindQq);

		int rowCount = db.update("users", values,
				"_id=?", new String[] { user.id + "" });
		int num = -1;

		if (rowCount > 0) {
			num = 1;
		} else {
			num = 0;
		}

		return num;
	}

	/**
	 * Same pattern for the isBindWechat column.
	 */
	public synchronized int updateWechatBind(User user) {

		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("isBindWechat", user.isBindWechat);

		int rowCount = db.update("users", values,
				"_id=?", new String[] { user.id + "" });
		int num = -1;

		if (rowCount > 0) {
			num = 1;
		} else {
			num = 0;
		}

		return num;
	}

	/**
	 * Sets isUsing to 0 on every row (no where clause), so no account is in use until a row is
	 * written with isUsing set again.
	 */
	public synchronized void clearUsingUser() {
		SQLiteDatabase db = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("isUsing", 0);
		db.update("users", values, null, null);
	}

}
