package com.galnetra.magic.app;

import io.sentry.core.SentryLevel;

public final class SentryBeforeSendFilter implements io.sentry.core.SentryOptions.BeforeSendCallback {
    public static final SentryBeforeSendFilter INSTANCE = new SentryBeforeSendFilter();
    
    @java.lang.Override()
    @org.jetbrains.annotations.Nullable()
    public final io.sentry.core.SentryEvent execute(@org.jetbrains.annotations.NotNull()
    io.sentry.core.SentryEvent event, @org.jetbrains.annotations.Nullable()
    java.lang.Object hint) {
        // DEBUG 级别的事件不上报
        return SentryLevel.DEBUG == event.getLevel() ? null : event;
    }
}
