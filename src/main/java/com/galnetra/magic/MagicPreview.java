/*
 * Wraps a native preview player in a Java object. A constructor passes the Surface, the timeline's
 * native handle and an optional RenderCallback to init, and keeps the returned handle in
 * nativeObject. Every later call passes that handle back to a matching native method. Playback
 * controls are synchronized on the instance, but the audio, subtitle, media and volume methods are
 * not. reset points the same handle at a new surface and timeline, then either shows one frame or
 * plays. release frees the handle and zeroes it, and finalize calls release as a fallback.
 */
package com.galnetra.magic;

import android.view.Surface;

import com.galnetra.magic.view.MMediaView;
import com.galnetra.magic.view.MMixSubtitleView;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 播放器预览对象，用于视频流的预览，可由代码产生的时间轴，作为数据源
 *
 */
public class MagicPreview {
    /**
     * The constructors and reset do not set this field; the callback they receive goes only to the
     * native init or reset call.
     */
    public RenderCallback renderCallback;
    /**
     * Timeline whose native handle the add and set methods send along with each item; reset
     * replaces it.
     */
    public MWindow mWindow;
    /**
     * Width and height come from the timeline config, not from the viewWidth and viewHeight
     * arguments; resetSurface passes these stored values on.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Handle returned by native init; 0 means released, and only release, totalDuration and
     * curPosition test for it.
     */
    public volatile long nativeObject;

    /**
     * 播放器预览对象，用于视频流的预览，可由代码产生的时间轴，作为数据源
     *
     * @param surface 可播放的显示surface
     * @param timeline 代码产生的时间轴，作为数据源
     */
    public MagicPreview(Surface surface, MWindow timeline) {
        // Defaults viewWidth to 0 and viewHeight to -1 with no callback; the native init decides
        // what these values mean.
        this(surface, timeline, 0, -1);
    }

    /**
     * 播放器预览对象，用于视频流的预览，可由代码产生的时间轴，作为数据源
     *
     * @param surface    可播放的显示surface
     * @param timeline   代码产生的时间轴，作为数据源
     * @param renderCallback     渲染回调
     */
    public MagicPreview(Surface surface, MWindow timeline, RenderCallback renderCallback) {
        this(surface, timeline, 0, -1, renderCallback);
    }


    /**
     * 播放器预览对象，用于视频流的预览，可由代码产生的时间轴，作为数据源
     *
     * @param surface    可播放的显示surface
     * @param timeline   代码产生的时间轴，作为数据源
     * @param viewWidth  设置Surface的宽度
     * @param viewHeight 设置Surface的高度
     * @param renderCallback     渲染回调
     */
    public MagicPreview(Surface surface, MWindow timeline, int viewWidth, int viewHeight, RenderCallback renderCallback) {
        mWindow = timeline;
        // timeline must be non-null, since its handle is read before init runs and its config is
        // read afterwards.
        nativeObject = init(surface, timeline.mNativeObject, viewWidth, viewHeight, renderCallback);
        width = timeline.getConfig().getWidth();
        height = timeline.getConfig().getHeight();
    }

    /**
     * 播放器预览对象，用于视频流的预览，可由代码产生的时间轴，作为数据源
     *
     * @param surface    可播放的显示surface
     * @param timeline   代码产生的时间轴，作为数据源
     * @param viewWidth  设置Surface的宽度
     * @param viewHeight 设置Surface的高度
     */
    public MagicPreview(Surface surface, MWindow timeline, int viewWidth, int viewHeight) {
        this(surface, timeline, viewWidth, viewHeight, null);
    }

