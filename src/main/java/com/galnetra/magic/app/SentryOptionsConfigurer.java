package com.galnetra.magic.app;

import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u0012\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u000b\u0010\u0002\u001a\u00070\u0003\u00a2\u0006\u0002\b\u0004H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
        "", "options", "Lio/sentry/android/core/SentryAndroidOptions;", "Lorg/jetbrains/annotations/NotNull;",
        "configure"}, k = 3, mv = {1, 4, 2})
public final class SentryOptionsConfigurer<T extends io.sentry.core.SentryOptions> implements io.sentry.core.Sentry.OptionsConfiguration<io.sentry.android.core.SentryAndroidOptions> {
    public static final SentryOptionsConfigurer INSTANCE = new SentryOptionsConfigurer<>();
    
    @java.lang.Override()
    public final void configure(@org.jetbrains.annotations.NotNull()
    io.sentry.android.core.SentryAndroidOptions options) {
        options.setBeforeSend(SentryBeforeSendFilter.INSTANCE);
    }
}
