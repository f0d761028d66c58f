/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.plugin.common;

/** Messages cross as Java objects here, so the codec only names itself. */
public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
