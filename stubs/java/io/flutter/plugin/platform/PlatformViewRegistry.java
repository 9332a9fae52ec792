// Stand-in for Flutter's PlatformViewRegistry. The Dart side creates a view of a registered type
// by calling "create" {id, viewType, params} on the channel "flutter/platform_views".
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewRegistry(final Context context, BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get(call.<String>argument("viewType"));
                if (factory == null) {
                    result.error("error", "unknown view type", null);
                    return;
                }
                int id = call.<Integer>argument("id");
                // Unlike real Flutter, params aren't decoded through a factory codec, no size is
                // read, and a reused id replaces the earlier view instead of failing.
                views.put(id, factory.create(context, id, call.argument("params")));
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.remove(call.<Integer>argument("id"));
                if (view != null) {
                    view.dispose();
                }
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }
}
