package com.galnetra.magic.app;

import io.sentry.core.SentryEvent;
import io.sentry.core.SentryLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SentryBeforeSendFilter implements io.sentry.core.SentryOptions.BeforeSendCallback {
    public static final SentryBeforeSendFilter INSTANCE = new SentryBeforeSendFilter();
    
    @Override
    @Nullable
    public final SentryEvent execute(@NotNull SentryEvent event, @Nullable Object hint) {
        // DEBUG 级别的事件不上报
        return SentryLevel.DEBUG == event.getLevel() ? null : event;
    }
}