    /**
     * Every control method calls this first, but its body is empty, so methods without their own
     * zero test pass nativeObject through unchanged.
     */
    private void checkNative() {
        // 目前不做任何检查
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * The zero test plus the reset to 0 mean an explicit release followed by finalize frees the
     * native object once; like the control methods it is synchronized, so it never frees the
     * native object during one of their calls.
     */
    public synchronized void release() {
        if (nativeObject != 0) {
            release(nativeObject);
        }
        nativeObject = 0;
    }

    public synchronized void seek(final long timestamp) {
        checkNative();
        seek(nativeObject, timestamp);
    }

    public synchronized void play(boolean autoRepeat) {
        checkNative();
        play(nativeObject, autoRepeat);
    }

    /**
     * Defaults autoRepeat to true.
     */
    public void play() {
        play(true);
    }

    /**
     * Returns the native value without conversion, while curPosition divides its value by
     * 1,000,000.
     */
    public synchronized long totalDuration() {
        checkNative();
        return nativeObject != 0 ? totalDuration(nativeObject) : 0;
    }

    /**
     * Not synchronized; the integer division truncates, so a native value of 2,999,999 gives 2.
     */
    public long curPosition() {
        checkNative();
        return nativeObject != 0 ? curPosition(nativeObject) / 1000000 : 0;
    }

    public synchronized void pause() {
        checkNative();
        pause(nativeObject);
    }

    public synchronized void stop() {
        checkNative();
        stop(nativeObject);
    }

    public synchronized int status() {
        checkNative();
        return status(nativeObject);
    }

    public synchronized void nextFrame() {
        checkNative();
        nextFrame(nativeObject);
    }

    public synchronized void preFrame() {
        checkNative();
        preFrame(nativeObject);
    }

    public synchronized void refresh() {
        checkNative();
        refresh(nativeObject);
    }

    /**
     * Uses view size 0 and -1, autoPlay true and no callback.
     */
    public void reset(Surface surface, long timeLinePtr, MWindow timeline, boolean firstFrameOnly) {
        reset(surface, timeLinePtr, timeline, firstFrameOnly, 0, -1);
    }

    public void reset(Surface surface, long timeLinePtr, MWindow timeline, boolean firstFrameOnly, int viewWidth, int viewHeight) {
        reset(surface, timeLinePtr, timeline, firstFrameOnly, viewWidth, viewHeight, true, null);
    }

    /**
     * Pauses outside the lock, then swaps timeline and native state under the lock so no
     * synchronized control call runs in between; width and height are refreshed afterwards. With
     * firstFrameOnly, a positive timeLinePtr is passed to seek as a timestamp, otherwise nextFrame
     * steps once. For example, reset(s, 0, t, true) runs pause, native reset, pause, then
     * nextFrame. Without firstFrameOnly, play(autoPlay) always runs, so autoPlay false means play
     * once without repeat, not stay paused.
     */
    public void reset(Surface surface, long timeLinePtr, MWindow timeline, boolean firstFrameOnly, int viewWidth, int viewHeight, boolean autoPlay, RenderCallback renderCallback) {
        pause();
        synchronized (this) {
            mWindow = timeline;
            reset(surface, nativeObject, timeLinePtr, timeline.mNativeObject, viewWidth, viewHeight, renderCallback);
        }
        width = timeline.getConfig().getWidth();
        height = timeline.getConfig().getHeight();
        if (firstFrameOnly) {
            pause();
            if (timeLinePtr > 0) {
                seek(timeLinePtr);
            } else {
                nextFrame();
            }
        } else {
            play(autoPlay);
        }
    }

    /**
     * Uses the timeline size kept in width and height, not a view size.
     */
    public void resetSurface(Surface surface) {
        resetSurface(surface, nativeObject, width, height);
    }


    //-----------------------以下是和native交互----------------
    private native long init(Surface surface, long timelinePtr, int viewWidth, int viewHeight, RenderCallback renderCallback);

    private native void resetSubtitles(long nativeObject, long nativeTimelineObject);

    private native void resetSvgSubtitles(long nativeObject, long nativeTransformAudioObject);

    private native void reset(Surface surface, long nativeObject, long timelinePtr, long timelineObject, int viewWidth, int viewHeight, RenderCallback renderCallback);

    private native void seek(long nativeObject, long timestamp);

    private native void play(long nativeObject, boolean play);

    private native long totalDuration(long nativeObject);

    private native long curPosition(long nativeObject);

    private native void pause(long nativeObject);

    private native void stop(long nativeObject);

    private native int status(long nativeObject);

    private native void nextFrame(long nativeObject);

    private native void refresh(long nativeObject);

    private native void preFrame(long nativeObject);

    private native void release(long nativeObject);

    /**
     * Parallel arrays: index i pairs layerID[i] with volume[i]; setVolumeChange builds them.
     */
    private native void setVolume(long nativeObject, long[] layerID, float[] volume);

    private native void resetSurface(Surface surface, long nativeObject, int viewWidth, int viewHeight);

    /**
     * 添加混合音轨
     */
    private native void addAudio(final long nativeObject, final long nativeTimelineObject, final long pNativeTransformAudioObject);

    /**
     * 设置混合音轨
     */
    private native void setAudio(final long nativeObject, final long nativeTimelineObject, final long pNativeTransformAudioObject);

    /**
     * 删除混合音轨
     */
    private native void delAudio(final long nativeObject, final long pNativeTransformAudioObject);

    /**
     * 添加混合字幕
     */
    private native void addMixSubtitleView(final long nativeObject, final long nativeTimelineObject, final long pNativeTransformMixSubtitleViewObject);

    /**
     * 设置混合字幕
     */
    private native void setMixSubtitleView(final long nativeObject, final long nativeTimelineObject, final long pNativeTransformMixSubtitleViewObject);

    /**
     * 删除混合字幕
     */
    private native void delMixSubtitleView(final long nativeObject, final long pNativeTransformMixSubtitleViewObject);

    /**
     * 添加混合媒体源
     */
    private native void addAttachMediaView(final long nativeObject, final long nativeTimelineObject, final long pNativeAttachMediaViewObject);

    /**
     * 设置混合媒体源
     */
    private native void setAttachMediaView(final long nativeObject, final long nativeTimelineObject, final long pNativeAttachMediaViewObject);

    /**
     * 删除混合媒体源
     */
    private native void delAttachMediaView(final long nativeObject, final long pNativeAttachMediaViewObject);

    /**
     * Add and set pass both the current timeline handle and the item's native handle; the del
     * variants pass only the item handle.
     */
    public void addAudio(@NotNull final MAudio audio) {
        addAudio(nativeObject, mWindow.mNativeObject, audio.initNativeObject());
    }

    public void setAudio(@NotNull final MAudio audio) {
        setAudio(nativeObject, mWindow.mNativeObject, audio.initNativeObject());
    }

    public void delAudio(@NotNull final MAudio audio) {
        delAudio(nativeObject, audio.initNativeObject());
    }

    public void addMixSubtitleView(@NotNull final MMixSubtitleView mMixSubtitleView) {
        addMixSubtitleView(nativeObject, mWindow.mNativeObject, mMixSubtitleView.initNativeObject());
    }

    public void setMixSubtitleView(@NotNull final MMixSubtitleView mMixSubtitleView) {
        setMixSubtitleView(nativeObject, mWindow.mNativeObject, mMixSubtitleView.initNativeObject());
    }

    public void delMixSubtitleView(@NotNull final MMixSubtitleView mMixSubtitleView) {
        delMixSubtitleView(nativeObject, mMixSubtitleView.initNativeObject());
    }

    public void addAttachMediaView(@NotNull final MMediaView mMediaView) {
        addAttachMediaView(nativeObject, mWindow.mNativeObject, mMediaView.initNativeObject());
    }

    public void setAttachMediaView(@NotNull final MMediaView mMediaView) {
        setAttachMediaView(nativeObject, mWindow.mNativeObject, mMediaView.initNativeObject());
    }

    public void delAttachMediaView(@NotNull final MMediaView mMediaView) {
        delAttachMediaView(nativeObject, mMediaView.initNativeObject());
    }

    public void resetSubtitles(MWindow timeline) {
        resetSubtitles(nativeObject, timeline.mNativeObject);
    }

    public void resetSvgSubtitles(MWindow timeline) {
        resetSvgSubtitles(nativeObject, timeline.mNativeObject);
    }

    /**
     * An empty map skips the native call entirely. Keys and values are copied in the map's
     * iteration order, so a map holding 7 to 0.5 and 9 to 1.0 yields matching arrays such as [7,
     * 9] and [0.5, 1.0]. A null key or value fails when it is unboxed.
     */
    public void setVolumeChange(Map<Long, Float> copyDrawVolumeMap) {
        if (copyDrawVolumeMap.size() > 0) {
            long[] keys = new long[copyDrawVolumeMap.size()];
            float[] value = new float[copyDrawVolumeMap.size()];
            int i = 0;
            for (Map.Entry<Long, Float> entry : copyDrawVolumeMap.entrySet()) {
                keys[i] = entry.getKey();
                value[i] = entry.getValue();
                i++;
            }
            setVolume(nativeObject, keys, value);
        }
    }

    /**
     * Handed to the native player through init or reset; the Java code here never calls these
     * methods itself.
     */
    public interface RenderCallback {
        void onPlay();

        void onPause();

        void onStop();
    }
}
