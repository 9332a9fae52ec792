package com.galnetra.magic;

import com.galnetra.magic.view.MMediaView;

import java.util.List;

/**
 * The timeline that previews, covers and combines read: its config (size, and duration in ms) and
 * its media views. The native object is created with it and holds the views' handles, so the
 * window keeps the views.
 */
public class MWindow {

    public final Config config;
    public final List<MMediaView> mediaViews;
    public long mNativeObject;

    private native long createNativeObject(int width, int height, long duration, long[] mediaViews);

    private native void nativeRelease(long obj);

    public MWindow(Config config, List<MMediaView> mediaViews) {
        this.config = config;
        this.mediaViews = mediaViews;
        long[] views = new long[mediaViews.size()];
        for (int i = 0; i < views.length; i++) {
            views[i] = mediaViews.get(i).initNativeObject();
        }
        mNativeObject = createNativeObject(config.width, config.height, config.duration, views);
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mNativeObject != 0) {
            nativeRelease(mNativeObject);
        }
    }

    public static class Config {
        public int width;
        public int height;
        public long duration;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
