package com.galnetra.magic.view;

/**
 * A view of the window kept as a native object, created on the first initNativeObject call. Every
 * native call about it passes type.getType() along with the handle.
 */
public abstract class MView {

    public MediaType type;

    /**
     * transient keeps the native handle out of the JSON. 0 means no native object yet.
     */
    public transient long mNativeObject = 0;

    public abstract long createNativeObject();

    public long initNativeObject() {
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject();
        }
        return mNativeObject;
    }

    public enum MediaType {
        VIDEO(0, MVideoView.class),
        IMAGE(1, MImageView.class);

        public final int type;
        public final Class<? extends MMediaView> viewClass;

        MediaType(int type, Class<? extends MMediaView> viewClass) {
            this.type = type;
            this.viewClass = viewClass;
        }

        public int getType() {
            return type;
        }
    }
}
