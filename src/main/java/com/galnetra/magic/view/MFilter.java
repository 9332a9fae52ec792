/*
 * Carries a filter's name and an intensity that defaults to 1 into a native object.
 * initNativeObject creates that object once, and finalize releases it.
 */
package com.galnetra.magic.view;

/**
 * A named filter and its strength.
 */
public class MFilter {

    public String name = "";
    public float intensity = 1;

    public transient long mNativeObject = 0;

    private native long createNativeObject(String name, float intensity);

    private native void nativeRelease(long obj);

    public long initNativeObject() {
        // The handle is built only once, so edits to name or intensity made later are not passed
        // on.
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(name, intensity);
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
