package com.galnetra.magic;

/**
 * Renders a window into a video file, in software (combine) or with the hardware codec
 * (combineByHWCodec). Both block until done; the native side reports progress (0 to 100) to the
 * registered callback and stops early once cancelCombine has been called.
 */
public class MagicCombine {

    public enum CombineStatus {
        SUCCESS, FAILURE, CANCEL
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public volatile ProgressCallback progressCallback;
    public volatile boolean cancelled = false;

    public void registProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    public void cancelCombine() {
        cancelled = true;
    }

    public CombineStatus combine(MWindow window, String outputPath) {
        return CombineStatus.values()[combine(window, outputPath, false)];
    }

    public CombineStatus combineByHWCodec(MWindow window, String outputPath) {
        return CombineStatus.values()[combine(window, outputPath, true)];
    }

    private native int combine(MWindow window, String outputPath, boolean hwCodec);
}
