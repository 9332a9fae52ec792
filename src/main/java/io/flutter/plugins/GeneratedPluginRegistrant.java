package io.flutter.plugins;

import app.share.SharePlugin;
import app.webview.VideoPlayerPlugin;
import com.galnetra.magic.rtc.FlutterMagicRtcPlugin;
import flutter.analytics.FlutterAnalyticsPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import oss.flutter.OssFlutterPlugin;
import pridedex.FlutterMgcUtilPlugin;

/**
 * The app's plugin registrant (the Flutter tool writes it in a real app): adds every plugin of this
 * project that no other code adds.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new VideoPlayerPlugin());
        flutterEngine.getPlugins().add(new OssFlutterPlugin());
        flutterEngine.getPlugins().add(new SharePlugin());
        flutterEngine.getPlugins().add(new FlutterAnalyticsPlugin());
        flutterEngine.getPlugins().add(new FlutterMgcUtilPlugin());
        flutterEngine.getPlugins().add(new FlutterMagicRtcPlugin());
    }
}
