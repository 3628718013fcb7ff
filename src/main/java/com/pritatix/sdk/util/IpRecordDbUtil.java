/*
 * Caches one country value per IP string in a one-table SQLite database, reached through a
 * process-wide singleton. The helper is created lazily on the first query or save and reused
 * afterwards. Both public methods are synchronized on the singleton, so reads and writes never
 * overlap.
 */
package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * IP 归属国家的本地记录（SQLite，库 pritatix_ip.db，表 ip_record）
 */
public class IpRecordDbUtil {
    private static final String DB_NAME = "pritatix_ip.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ip_record";

    private static IpRecordDbUtil _instance = null;
    private SQLiteOpenHelper mHelper;

    private IpRecordDbUtil() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized IpRecordDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new IpRecordDbUtil();
        }
        return _instance;
    }

    private SQLiteDatabase getDB(Context context) {
        if (mHelper == null) {
            // Holds the application context, so the helper keeps no reference to whatever Activity
            // the caller passed in.
            mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // ip is the primary key, so each IP has at most one row.
                    db.execSQL("CREATE TABLE " + TABLE + " (ip TEXT PRIMARY KEY, country TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The helper caches the open database, so repeated calls reuse one connection.
        return mHelper.getWritableDatabase();
    }

    /**
     * 记录的国家，没有记录返回 null
     */
    public synchronized String queryIp(Context context, String ip) {
        Cursor cursor = getDB(context).query(TABLE, new String[]{"country"}, "ip = ?", new String[]{ip}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存（或覆盖）IP 的国家
     */
    public synchronized void saveIp(Context context, String ip, String country) {
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("country", country);
        // CONFLICT_REPLACE removes an existing row with the same ip before inserting, so saving
        // twice keeps only the last country.
        getDB(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
