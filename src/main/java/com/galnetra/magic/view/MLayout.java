/*
 * A view's x, y, width and height, each 0 by default, copied into a native object on the first
 * initNativeObject call. finalize frees that object when the Java object is collected.
 */
package com.galnetra.magic.view;

/**
 * Where a view sits in the window.
 */
public class MLayout {

    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;

    public transient long mNativeObject = 0;

    private native long createNativeObject(float x, float y, float width, float height);

    private native void nativeRelease(long obj);

    public long initNativeObject() {
        // The fields are read only here, so edits after the first call leave the native copy
        // unchanged.
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(x, y, width, height);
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
