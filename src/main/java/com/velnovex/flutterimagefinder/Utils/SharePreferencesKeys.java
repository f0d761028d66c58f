/*
 * Holds the scan filter keys that SPUtils reads; they carry the "flutter." prefix that Flutter's
 * shared_preferences plugin adds, so values written from Dart match.
 */
package com.velnovex.flutterimagefinder.Utils;

public class SharePreferencesKeys {

    // 图片大小日期设置
    public static String IMAGE_DATE = "flutter.imgScanSettingTime";
    public static String IMAGE_SIZE = "flutter.imgScanSettingSize";
    // 视频大小日期设置
    public static String VIDEO_DATE = "flutter.videoScanSettingTime";
    public static String VIDEO_SIZE = "flutter.videoScanSettingSize";

    // 文件大小日期设置
    public static String FILE_DATE = "flutter.fileScanSettingTime";
    public static String FILE_SIZE = "flutter.fileScanSettingSize";
}
