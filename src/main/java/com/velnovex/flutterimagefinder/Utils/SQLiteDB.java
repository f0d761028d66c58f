/*
 * A singleton that opens flutter.db through SQLiteHelper once and keeps a single writable
 * connection for the process. Both insert methods add a tempNetUrl/tempLocalPath row to the
 * video_cache table.
 */
package com.velnovex.flutterimagefinder.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteDB {

    public static final String TAG = "SQLiteDB";
    /**
     * 数据库名
     */
    public static final String DB_NAME = "flutter.db";

    /**
     * 数据库版本
     */
    public static final int VERSION = 1;

    private static SQLiteDB sqliteDB;

    private SQLiteDatabase db;

    /**
     * 将构造方法私有化
     */
    private SQLiteDB(Context context) {
        // The inserts write to SQLiteHelper's video_cache table, which its onCreate creates with a
        // new flutter.db.
        SQLiteHelper dbHelper = new SQLiteHelper(context, DB_NAME, null, VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 获取SQLiteDB的实例。
     */
    public synchronized static SQLiteDB getInstance(Context context) {
        // The method is synchronized, so concurrent first calls build only one instance; only the
        // first caller's context opens the database, and later contexts are ignored.
        if (sqliteDB == null) {
            sqliteDB = new SQLiteDB(context);
        }
        return sqliteDB;
    }

    public void insertImageCache(String url, String path) {
        ContentValues values = new ContentValues();
        values.put("tempNetUrl", url);
        values.put("tempLocalPath", path);
        // A null url or path is stored as SQL NULL, since the columns have no constraints.
        db.insert(SQLiteHelper.Video_Cache_TB_NAME, null, values);
    }

    public void insertVideoSave(String url, String path) {
        ContentValues values = new ContentValues();
        values.put("tempNetUrl", url);
        values.put("tempLocalPath", path);
        // Writes the same columns to the same table as insertImageCache.
        db.insert(SQLiteHelper.Video_Cache_TB_NAME, null, values);
    }
}
