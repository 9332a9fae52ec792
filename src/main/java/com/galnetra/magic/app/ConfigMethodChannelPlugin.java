/*
 * Opens a method channel when attached to a Flutter engine and answers its one method, initConfig,
 * by running the application's deferred setup. The application context stored on attach is what
 * onMethodCall later casts to MainApplication. Detaching removes the handler.
 */
package com.galnetra.magic.app;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the Flutter side run MainApplication.initConfig() once the user agrees to the privacy
 * agreement.
 */
public final class ConfigMethodChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    @NotNull
    public static final String NATIVE_CHANNEL_NAME = "com.galnetra.magic/native_config";
    public Context context;
    public MethodChannel mChannel;

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        this.mChannel = new MethodChannel(binding.getBinaryMessenger(), NATIVE_CHANNEL_NAME);
        this.mChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing the handler first stops calls that arrive after detach from reaching this
        // plugin.
        this.mChannel.setMethodCallHandler(null);
        this.mChannel = null;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        if ("initConfig".equals(call.method)) {
            ((MainApplication) context).initConfig();
            result.success("ok");
        } else {
            // Any other method name is reported back to Flutter as not implemented.
            result.notImplemented();
        }
    }
}
