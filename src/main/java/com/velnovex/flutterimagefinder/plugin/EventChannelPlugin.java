/*
 * Keeps the sink that the Dart side hands over on listen and passes each event to it. registerWith
 * builds one instance and sets it as the event channel's handler, and the caller keeps the
 * returned object to send with.
 */
package com.velnovex.flutterimagefinder.plugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Sends scan counts, paths and "scanFinish" to Dart. Events sent while Dart is not listening are
 * dropped.
 */
public class EventChannelPlugin implements EventChannel.StreamHandler {
    public static final String CHANNEL = "com.velnovex.flutterimagefinder/event_channel";
    private EventChannel.EventSink eventSink;

    public static EventChannelPlugin registerWith(BinaryMessenger messenger) {
        EventChannelPlugin plugin = new EventChannelPlugin();
        new EventChannel(messenger, CHANNEL).setStreamHandler(plugin);
        return plugin;
    }

    public void send(Object event) {
        if (eventSink != null) {
            eventSink.success(event);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // A second listen replaces the earlier sink, so events go only to the latest listener.
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
