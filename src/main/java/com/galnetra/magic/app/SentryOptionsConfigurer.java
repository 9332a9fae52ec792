package com.galnetra.magic.app;

public final class SentryOptionsConfigurer implements io.sentry.core.Sentry.OptionsConfiguration<io.sentry.android.core.SentryAndroidOptions> {
    public static final SentryOptionsConfigurer INSTANCE = new SentryOptionsConfigurer();
    
    @java.lang.Override()
    public final void configure(@org.jetbrains.annotations.NotNull()
    io.sentry.android.core.SentryAndroidOptions options) {
        options.setBeforeSend(SentryBeforeSendFilter.INSTANCE);
    }
}
