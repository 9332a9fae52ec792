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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushMethodChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public Context context;
    public MethodChannel mChannel;
    @NotNull
    public static final String NATIVE_CHANNEL_NAME = "com.galnetra.magic/native_push";
    @NotNull
    public static final String FLUTTER_CHANNEL_NAME = "com.galnetra.magic/flutter_push";
    @NotNull
    public static final PushMethodChannelPlugin.Companion Companion = new PushMethodChannelPlugin.Companion();
    @Nullable
    public static volatile BinaryMessenger gMessenger;

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        gMessenger = binding.getBinaryMessenger();
        this.mChannel = new MethodChannel(binding.getBinaryMessenger(), NATIVE_CHANNEL_NAME);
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
            channel.setMethodCallHandler(null);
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
                        result.success(deviceId);
                        return;
                    }
                case "setApplicationIconBadgeNumber":
                    {
                        try {
                            String badgeNumber = call.argument("badgeNumber");
                            if (badgeNumber == null) {
                                badgeNumber = "0";
                            }

                            int count = Integer.parseInt(badgeNumber);
                            BadgeUtils.setCount(count, context);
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
                                }

                                @Override
                                public void onFailed(@Nullable String errorCode, @Nullable String errorMessage) {
                                }
                            });
                        } catch (Exception e) {
                        }

                        result.success("ok");
                        return;
                    }
                case "init":
                    {
                        try {
                            PushServiceFactory.getCloudPushService().bindAccount(call.argument("userId"), new CommonCallback() {
                                @Override
                                public void onSuccess(@Nullable String response) {
                                }

                                @Override
                                public void onFailed(@Nullable String errorCode, @Nullable String errorMessage) {
                                }
                            });
                        } catch (Exception e) {
                        }

                        result.success("ok");
                        return;
                    }
                default:
                    break;
            }
        }

    }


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
        }
   }
