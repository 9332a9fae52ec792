/*
 * Mirrors an audio track's id, url and volume into a native object. initNativeObject creates that
 * object lazily and keeps its handle in mNativeObject, and finalize releases it.
 */
package com.galnetra.magic;

/**
 * An audio track mixed into the preview; the player keeps it by audioId.
 */
public class MAudio {

    public long audioId;
    public String mediaUrl = "";
    public float volume = 1;

    public transient long mNativeObject = 0;

    private native long createNativeObject(long audioId, String mediaUrl, float volume);

    private native void nativeRelease(long obj);

    public long initNativeObject() {
        // Zero means no native object exists yet. Later calls return the first handle, even if the
        // fields have changed since.
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(audioId, mediaUrl, volume);
        }
        return mNativeObject;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mNativeObject != 0) {
            nativeRelease(mNativeObject);
        }
    }
}
