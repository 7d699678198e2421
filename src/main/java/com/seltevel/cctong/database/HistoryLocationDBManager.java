/*
 * Reads and writes the history-location table through DatabaseHelper. Each call opens its own
 * database and closes it before returning. getLocations maps rows to LocationTip objects, highest
 * id first; isHasSameData looks for a name; saveLocation inserts one row; clearTable deletes all
 * rows.
 */
package com.seltevel.cctong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltevel.cctong.bean.LocationTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史地址表的读写
 */
public class HistoryLocationDBManager {

    /**
     * 最近保存的地址在前, 最多 limit 条
     */
    public List<LocationTip> getLocations(Context context, int limit) {
        List<LocationTip> list = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        // "_id DESC" puts the highest id first, and limit becomes the SQL LIMIT, e.g. 10 gives at
        // most ten rows.
        Cursor cursor = db.query(DBConfig.TABLENAME_HISTORY_LOCATION, null, null, null, null, null,
                "_id DESC", String.valueOf(limit));
        while (cursor.moveToNext()) {
            LocationTip tip = new LocationTip();
            // Columns are looked up by name, so a missing column throws IllegalArgumentException.
            tip.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            tip.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            tip.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            tip.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            tip.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
            tip.setCounty(cursor.getString(cursor.getColumnIndexOrThrow("county")));
            list.add(tip);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 清空历史地址, 有记录被删除时返回true
     */
    public boolean clearTable(Context context) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // A null where clause deletes every row and returns the count, so an already empty table
        // gives false.
        int count = db.delete(DBConfig.TABLENAME_HISTORY_LOCATION, null, null);
        db.close();
        return count > 0;
    }

    /**
     * 是否已有同名地址
     */
    public boolean isHasSameData(Context context, String name) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        // Only the name is matched exactly; address and coordinates are not compared.
        Cursor cursor = db.query(DBConfig.TABLENAME_HISTORY_LOCATION, null, "name = ?",
                new String[]{name}, null, null, null);
        // Any number of matches, duplicates included, gives true.
        boolean has = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return has;
    }

    public void saveLocation(Context context, String name, String address, String lat, String lon, String city, String county) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        // Coordinates arrive as strings and are stored as doubles; a null or non-numeric value
        // throws before the database is opened.
        values.put("latitude", Double.parseDouble(lat));
        values.put("longitude", Double.parseDouble(lon));
        values.put("city", city);
        values.put("county", county);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The row id returned by insert is not used.
        db.insert(DBConfig.TABLENAME_HISTORY_LOCATION, null, values);
        db.close();
    }
}
