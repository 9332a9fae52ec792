/*
 * Wraps a rotation in degrees, 0 by default, in a native object. initNativeObject creates it once
 * and finalize releases it when a handle exists.
 */
package com.galnetra.magic.view;

/**
 * The angle a view is turned by.
 */
public class Rotation {

    public float degree = 0;

    public transient long mNativeObject = 0;

    private native long createNativeObject(float degree);

    private native void nativeRelease(long obj);

    public long initNativeObject() {
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(degree);
        }
        return mNativeObject;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Skipped when initNativeObject never ran.
        if (mNativeObject != 0) {
            nativeRelease(mNativeObject);
        }
    }
}
