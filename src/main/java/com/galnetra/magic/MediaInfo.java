/*
 * Holds a media file's size, duration, rotation, alpha flag and frame rate in immutable fields
 * that only the constructor sets. The getters just return those fields.
 */
package com.galnetra.magic;

/**
 * What the engine knows of a media file; the native getMediaInfo builds it.
 */
public class MediaInfo {
    public final int width;
    public final int height;
    public final long duration;
    public final int rotation;
    public final boolean alpha;
    public final int fps;

    /**
     * The native side builds instances through this constructor, so changing its parameters
     * changes the JNI signature that the native code must look up.
     */
    public MediaInfo(int width, int height, long duration, int rotation, boolean alpha, int fps) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.rotation = rotation;
        this.alpha = alpha;
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isAlpha() {
        return alpha;
    }

    public int getFps() {
        return fps;
    }
}
