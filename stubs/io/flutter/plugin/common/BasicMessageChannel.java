/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.plugin.common;

public class BasicMessageChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMessageHandler(MessageHandler handler) {
        // A null handler throws later; Flutter's unregisters.
        messenger.setMessageHandler(name, (message, reply) -> handler.onMessage(message, reply::reply));
    }

    public void send(Object message, Reply reply) {
        messenger.send(name, message, reply);
    }

    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply extends BinaryMessenger.Reply {
    }
}
