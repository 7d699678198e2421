/*
 * Opens the app's SQLite file through Android's SQLiteOpenHelper, which calls onCreate once when
 * the file is first made and onUpgrade when the stored version is below DATABASE_VERSION. Both
 * paths end with the history-location table from DBConfig in place, holding an id, name, address,
 * coordinates, city and county.
 */
package com.seltevel.cctong.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "bluehorse_user.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 构造函数 构造函数中的第二个参数是数据库名称
     *
     * @param mContext
     */
    public DatabaseHelper(Context mContext) {
        // Passing null as the third argument selects the default cursor factory.
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建SQLite数据库的函数 在第一次创建数据库时调用
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        System.out.println("创建表");

        /*
         * 以下为sql语句，来创建数据表
         */
        String sql_location = "CREATE TABLE " + DBConfig.TABLENAME_HISTORY_LOCATION + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(30)," +
                "address varchar(30)," +
                "latitude double," +
                "longitude double," +
                "city varchar(30)," +
                "county varchar(30)" +
                ");";

        sqLiteDatabase.execSQL(sql_location);

    }

    /**
     * 当数据库版本号发生改变时，这个函数会被调用
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println("数据表更新");
        Log.e("update", "数据表更新");
        //删除当前已存在的表
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DBConfig.TABLENAME_HISTORY_LOCATION);
        // Any saved location rows are lost, because the table is dropped before it is rebuilt;
        // reusing onCreate keeps the schema defined in one place.
        onCreate(sqLiteDatabase);
    }
}
