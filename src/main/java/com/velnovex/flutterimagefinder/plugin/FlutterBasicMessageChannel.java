/*
 * Sets up a basic message channel with the standard codec. Incoming messages are logged and
 * answered with "ok", and sendMessage pushes a message to Dart through the same static channel.
 * registerWith must run before sendMessage, because messageChannel is null until then.
 */
package com.velnovex.flutterimagefinder.plugin;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

public class FlutterBasicMessageChannel implements BasicMessageChannel.MessageHandler {
    private static final String TAG = "BasicMessageChannel";
    public static final String CHANNEL = "flutter_adradio/plugin";
    /**
     * Static, so every instance sends through the channel from the most recent registerWith call.
     */
    static BasicMessageChannel messageChannel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        messageChannel = new BasicMessageChannel(registrar.messenger(), CHANNEL, StandardMessageCodec.INSTANCE);
        messageChannel.setMessageHandler(new FlutterBasicMessageChannel());
    }

    public void sendMessage(String msg, BasicMessageChannel.Reply reply) {
        Log.d(TAG, "sendMessage:  string " + msg);
        messageChannel.send(msg, reply);
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        Log.d(TAG, "onMessage: " + message);
        reply.reply("ok");
    }
}
