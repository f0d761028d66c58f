/*
 * Runs as a JUnit test on Robolectric and drives the app from system properties: each flutter.*
 * property becomes a long setting, and each name in calls is sent in turn on the base channel. The
 * resulting events, MediaStore rows and broadcasts are printed. An optional message then goes on
 * the basic message channel, and its reply is printed.
 */
package com.velnovex.flutterimagefinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnovex.flutterimagefinder.plugin.FlutterBasicMessageChannel;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Starts MainActivity on Robolectric and does the Dart code's part, printing what reaches Dart:
 * mvn -q test -Dtest=Start -Dstorage=DIR -Dcalls=Scan_All_Photo [-Dflutter.KEY=N] [-Dvideo_path=FILE]
 * [-Dwait=MILLIS] [-Dmessage=TEXT]. Surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Map<String, Long> settings = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("flutter.")) {
                // A value that is not a whole number throws NumberFormatException and stops the
                // run.
                settings.put(name, Long.parseLong(System.getProperty(name)));
            }
        }
        Dart dart = new Dart(new File(System.getProperty("storage", ".")), settings);
        long wait = Long.parseLong(System.getProperty("wait", "3000"));
        for (String method : System.getProperty("calls", "").split(",")) {
            // An empty calls property splits into one empty name, and double commas give empty
            // names; both are skipped.
            if (method.isEmpty()) {
                continue;
            }
            System.out.println("call " + method);
            // Every call carries the video_path map; singletonMap accepts a null value, so the key
            // is present even when the property is unset.
            dart.call(method, Collections.singletonMap("video_path", System.getProperty("video_path")));
            // Calls that never send scanFinish wait the full time before their events print.
            dart.runUntilFinish(wait);
            for (Object event : dart.events) {
                System.out.println("event " + event);
            }
            // Cleared so the next call's wait and printout start from its own events.
            dart.events.clear();
            if (method.equals("Insert_Video_Gallery")) {
                Application application = RuntimeEnvironment.getApplication();
                for (ShadowContentResolver.InsertStatement row : shadowOf(application.getContentResolver()).getInsertStatements()) {
                    System.out.println("media store row " + row.getUri() + " " + row.getContentValues());
                }
                for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
                    System.out.println("broadcast " + broadcast.getAction() + " " + broadcast.getData());
                }
            }
        }
        String message = System.getProperty("message");
        if (message != null) {
            dart.messenger.send(FlutterBasicMessageChannel.CHANNEL, message, reply -> System.out.println("reply " + reply));
        }
    }
}
