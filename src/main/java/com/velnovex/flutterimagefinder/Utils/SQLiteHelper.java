/*
 * Opens the database and, when the file is first created, creates only the video_cache table with
 * two TEXT columns. No table is created here for the bgm_cache or video_save names.
 */
package com.velnovex.flutterimagefinder.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static String Video_Cache_TB_NAME = "video_cache";

    public static String BGM_Cache_TB_NAME = "bgm_cache";

    public static String Video_Save_TB_NAME = "video_save";

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + Video_Cache_TB_NAME + " (tempNetUrl TEXT, tempLocalPath TEXT)");
    }

    /**
     * onUpgrade is empty, so raising VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
