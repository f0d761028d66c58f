/*
 * Stand-in for Flutter's embedding, which no registry here serves: only the members this project and
 * its start call. Messages cross as plain Java objects on the sender's thread, with no codec.
 */
package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

/** Serves Registrar-based plugins: each registrar hands out the engine's platform messenger. */
public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /**
     * pluginKey is ignored; Flutter's rejects a reused key.
     */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return () -> flutterEngine.getDartExecutor().getBinaryMessenger();
    }
}
