package com.galnetra.magic.app;

import android.content.Context;

import com.galnetra.magic.app.statistics.StatisticsHelper;
import com.galnetra.magic.push.AppPush;

import io.sentry.android.core.SentryAndroid;

public final class MainApplication extends io.flutter.app.FlutterApplication {
    
    private final boolean checkPrivacyAgreement() {
        return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.KEY_PRIVACY_AGREEMENT", false);
    }
    
    public final void initConfig() {
        SentryAndroid.init(this, SentryOptionsConfigurer.INSTANCE);
        StatisticsHelper.INSTANCE.initSHWAnalytics(this);
        // 推送初始化放到后台线程执行
        new Thread(() -> AppPush.INSTANCE.init(this)).start();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        if (checkPrivacyAgreement()) {
            initConfig();
        }
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    public MainApplication() {
        super();
    }
}
