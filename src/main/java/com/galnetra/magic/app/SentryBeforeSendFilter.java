package com.galnetra.magic.app;

import io.sentry.core.SentryLevel;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u0018\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\u0010\0\u001a\t\u0018\u00010\u0001\u00a2\u0006\u0002\b\u00022\u000b\u0010\u0003\u001a\u00070\u0001\u00a2\u0006\u0002\b\u00042\r\u0010\u0005\u001a\t\u0018\u00010\u0006\u00a2\u0006\u0002\b\u0002H\n\u00a2\u0006\u0002\b\u0007", d2 = {"<anonymous>",
        "Lio/sentry/core/SentryEvent;", "Lorg/jetbrains/annotations/Nullable;", "event",
        "Lorg/jetbrains/annotations/NotNull;", "hint", "", "execute"}, k = 3, mv = {1, 4, 2})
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
