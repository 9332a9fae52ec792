package com.galnetra.magic.app.push;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galnetra.magic.push.BadgeUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00122\u00020\u00012\u00020\u0002:\u0001\u0012B\u0005¢\u0006\u0002\u0010\u0003J\u0010\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bH\u0016J\u0010\u0010\f\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bH\u0016J\u0018\u0010\r\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0016R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e¢\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e¢\u0006\u0002\n\0¨\u0006\u0013",
            d2 = {"Lcom/galnetra/magic/app/push/PushMethodChannelPlugin;", "Lio/flutter/embedding/engine/plugins/FlutterPlugin;", "Lio/flutter/plugin/common/MethodChannel$MethodCallHandler;", "()V", "context", "Landroid/content/Context;", "mChannel", "Lio/flutter/plugin/common/MethodChannel;", "onAttachedToEngine", "", "binding", "Lio/flutter/embedding/engine/plugins/FlutterPlugin$FlutterPluginBinding;", "onDetachedFromEngine", "onMethodCall", "call", "Lio/flutter/plugin/common/MethodCall;", "result", "Lio/flutter/plugin/common/MethodChannel$Result;", "Companion", "app_release"}, k = 1, mv = {1, 4, 2})
public final class PushMethodChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public Context context;
    public MethodChannel mChannel;
    @NotNull
    public static final String NATIVE_CHANNEL_NAME = "com.galnetra.magic/native_push";
    @NotNull
    public static final String FLUTTER_CHANNEL_NAME = "com.galnetra.magic/flutter_push";
    @NotNull
    public static final PushMethodChannelPlugin.Companion Companion = new PushMethodChannelPlugin.Companion((DefaultConstructorMarker)null);
    @Nullable
    public static volatile BinaryMessenger gMessenger;

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        gMessenger = binding.getBinaryMessenger();
        this.mChannel = new MethodChannel(binding.getBinaryMessenger(), "com.galnetra.magic/native_push");
        MethodChannel channel = this.mChannel;
        if (channel != null) {
            channel.setMethodCallHandler(this);
        }

    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        gMessenger = null;
        MethodChannel channel = this.mChannel;
        if (channel != null) {
            channel.setMethodCallHandler((MethodChannel.MethodCallHandler)null);
        }

        this.mChannel = null;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch(method) {
                case "getDeviceId":
                    {
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        String deviceId = pushService.getDeviceId();
                        String message = "deviceId success " + deviceId;
                        result.success(deviceId);
                        return;
                    }
                case "setApplicationIconBadgeNumber":
                    {
                        try {
                            String badgeNumber = (String)call.argument("badgeNumber");
                            if (badgeNumber == null) {
                                badgeNumber = "0";
                            }

                            String message = "setApplicationIconBadgeNumber:" + badgeNumber;
                            int count = Integer.parseInt(badgeNumber);
                            String resultMessage = "setApplicationIconBadgeNumber result:" + BadgeUtils.setCount(count, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        result.success("ok");
                        return;
                    }
                case "destroy":
                    {
                        try {
                            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                                @Override
                                public void onSuccess(@Nullable String response) {
                                    String message = "unbind account success: " + response;
                                }

                                @Override
                                public void onFailed(@Nullable String errorCode, @Nullable String errorMessage) {
                                    String message = "unbind account failed: " + errorMessage;
                                }
                            });
                        } catch (Exception e) {
                            String message = "destroy error: " + e.getMessage();
                        }

                        result.success("ok");
                        return;
                    }
                case "init":
                    {
                        try {
                            PushServiceFactory.getCloudPushService().bindAccount((String)call.argument("userId"), new CommonCallback() {
                                @Override
                                public void onSuccess(@Nullable String response) {
                                    String message = "bind account success: " + response;
                                }

                                @Override
                                public void onFailed(@Nullable String errorCode, @Nullable String errorMessage) {
                                    String message = "bind account failed: " + errorMessage;
                                }
                            });
                        } catch (Exception e) {
                            String message = "init error: " + e.getMessage();
                        }

                        result.success("ok");
                        return;
                    }
                default:
                    break;
            }
        }

    }


    @Metadata(bv = {1, 0, 3}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\0R\u001c\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0086\u000e¢\u0006\u000e\n\0\u001a\u0004\b\b\u0010\t\"\u0004\b\n\u0010\u000b¨\u0006\f",
            d2 = {"Lcom/galnetra/magic/app/push/PushMethodChannelPlugin$Companion;", "", "()V", "FLUTTER_CHANNEL_NAME", "", "NATIVE_CHANNEL_NAME", "gMessenger", "Lio/flutter/plugin/common/BinaryMessenger;", "getGMessenger", "()Lio/flutter/plugin/common/BinaryMessenger;", "setGMessenger", "(Lio/flutter/plugin/common/BinaryMessenger;)V", "app_release"}, k = 1, mv = {1, 4, 2})
        public static final class Companion {
            @Nullable
            public final BinaryMessenger getGMessenger() {
                return PushMethodChannelPlugin.gMessenger;
            }

            public final void setGMessenger(@Nullable BinaryMessenger messenger) {
                PushMethodChannelPlugin.gMessenger = messenger;
            }

            public Companion() {
            }

            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }
        }
   }
