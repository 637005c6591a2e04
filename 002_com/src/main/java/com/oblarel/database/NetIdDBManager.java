/*
 * Maps a local id and a type to a network id in the "ids" table. Each method is synchronized on
 * this manager, opens its own handle from the NetDatabase helper and closes it before it returns,
 * so no handle outlives a call.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NetIdDBManager {
    private NetDatabase netDatabase;

    public NetIdDBManager(Context context) {
        netDatabase = new NetDatabase(context);
    }

    /**
     * 数据库操作再次封装，保证线程安全，每个操作在数据库操作完成之后，关闭数据库
     *
     * @param lId
     * @param nId
     * @param type
     * @return
     */
    public synchronized int insertNetId(long lId, long nId, int type) {
        int result = 0;
        SQLiteDatabase db = netDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lId", Long.valueOf(lId));
        values.put("nId", Long.valueOf(nId));
        values.put("type", Integer.valueOf(type));
        // insert returns the new row id, or -1 when the row could not be written, so only a
        // positive id counts as success.
        long id = db.insert("ids", null, values);
        if (id > 0) {
            result = 1;
        }
        if (db != null)
        {
            db.close();
        }
        return result;
    }

    /**
     * 根据本地ID获取网络ID
     * @param lId
     * @param type
     * @return
     */
    public synchronized long getNetId(long lId, int type) {
        long id = -1;
        SQLiteDatabase db = netDatabase.getReadableDatabase();
        // Both arguments are bound as text. When several rows match, only the first row's nId is
        // returned; when none match, the result stays -1.
        Cursor cursor = db.query("ids", null, "lId=? and type=?", new String[]{lId + "", type + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("nId"));
            }
            cursor.close();
        }
        if (db != null)
        {
            db.close();
        }
        return id;
    }

    public synchronized int deleteNetId(long lId, int type) {
        SQLiteDatabase db = netDatabase.getWritableDatabase();
        int result = db.delete("ids", "lId=? and type=?", new String[]{lId + "", type + ""});
        if (db != null)
        {
            db.close();
        }
        // The count of deleted rows is reduced to 1 or 0, so a call that removes three duplicate
        // rows still returns 1.
        return result > 0 ? 1 : 0;
    }
}
