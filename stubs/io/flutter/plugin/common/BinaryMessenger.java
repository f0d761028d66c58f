/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message, Reply reply);

    void setMessageHandler(String channel, Handler handler);

    interface Handler {
        void onMessage(Object message, Reply reply);
    }

    interface Reply {
        void reply(Object reply);
    }
}
