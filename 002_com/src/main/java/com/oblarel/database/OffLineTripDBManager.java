/*
 * Stores and reads offline trips in the "offlineTrips" table of the shared Database instance, with
 * netId as the key for every lookup, update and delete. Writes build their columns with
 * toContentValues, and reads turn cursor rows back into OffLineTrip objects with cursorToTrip, or
 * with cursorToTripWithTracks when tracksJson is needed. The query and write methods are
 * synchronized, so calls on one manager instance run one at a time. Each write method turns a
 * positive row id or row count into 1 and passes any other result through unchanged. The downEnd
 * flag is stored as the integer 0 or 1.
 */
package com.oblarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oblarel.bean.OffLineTrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineTripDBManager {

    /**
     * Shared instance from Database.getInstance, used for every read and write in this class.
     */
    private Database database;
    
    /**
     * Integer encoding of the boolean downEnd column.
     */
    private final int FLAG_OFF = 0;
    private final int FLAG_ON = 1;

    public OffLineTripDBManager(Context context) {
        database = Database.getInstance(context);
    }


    /**
     * 存储trip
     * @param offLineTrip trip
     * @return 成功为1，否则为insert的返回值
     */
    public synchronized long insertTrip(OffLineTrip offLineTrip) {
        long result = database.getWritableDatabase().insert("offlineTrips", null,
                toContentValues(offLineTrip));

        // Insert returns the new row id, so any positive id counts as success and becomes 1.
        if (result > 0) {
            result = 1;
        }
        return result;
    }
    
    /**
     * 更新trip
     * @param offLineTrip trip
     * @return 成功为1，否则为update的返回值
     */
    public synchronized long updateTrip(OffLineTrip offLineTrip) {
        // Overwrites every column from toContentValues, including tracksJson and downEnd, on all
        // rows with this netId. If no row matches, the result is 0 and nothing is inserted.
        long result = database.getWritableDatabase().update("offlineTrips", toContentValues(offLineTrip),
                "netId=?", new String[] {offLineTrip.netId + ""});
       
        if (result > 0) {
            result = 1;
        }
        return result;
    }

    /**
     * 更新scheduleJson
     * @param netId trip id
     * @param json json字符串
     * @return long
     */
    public synchronized long updateScheduleJson(final long netId, final String json) {
        ContentValues values = new ContentValues();
        values.put("scheduleJson", json);
        // Only scheduleJson changes. toContentValues never writes this column, so insertTrip and
        // updateTrip leave it alone.
        long result = database.getWritableDatabase().update("offlineTrips", values,
                "netId=?", new String[] {netId + ""});

        if (result > 0) {
            result = 1;
        }
        return result;
    }

    /**
     * 根据trip id查询scheduleJson
     * @param netId trip id
     * @return scheduleJson，没有时为空字符串
     */
    public synchronized String getScheduleJson(long netId) {
        String json = "";
        Cursor cur = database.getReadableDatabase().query("offlineTrips",
                new String[] {"scheduleJson"}, "netId=?",
                new String[] {netId+""},
                null, null, null, null);
        if (cur != null) {
            // If several rows share the netId, the value from the last row wins. The empty string
            // is returned only when no row matches.
            while (cur.moveToNext()) {
                json = cur.getString(0);
            }
            cur.close();
        }

        return json;
    }

    /**
     * 根据trip id查询trip
     * @param netId trip id
     * @return trip
     */
    public synchronized OffLineTrip getTrip(long netId) {        
        OffLineTrip offLineTrip = null;
        // A null projection selects all columns, including tracksJson, which
        // cursorToTripWithTracks reads. Only the first matching row is used, and null is returned
        // when there is none.
        Cursor cur = database.getReadableDatabase().query("offlineTrips", null, "netId=?",
                new String[] { netId + "" }, null, null, null);
        if (cur != null) {
            if (cur.moveToNext()) {
                offLineTrip = cursorToTripWithTracks(cur);
            }
            cur.close();
        }

        return offLineTrip;
    }
    
    /**
     * 读取trip，不包含完整的trip，不读取tracksJson
     * @param offset 开始位置
     * @param limit 取得行数
     * @return trip list
     */
    public synchronized List getTrips(int offset, int limit) {
        List list = new ArrayList();
        // Builds the SQL "offset, count" LIMIT form. For example, offset 20 and limit 10 give "20,
        // 10", which skips 20 rows and returns the next 10, newest _id first.
        String lim = offset + ", " + limit;
        // tracksJson is left out of this projection, so these rows must be converted with
        // cursorToTrip and not with cursorToTripWithTracks.
        Cursor cur = database.getReadableDatabase().query("offlineTrips", new String[] {
                "_id", "cover", "days",
                "lastModified", "mileages",
                "name", "netId",
                "recommendations", "startTime",
                "tracks", "trivialLastModified",
                "downEnd" }, null, null, null, null, "_id DESC", lim);
        if (cur != null) {
            while (cur.moveToNext()) {
                list.add(cursorToTrip(cur));
            }
            cur.close();
        }
        return list;
    }
    
    /**
     * 获取trip的数量
     * @return trip的数量
     */
    public synchronized int getTripCount()
    {
        int count = 0;
        String[] columns = {"_id"};
        // Counts by selecting the _id of every row and taking the cursor's row count.
        Cursor cursor = database.getReadableDatabase().query("offlineTrips", columns, null, null, null, null, null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        
        return count;
    }
    
    /**
     * 设置下载完成状态
     * @param netId trip id
     * @param downEnd 下载完成吗
     * @return 成功与否
     */
    public synchronized long updateDownEnd(long netId, boolean downEnd) {
        ContentValues values = new ContentValues();
        // netId is written back with the same value the where clause matches, so the key does not
        // change.
        values.put("netId", netId);
        // Only downEnd actually changes. The result is 1 if any row with this netId was updated,
        // otherwise 0.
        values.put("downEnd", downEnd ? FLAG_ON : FLAG_OFF);
        long result = database.getWritableDatabase().update("offlineTrips", values,
                "netId=?", new String[] { netId + "" });
       
        if (result > 0) {
            result = 1;
        }

        return result;
    }
    
    public synchronized boolean hasTrip(long netId) {
        boolean hasTrip = false;
        Cursor cur = database.getReadableDatabase().query("offlineTrips", new String[] {"_id"},
                "netId=?", new String[] { netId + "" }, null, null, null);
        if (cur != null) {
            // True when at least one row has this netId.
            hasTrip = cur.getCount() > 0;
            cur.close();
        }

        return hasTrip;
    }
    
    public synchronized boolean isDownEnd(long netId) {
        boolean downEnd = false;
        Cursor cur = database.getReadableDatabase().query("offlineTrips", new String[] {"downEnd"},
                "netId=?", new String[] { netId + "" }, null, null, null);
        if (cur != null) {
            if (cur.moveToNext()) {
                // False when no row matches or when the stored value is anything other than
                // FLAG_ON.
                downEnd = cur.getInt(0) == FLAG_ON;
            }
            cur.close();
        }

        return downEnd;
    }
    
    public synchronized long getLastModified(long netId) {
        // -1 is returned when no row has this netId.
        long lastModified = -1;
        Cursor cur = database.getReadableDatabase().query("offlineTrips", new String[] {"lastModified"},
                "netId=?", new String[] { netId + "" }, null, null, null);
        if (cur != null) {
            if (cur.moveToNext()) {
                lastModified = cur.getLong(0);
            }
            cur.close();
        }
        
        return lastModified;
    }
    
    public synchronized long deleteTrip(long netid) {
        // Removes every row with this netId. The result is 1 if any row was deleted, otherwise 0.
        long result = database.getWritableDatabase().delete("offlineTrips",
                "netId=?", new String[] { netid + "" });

        if (result > 0) {
            result = 1;
        }
        return result;
    }
    
    public synchronized Map getNetIdNameMap() {
        Map map = new HashMap();
        Cursor cur = database.getReadableDatabase().query("offlineTrips",
                new String[] {"netId", "name"},
                null, null, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // Keys are boxed Long netIds. If two rows share a netId, the later row's name
                // replaces the earlier one.
                map.put(cur.getLong(0), cur.getString(1));
            }
            cur.close();
        }
        
        return map;
    }

    /**
     * The trip's id is not written, so _id comes from the database on insert and stays the same on
     * update. scheduleJson is also not written.
     */
    public ContentValues toContentValues(OffLineTrip offLineTrip) {
        ContentValues values = new ContentValues();
        values.put("cover", offLineTrip.cover);
        values.put("days", offLineTrip.days);
        values.put("lastModified", offLineTrip.lastModified);
        values.put("mileages", offLineTrip.mileages);
        values.put("name", offLineTrip.name);
        values.put("netId", offLineTrip.netId);
        values.put("recommendations", offLineTrip.recommendations);
        values.put("startTime", offLineTrip.startTime);
        values.put("tracks", offLineTrip.tracks);
        values.put("tracksJson", offLineTrip.tracksJson);
        values.put("trivialLastModified", offLineTrip.trivialLastModified);
        values.put("downEnd", offLineTrip.downEnd ? FLAG_ON : FLAG_OFF);

        return values;
    }

    /**
     * 将cursor转换为trip
     * @param cur cursor
     * @return trip
     */
    public OffLineTrip cursorToTrip(Cursor cur) {
        OffLineTrip trip = new OffLineTrip();
        trip.id = cur.getLong(cur.getColumnIndex("_id"));
        trip.cover = cur.getString(cur.getColumnIndex("cover"));
        trip.days = cur.getInt(cur.getColumnIndex("days"));
        trip.lastModified = cur.getLong(cur.getColumnIndex("lastModified"));
        trip.mileages = cur.getInt(cur.getColumnIndex("mileages"));
        trip.name = cur.getString(cur.getColumnIndex("name"));
        trip.netId = cur.getLong(cur.getColumnIndex("netId"));
        trip.recommendations = cur.getInt(cur.getColumnIndex("recommendations"));
        trip.startTime = cur.getLong(cur.getColumnIndex("startTime"));
        trip.tracks = cur.getInt(cur.getColumnIndex("tracks"));
        trip.trivialLastModified = cur.getLong(cur.getColumnIndex("trivialLastModified"));
        // Any nonzero value reads as true here, while isDownEnd accepts only FLAG_ON.
        trip.downEnd = cur.getInt(cur.getColumnIndex("downEnd")) == 0 ? false : true;

        return trip;
    }

    /**
     * 将cursor转换为trip,包含tracksJson
     * @param cur cursor
     * @return trip
     */
    public OffLineTrip cursorToTripWithTracks(Cursor cur) {        
        OffLineTrip trip = cursorToTrip(cur);
        // The cursor must include the tracksJson column. The projection in getTrips does not,
        // while the one in getTrip does.
        trip.tracksJson = cur.getString(cur.getColumnIndex("tracksJson"));
        return trip;
    }
}
