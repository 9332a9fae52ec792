/*
 * Pairs a subtitle's viewId with its text and hands both to a native object. The object is made on
 * the first initNativeObject call and released from finalize.
 */
package com.galnetra.magic.view;

/**
 * A subtitle layer mixed into the preview; the player keeps it by viewId.
 */
public class MMixSubtitleView {

    public long viewId;
    public String text = "";

    public transient long mNativeObject = 0;

    private native long createNativeObject(long viewId, String text);

    private native void nativeRelease(long obj);

    public long initNativeObject() {
        // 0 marks that there is no handle yet; every later call returns the same handle.
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(viewId, text);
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
