/*
 * Plays the Dart side of the app in Robolectric tests: it writes settings into the shared
 * preferences file, starts MainActivity, takes the Dart end of the engine's messenger, and records
 * every event-channel event in arrival order. Tests then send method calls on the base channel,
 * run the main looper until a finish event or a timeout, and read the recorded paths.
 */
package com.velnovex.flutterimagefinder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velnovex.flutterimagefinder.plugin.EventChannelPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Does the Dart code's part: settings, the calls on the base channel, and listening for events. */
class Dart {
    static final String CHANNEL = "com.velnovex.flutterimagefinder/base_channel";
    final List<Object> events = new ArrayList<>();
    final BinaryMessenger messenger;

    /** Stores each setting as a long, as Flutter's shared_preferences does, then starts the app. */
    Dart(File storage, Map<String, Long> settings) {
        // Set before the activity is built, so any storage lookup the app makes already sees this
        // folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        settings(settings);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getDartMessenger();
        // The handler goes on first and the listen call after it, since the plugin drops events
        // until a listener has given it a sink.
        messenger.setMessageHandler(EventChannelPlugin.CHANNEL, (event, reply) -> events.add(event));
        messenger.send(EventChannelPlugin.CHANNEL, new MethodCall("listen", null), null);
    }

    void settings(Map<String, Long> settings) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit();
        settings.forEach(editor::putLong);
        // commit writes synchronously, so a scan started right after reads the new values; keys
        // not in the map keep their earlier values.
        editor.commit();
    }

    void call(String method, Map<String, Object> arguments) {
        messenger.send(CHANNEL, new MethodCall(method, arguments), null);
    }

    /** Runs the main looper until "scanFinish" arrives or waitMillis pass. */
    void runUntilFinish(long waitMillis) throws InterruptedException {
        runUntil(() -> events.contains("scanFinish"), waitMillis);
    }

    void runUntil(BooleanSupplier done, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        // A timeout does not throw, so callers must check the events themselves; the final idle
        // runs tasks queued after the last check.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paths among the events, in the order they came. */
    List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof String && !"scanFinish".equals(event)) {
                paths.add((String) event);
            }
        }
        return paths;
    }
}
