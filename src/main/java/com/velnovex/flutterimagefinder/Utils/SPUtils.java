/*
 * Reads the image, video and file scan filter codes from the "FlutterSharedPreferences" store
 * under the keys in SharePreferencesKeys. Each value is read as a long and cast to int. A missing
 * key gives 0, which ScanVideoAsyncTask.isLegal treats as no limit.
 */
package com.velnovex.flutterimagefinder.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static int getImgScanSettingTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // getLong throws ClassCastException if the key holds a value of another type; the int cast
        // only keeps the low 32 bits.
        return (int) sp.getLong(SharePreferencesKeys.IMAGE_DATE, 0);
    }

    public static int getImgScanSettingSize(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return (int) sp.getLong(SharePreferencesKeys.IMAGE_SIZE, 0);
    }

    public static int getVideoScanSettingTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return (int) sp.getLong(SharePreferencesKeys.VIDEO_DATE, 0);
    }

    public static int getVideoScanSettingSize(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return (int) sp.getLong(SharePreferencesKeys.VIDEO_SIZE, 0);
    }

    public static int getFileScanSettingTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return (int) sp.getLong(SharePreferencesKeys.FILE_DATE, 0);
    }

    public static int getFileScanSettingSize(Context context){
        SharedPreferences sp = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return (int) sp.getLong(SharePreferencesKeys.FILE_SIZE, 0);
    }
}
