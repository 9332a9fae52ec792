package com.galnetra.magic.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnetra.magic.app.push.PushMethodChannelPlugin;
import com.galnetra.magic.live.LiveOrMeetEndChecker;
import com.galnetra.magic.live.communication.OpenActivityConfigsKt;
import com.galnetra.magic.live.communication.OpenActivityHelperKt;
import com.galnetra.magic.live.transfer.FlutterRequestTransfer;

import pridedex.NativePageRegistry;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainActivity extends io.flutter.embedding.android.FlutterActivity {
    public static boolean mIsActive;
    @NotNull
    public static final com.galnetra.magic.app.MainActivity.Companion Companion = new Companion();
    
    private final boolean isSchemeCall(android.content.Intent intent) {
        return intent != null && "xinjinrongmei".equals(intent.getScheme());
    }
    
    private final void webCall(android.content.Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null && data.getHost() != null && data.getQuery() != null) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("page", data.getHost());
                page.put("query", data.getQuery());
                Map<String, Object> arguments = Collections.singletonMap("data", page);
                new MethodChannel(PushMethodChannelPlugin.Companion.getGMessenger(), PushMethodChannelPlugin.FLUTTER_CHANNEL_NAME)
                        .invokeMethod("onWebCall", arguments);
            }
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActive = true;
        NativePageRegistry.Companion.register(OpenActivityConfigsKt.getACTIVITY_LIVE_PUSH(),
                new Function2<Context, HashMap<String, Object>, Unit>() {
                    @Override
                    public Unit invoke(Context context, HashMap<String, Object> args) {
                        OpenActivityHelperKt.openLivePushActivity(MainActivity.this, args);
                        return Unit.INSTANCE;
                    }
                });
        getFlutterEngine().getPlugins().add(new PushMethodChannelPlugin());
        getFlutterEngine().getPlugins().add(new ConfigMethodChannelPlugin());
        FlutterRequestTransfer.INSTANCE.init(getFlutterEngine().getDartExecutor());
        new LiveOrMeetEndChecker(this).checkLastJobisEnd();
        if (getIntent().getBooleanExtra("PopupPushActivity", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> PushPopupActivity.Companion.onSysNoticeOpened(MainActivity.this), 1000L);
        }
        if (isSchemeCall(getIntent())) {
            webCall(getIntent());
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsActive = false;
    }
    
    @Override
    public void onNewIntent(@NotNull Intent intent) {
        super.onNewIntent(intent);
        if (isSchemeCall(intent)) {
            webCall(intent);
        }
    }
    
    public MainActivity() {
        super();
    }
    
    public static final class Companion {
        
        public final boolean getMIsActive() {
            return MainActivity.mIsActive;
        }
        
        public final void setMIsActive(boolean isActive) {
            MainActivity.mIsActive = isActive;
        }
        
        public final void launch(@NotNull Context context, boolean isPopPush) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("PopupPushActivity", isPopPush);
            context.startActivity(intent);
        }
        
        public Companion() {
            super();
        }
    }
}
