/*
 * Holds a crop rectangle (origin rx, ry; size width, height) in Java fields and mirrors it into a
 * native object that initNativeObject creates on first call and finalize releases. Ratio fits the
 * largest centred rectangle of a target aspect ratio inside a frame, and resetRatio later
 * recomputes it and pushes the result to an existing native object.
 */
package com.galnetra.magic.view;

public class MCrop {

    public int rx = 0;
    public int ry = 0;
    public int width = 0;
    public int height = 0;
    /**
     * True only for crops built by Ratio; resetRatio's early exits apply only while it is false,
     * as after the coordinate or no-argument constructors.
     */
    public boolean ratio = false;

    /**
     * Native handle, 0 until initNativeObject runs; transient, so Java serialization skips it.
     */
    public transient long mNativeObject = 0;

    private native long createNativeObject(int x, int y, int width, int height);

    private native void nativeRelease(long obj);

    private native void resetCrop(long nativeObj, int x, int y, int width, int height);

    public MCrop() {

    }

    /**
     * 创建不拉伸裁剪，裁剪最大区域
     */
    public static MCrop Ratio(int width, int height, int r_width, int r_height) {
        MCrop mCrop = new MCrop();
        mCrop.transLayout(width, height, r_width, r_height);
        return mCrop;
    }

    /**
     * Example: a 1920x1080 frame with a 1:1 target gives p_r 1.78 > c_r 1, so the crop is
     * 1080x1080 at rx 420; a 1080x1920 frame with 16:9 gives 1080x607 at ry 656. Ratios within
     * 0.05 of each other leave the rectangle all zero.
     */
    private void transLayout(int width, int height, int r_width, int r_height) {
        ratio = true;
        float p_r = (float) width / height;
        float c_r = (float) r_width / r_height;
        if (Math.abs(p_r - c_r) < 0.05) {
        }
        else if (p_r > c_r) {
            this.height = height;
            this.width = (int) (this.height * c_r);
            this.rx = (width - this.width) / 2;
        }
        else {
            this.width = width;
            this.height = (int) (this.width / c_r);
            this.ry = (height - this.height) / 2;
        }
    }

    /**
     * For a non-ratio crop, a target equal to height/width at 90, -90 or 270 degrees, or to
     * width/height at 180, returns false, and equal to width/height at 0 returns true, all without
     * changes. Otherwise, with a native object, the rectangle is zeroed, recomputed from the new
     * frame and target as in transLayout and sent through resetCrop; without one the fields stay
     * and the result is true.
     */
    public boolean resetRatio(int width, int height, int r_width, int r_height, int degree) {
        // ratios are compared by the first two characters of their string form
        String s_c_r = String.valueOf((float)this.height / this.width * 1000);
        if(s_c_r.length() >= 2){
            s_c_r = s_c_r.substring(0, 2);
        }

        String s_c_r_r = String.valueOf((float) r_width / r_height * 1000);
        if(s_c_r_r.length() >= 2){
            s_c_r_r = s_c_r_r.substring(0, 2);
        }

        String s_p_r = String.valueOf((float)this.width / this.height * 1000);
        if(s_p_r.length() >= 2){
            s_p_r = s_p_r.substring(0, 2);
        }

        if((!ratio && s_c_r.equals(s_c_r_r) && (degree == 90 || degree == -90 || degree == 270))){
            return false;
        }else if((!ratio && s_p_r.equals(s_c_r_r) && (degree == 180))){
            return false;
        }else if((!ratio && s_p_r.equals(s_c_r_r) && degree == 0)){
            return true;
        }

        if (mNativeObject != 0) {
            float p_r_r = (float) width / height;
            float c_r_r_r = (float) r_width / r_height;
            rx = 0;
            ry = 0;
            this.width = 0;
            this.height = 0;
            if (Math.abs(p_r_r - c_r_r_r) < 0.05) {
                resetCrop(mNativeObject, rx, ry, this.width, this.height);
            } else if (p_r_r > c_r_r_r) {
                this.height = height;
                this.width = (int) (this.height * c_r_r_r);
                this.rx = (width - this.width) / 2;
            } else {
                this.width = width;
                this.height = (int) (this.width / c_r_r_r);
                this.ry = (height - this.height) / 2;
            }
            resetCrop(mNativeObject, rx, ry, this.width, this.height);
        }
        return true;
    }

    public MCrop(int x, int y, int width, int height) {
        ratio = false;
        this.rx = x;
        this.ry = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the rectangle and ratio flag but not mNativeObject, so the copy gets its own native
     * object on its first initNativeObject call.
     */
    public MCrop(MCrop mCrop) {
        this.rx = mCrop.rx;
        this.ry = mCrop.ry;
        this.width = mCrop.width;
        this.height = mCrop.height;
        this.ratio = mCrop.ratio;
    }

    public long initNativeObject() {
        if (mNativeObject == 0) {
            mNativeObject = createNativeObject(rx, ry, width, height);
        }
        return mNativeObject;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if(mNativeObject != 0){
            nativeRelease(mNativeObject);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getRx() {
        return rx;
    }

    public int getRy() {
        return ry;
    }

    public int getWidth() {
        return width;
    }


}
