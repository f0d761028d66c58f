/*
 * Hosts the Flutter UI and bridges it to the native scanners. Calls on the base method channel
 * start or cancel an image, video or file scan, or register a video file with the media store.
 * Each scan gets a fresh MyDataHandler, and that handler forwards the scan's progress counts,
 * "scanFinish" markers and matched paths to Flutter through the shared EventChannelPlugin.
 * Starting a scan cancels the previous one of the same kind and sets its handler's flag so
 * already-queued messages are dropped. The event plugin is registered after the method handler is
 * set, and handlers reach it only when they process a message.
 */
package com.velnovex.flutterimagefinder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.velnovex.flutterimagefinder.AsyncTask.ScanFileAsyncTask;
import com.velnovex.flutterimagefinder.AsyncTask.ScanImageAsyncTask;
import com.velnovex.flutterimagefinder.AsyncTask.ScanVideoAsyncTask;
import com.velnovex.flutterimagefinder.plugin.EventChannelPlugin;
import com.velnovex.flutterimagefinder.plugin.FlutterBasicMessageChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class MainActivity extends FlutterActivity {
    /**
     * The Dart side must use this exact name for its MethodChannel, and the method-name constants
     * below must match the strings Dart sends.
     */
    private static final String CHANNEL = "com.velnovex.flutterimagefinder/base_channel";
    ScanImageAsyncTask scanImageAsyncTask;
    ScanVideoAsyncTask scanVideoAsyncTask;
    ScanFileAsyncTask scanFileAsyncTask;
    EventChannelPlugin eventChannelPlugin;
    MethodChannel methodChannel;
    private MyDataHandler imageHandler, videoHandler, fileHandler;
    private static final String Method_Scan_All_Photo = "Scan_All_Photo";
    private static final String Method_Cancel_Scan_All_Photo = "Cancel_Scan_All_Photo";
    private static final String Method_Scan_All_Video = "Scan_All_Video";
    private static final String Method_Cancel_Scan_All_Video = "Cancel_Scan_All_Video";
    private static final String Method_Scan_All_File = "Scan_All_File";
    private static final String Method_Cancel_Scan_All_File = "Cancel_Scan_All_File";
    private static final String Method_Insert_Video_Gallery = "Insert_Video_Gallery";
    /**
     * Holds the Result of the most recent call, replaced on each incoming call.
     */
    MethodChannel.Result result;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);

        // Flutter delivers method calls on the platform main thread, so each MyDataHandler created
        // here binds to the main looper, and its isCancel flag is written and read on that same
        // thread.
        methodChannel.setMethodCallHandler((call, result) -> {
            this.result = result;
            switch (call.method) {
                case Method_Scan_All_Photo:
                    // Each scan gets its own handler, so cancelling one kind drops only that
                    // scan's messages. A previous task of the same kind is cancelled first.
                    if (scanImageAsyncTask != null) {
                        // cancel(true) interrupts the worker, but messages it has already queued
                        // would still arrive; setting the old handler's flag discards them before
                        // the new scan starts.
                        scanImageAsyncTask.cancel(true);
                        imageHandler.isCancel = true;
                    }
                    imageHandler = new MyDataHandler();
                    scanImageAsyncTask = new ScanImageAsyncTask(this, imageHandler);
                    scanImageAsyncTask.execute("all");

                    break;
                case Method_Cancel_Scan_All_Photo:
                    // Does nothing before the first scan of this kind; cancelling twice only
                    // repeats the flag write.
                    if (scanImageAsyncTask != null) {
                        scanImageAsyncTask.cancel(true);
                        imageHandler.isCancel = true;
                    }
                    break;
                case Method_Scan_All_Video:
                    if (scanVideoAsyncTask != null) {
                        scanVideoAsyncTask.cancel(true);
                        videoHandler.isCancel = true;
                    }
                    videoHandler = new MyDataHandler();
                    scanVideoAsyncTask = new ScanVideoAsyncTask(this, videoHandler);
                    scanVideoAsyncTask.execute("all");
                    break;
                case Method_Cancel_Scan_All_Video:
                    if (scanVideoAsyncTask != null) {
                        scanVideoAsyncTask.cancel(true);
                        videoHandler.isCancel = true;
                    }
                    break;
                case Method_Scan_All_File:
                    if (scanFileAsyncTask != null) {
                        scanFileAsyncTask.cancel(true);
                        fileHandler.isCancel = true;
                    }
                    fileHandler = new MyDataHandler();
                    scanFileAsyncTask = new ScanFileAsyncTask(this, fileHandler);
                    scanFileAsyncTask.execute("all");
                    break;
                case Method_Cancel_Scan_All_File:
                    if (scanFileAsyncTask != null) {
                        scanFileAsyncTask.cancel(true);
                        fileHandler.isCancel = true;
                    }
                    break;
                case Method_Insert_Video_Gallery:
                    // The path comes from the call's "video_path" argument and is passed on
                    // unchanged.
                    String video_path = call.argument("video_path");
                    saveVideo(getApplicationContext(), new File(video_path));
                    break;
                // Unknown method names fall through silently.
                default:
                    break;
            }
        });

        eventChannelPlugin = EventChannelPlugin.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger());
        // Registered through the shim registry because this plugin takes the older Registrar-style
        // entry point.
        FlutterBasicMessageChannel.registerWith(new ShimPluginRegistry(flutterEngine).registrarFor(FlutterBasicMessageChannel.class.getName()));
    }


    /**
     * Inserts a media-store row describing the file, then sends a media-scanner broadcast carrying
     * the Uri the insert returned.
     */
    public static void saveVideo(Context context, File videoFile) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = getVideoContentValues(videoFile, System.currentTimeMillis());
        Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * All three date columns receive the same currentTime value, in milliseconds. The MIME type is
     * always video/mp4 whatever the file's extension, and SIZE is File.length, which is 0 for a
     * missing file.
     */
    public static ContentValues getVideoContentValues(File videoFile, long currentTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime);
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        return values;
    }

    /**
     * Inner class so it can read the activity's plugin; one per scan, with that scan's cancel flag.
     * Runs on the looper of the thread that created it.
     */
    public class MyDataHandler extends Handler {
        private boolean isCancel = false;

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // 3000: progress count or finish marker, 4000: path of a matching file
            switch (message.what) {
                // Both codes take the same path: obj is either an Integer count, the "scanFinish"
                // String or a matched file path, and Flutter receives it unchanged.
                case 3000:
                case 4000:
                    // Set when this handler's scan is replaced or cancelled, so late messages from
                    // that task never reach Flutter.
                    if (isCancel) {
                        return;
                    }
                    eventChannelPlugin.send(message.obj);
                    break;
            }
        }
    }
}
