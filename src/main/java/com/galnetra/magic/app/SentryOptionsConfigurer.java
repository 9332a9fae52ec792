package com.galnetra.magic.app;

import io.sentry.android.core.SentryAndroidOptions;

import org.jetbrains.annotations.NotNull;

public final class SentryOptionsConfigurer implements io.sentry.core.Sentry.OptionsConfiguration<io.sentry.android.core.SentryAndroidOptions> {
    public static final SentryOptionsConfigurer INSTANCE = new SentryOptionsConfigurer();
    
    @Override
    public final void configure(@NotNull SentryAndroidOptions options) {
        options.setBeforeSend(SentryBeforeSendFilter.INSTANCE);
    }
}
