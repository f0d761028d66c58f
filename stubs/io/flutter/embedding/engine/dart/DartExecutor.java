/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Holds the two ends of one loop: the platform's end and an end that stands for the Dart code. What
 * one end sends on a channel reaches the handler that the other end set for that channel.
 */
public class DartExecutor {
    private final End platformEnd = new End();
    private final End dartEnd = new End();

    public DartExecutor() {
        platformEnd.peer = dartEnd;
        dartEnd.peer = platformEnd;
    }

    public BinaryMessenger getBinaryMessenger() {
        return platformEnd;
    }

    public BinaryMessenger getDartMessenger() {
        return dartEnd;
    }

    private static class End implements BinaryMessenger {
        private final Map<String, Handler> handlers = new HashMap<>();
        private End peer;

        @Override
        public void send(String channel, Object message, Reply reply) {
            Handler handler = peer.handlers.get(channel);
            // With no handler, reply never runs; Flutter replies null.
            if (handler != null) {
                handler.onMessage(message, reply != null ? reply : ignored -> { });
            }
        }

        @Override
        public void setMessageHandler(String channel, Handler handler) {
            handlers.put(channel, handler);
        }
    }
}
