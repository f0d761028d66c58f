/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads one value of a map of arguments; a missing key gives null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Null arguments throw; Flutter's returns null.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
