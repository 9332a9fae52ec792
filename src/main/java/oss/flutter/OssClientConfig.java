package oss.flutter;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the application context that the OSS clients are built with; the plugin sets it on every call.
 */
public final class OssClientConfig {
    @Nullable
    private Context context;
    public static final OssClientConfig INSTANCE = new OssClientConfig();

    private OssClientConfig() {
    }

    @Nullable
    public final Context getContext() {
        return this.context;
    }

    public final void setContext(@Nullable Context context) {
        this.context = context;
    }
}
