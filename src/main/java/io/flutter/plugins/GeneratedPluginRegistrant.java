package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import oss.flutter.OssFlutterPlugin;

/**
 * The app's plugin registrant (the Flutter tool writes it in a real app): adds every plugin of this
 * project that no other code adds.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new OssFlutterPlugin());
    }
}
