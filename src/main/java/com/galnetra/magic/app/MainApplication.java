package com.galnetra.magic.app;

import com.galnetra.magic.app.statistics.StatisticsHelper;
import com.galnetra.magic.push.AppPush;

import io.sentry.android.core.SentryAndroid;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0002J\u0006\u0010\u0005\u001a\u00020\u0006J\b\u0010\u0007\u001a\u00020\u0006H\u0016J\b\u0010\b\u001a\u00020\u0006H\u0016\u00a8\u0006\t", d2 = {"Lcom/galnetra/magic/app/MainApplication;",
        "Lio/flutter/app/FlutterApplication;", "()V", "checkPrivacyAgreement", "", "initConfig", "", "onCreate",
        "onTerminate", "app_release"}, k = 1, mv = {1, 4, 2})
public final class MainApplication extends io.flutter.app.FlutterApplication {
    
    private final boolean checkPrivacyAgreement() {
        return getSharedPreferences("FlutterSharedPreferences", 0).getBoolean("flutter.KEY_PRIVACY_AGREEMENT", false);
    }
    
    public final void initConfig() {
        SentryAndroid.init(this, SentryOptionsConfigurer.INSTANCE);
        StatisticsHelper.INSTANCE.initSHWAnalytics(this);
        // 推送初始化放到后台线程执行
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            AppPush.INSTANCE.init(this);
            return Unit.INSTANCE;
        });
    }
    
    @java.lang.Override()
    public void onCreate() {
        super.onCreate();
        if (checkPrivacyAgreement()) {
            initConfig();
        }
    }
    
    @java.lang.Override()
    public void onTerminate() {
        super.onTerminate();
    }
    
    public MainApplication() {
        super();
    }
}
