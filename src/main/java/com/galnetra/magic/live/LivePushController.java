/*
 * Wraps an AlivcLivePusher for a camera live stream. inits builds a fixed 720p, 25 fps,
 * back-camera config and the pusher, then the tap and pinch detectors that handleTouchEvent feeds.
 * previewLive starts the preview once per controller and tracks surface state, so a recreated
 * surface only updates that state. start, stop and pushSwitch share the isSuspend flag to begin or
 * end pushing to mPushUrl, together with a background thread that loops a PCM file into the
 * pusher; startYUV loops raw video frames the same way when the config uses an external main
 * stream. release destroys the pusher and clears the references, after which the null checks turn
 * most other calls into no-ops.
 */
package com.galnetra.magic.live;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.galnetra.magic.live.utils.CommonUtilKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * 推流控制：摄像头切换、横竖屏预览、对焦、变焦、推流开关
 */

public final class LivePushController {
    private final String TAG = "LivePushController";
    private AlivcLivePushConfig mLivePushConfig; // AliVcLivePush的配置类
    private Context mContext; // 上下文对象
    private AlivcLivePusher mLivePusher; // AliVcLivePush用于推流的对象
    private boolean isPortrait = true; // 是否竖屏
    private GestureDetector mGestureDetector; // 点击检测器
    private ScaleGestureDetector mScaleGestureDetector; // 手势变焦检测器
    private int mPreviewWidth; // 布局宽度
    private int mPreviewHeight; // 布局高度
    private float mScaleFactor = 1.0f; // 变焦倍数
    /**
     * Starts true, meaning not pushing; start, stop and pushSwitch read and flip it to decide
     * whether to start or stop the push.
     */
    private boolean isSuspend = true; // 推流是否已停止
    private AnimationSet mAnimation; // 对焦动画设置
    /**
     * Changed only by updateCurrentFlow and never reset in this class.
     */
    private long mCurrentFlows; // 当前流量
    /**
     * Set to UNINITED by the constructor; previewLive reads it to decide whether to start the
     * preview, and updateSurfaceState lets the surface callbacks set other states.
     */
    private SurfaceStatus mSurfaceStatus; // 当前表面状态
    /**
     * Set it with setPushUrl before start or pushSwitch, which pass its current value to
     * startPushAysnc.
     */
    private String mPushUrl = "";

    private boolean isCallRinging; // 是否在响铃
    private boolean isForceClose; // 推流是否被强制停止

    /**
     * Volatile because the feeder threads read these flags in their loops while the calling thread
     * sets them false to end the loops.
     */
    private volatile boolean isAudioThreadRunning; // 推流音源线程运行中
    private volatile boolean isVideoThreadRunning; // 推流视源线程运行中

    /**
     * Only stores its arguments; isPortrait is read once when inits builds the config, and no
     * method changes it later, so the preview orientation holds for the life of the controller.
     */
    public LivePushController(Context context, boolean isPortrait) {
        this.mSurfaceStatus = SurfaceStatus.UNINITED;
        this.mContext = context;
        this.isPortrait = isPortrait;

    }

    /**
     * Builds the focus animation set once and returns the same instance afterwards, so only the
     * listener from the first call is attached and later listeners are ignored. The 3000 ms start
     * offset delays the focus_alpha fade by three seconds before onAnimationEnd reports
     * completion.
     */
    public AnimationSet getAnimation(final OnAnimationCompleteListener listener) {
        if (mAnimation == null) {
            mAnimation = new AnimationSet(true);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.focus_alpha);
            mAnimation.addAnimation(animation);
            mAnimation.setStartOffset(3000);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationComplete(); // 监听动画的结束事件
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return mAnimation;
    }

    /**
     * 获得当前累计流量
     */
    public long getCurrentFlow() {
        return mCurrentFlows;
    }

    /**
     * 根据点击位置计算对焦框的位置，并设置对焦点
     *
     * @param event
     * @param size
     * @param location
     */
    public int[] getFocusArea(MotionEvent event, int size, int[] location) {
        // Clamps a size-by-size box centred on the tap inside the preview size from
        // setPreviewSize, and returns left, top, right, bottom as margins, where right and bottom
        // are the space left after the box. For example, width 1080, size 200 and raw x 50: 50 -
        // 100 <= 0, so left is 0 and right is 880, and the box centre 100 / 1080 becomes the focus
        // x fraction.
        int width = mPreviewWidth;
        int height = mPreviewHeight;

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        int left = 0;  // 对焦框左边距
        int right = 0; // 对焦框右边距
        int top = 0;   // 同理，y
        int bottom = 0;
        if (x - (size >> 1) <= 0) { // 如果点击处距离x的距离已经在最边了
            left = 0;
            right = width - left - size;
        } else if (x + (size >> 1) >= width) {
            left = width - size;
            right = width - left - size;
        } else {
            left = x - (size >> 1);
            right = width - left - size;
        }

        // location[1] is subtracted from the raw y to bring it into the preview's frame; with the
        // same clamping, a tap near the bottom gives top = height - size and bottom = 0.
        if ((y - location[1]) - (size >> 1) <= 0) { // 为了修正view的偏移误差
            top = 0;
            bottom = height - top - size;
        } else if ((y - location[1]) + (size >> 1) >= height) { // 同理，height
            top = height - size;
            bottom = height - top - size;
        } else {
            top = (y - location[1]) - (size >> 1);
            bottom = height - top - size;
        }

        // Passes the centre of the clamped box as fractions of the preview, as the tap handler does.
        setFocusArea((left + (size >> 1)) / (float) width, (top + (size >> 1)) / (float) height); // 设置给SDK
        return new int[]{left, top, right, bottom};
    }

    public AlivcLivePusher getLivePusher() {
        return mLivePusher;
    }

    /**
     * Taps go to the gesture detector for focus and pinches to the scale detector, with the caller
     * choosing one per event; before inits both detectors are null, so the event is dropped.
     */
    public void handleTouchEvent(MotionEvent event, boolean useGestureDetector) {
        if(useGestureDetector){
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
        }else{
            if(mScaleGestureDetector != null){
                mScaleGestureDetector.onTouchEvent(event);
            }
        }
    }

    /**
     * Order matters: the config must exist before init reads it, and the detectors are built last,
     * while the preview waits for previewLive once the surface exists. If init throws, the
     * exception only goes to handleException and mLivePusher stays set.
     */
    public void inits() {
        initPushConfig(); // init config

        mLivePusher = new AlivcLivePusher();
        try {
            if (null != mLivePusher) {
                mLivePusher.init(mContext, mLivePushConfig); // init pusher
            }
        } catch (IllegalArgumentException e) {
            CommonUtilKt.handleException(e);
        } catch (IllegalStateException e) {
            CommonUtilKt.handleException(e);
        }
        // 预览需要等surfaceview创建完毕才能进行
        initDetector();
    }

    public boolean isCallRinged() {
        return isCallRinging;
    }

    public boolean isLiveForceClose() {
        return isForceClose;
    }

    public boolean isSuspend() {
        return isSuspend;
    }

    /**
     * Errors from a pusher in the wrong state go to handleException instead of being rethrown, as
     * in onResume.
     */
    public void onPause() {
        try {
            if (null != mLivePusher) {
                mLivePusher.pause();
            }
        } catch (IllegalStateException e) {
            CommonUtilKt.handleException(e);
        }
    }

    public void onResume() {
        try {
            if (null != mLivePusher) {
                mLivePusher.resume();
            }
        } catch (IllegalStateException e) {
            CommonUtilKt.handleException(e);
        } catch (IllegalArgumentException e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * 开始预览
     * @param surfaceView
     */
    public void previewLive(SurfaceView surfaceView) {
        // 初始化时的首次预览，后续可能会因surfaceview释放而重新创建，此时只更新状态

        if (mSurfaceStatus == SurfaceStatus.UNINITED) { // 首次创建时为非初始化
            // The status becomes CREATED before the preview call, so if the preview throws, a
            // later previewLive will not try again.
            mSurfaceStatus = SurfaceStatus.CREATED;
            if (mLivePushConfig != null && mContext != null) {
                try {
                    if (null != mLivePusher) {
                        mLivePusher.startPreviewAysnc(surfaceView);
                    }

                    // When the config asks for an external main stream, the YUV feeder starts
                    // here, once, together with the first preview.
                    if (mLivePushConfig.isExternMainStream()) {

                        // NOTE: 使用外部输入，循环推入视频数据
                        startYUV();
                    }
                } catch (IllegalArgumentException e) {
                    CommonUtilKt.handleException(e);
                } catch (IllegalStateException e) {
                    CommonUtilKt.handleException(e);
                }
            }
        } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
            // A surface rebuilt after DESTROYED only moves to RECREATED and no preview call is
            // made; with any other status the method does nothing.
            mSurfaceStatus = SurfaceStatus.RECREATED;
        }
    }

    public void pushSwitch() {
        // Flipping first makes the flag describe the new state: from the initial true, the first
        // call starts pushing and the audio feeder, and the next call stops both.
        isSuspend = !isSuspend;

        try {
            if (isSuspend) {
                if (null != mLivePusher) {
                    mLivePusher.stopPush();

                }
                stopPcm();
            } else {
                if (null != mLivePusher) {
                    mLivePusher.startPushAysnc(mPushUrl);
                }
                startPcm();
            }
        } catch (Exception e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * Destroys the pusher, cancels any focus animation and tells the audio and video feeder loops
     * to end after their current pass; the feeders also check mLivePusher for null, so they stop
     * pushing once it is cleared here.
     */
    public void release() {
        try {
            if (null != mLivePusher) {
                mLivePusher.destroy();
            }
        } catch (IllegalStateException e) {
            CommonUtilKt.handleException(e);
        }

        if (mAnimation != null) {
            mAnimation.cancel();
        }

        stopPcm();
        // The only place outside the startYUV loop that clears the video flag, which ends that
        // loop.
        isVideoThreadRunning = false;

        // Nulling the references makes the guarded calls after release no-ops; mContext is kept.
        mLivePushConfig = null;
        mLivePusher = null;
        mGestureDetector = null;
        mScaleGestureDetector = null;
    }

    /**
     * 设置是否要自动对焦
     *
     * @param auto
     */
    public void setAutoFocus(boolean auto) {
        try {
            if (mLivePusher != null) {
                mLivePusher.setAutoFocus(auto);
            }
        } catch (Exception e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * Only stores the flag for isCallRinged; nothing in this class reacts to it.
     */
    public void setCallRinging(boolean ringing) {
        isCallRinging = ringing;
    }

    public void setFlash(boolean auto) {
        try {
            if (mLivePusher != null) {
                mLivePusher.setFlash(auto);
            }
        } catch (Exception e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * No method clears this flag, so isLiveForceClose stays true for the rest of this controller's
     * life.
     */
    public void setLiveForceClose() {
        isForceClose = true;
    }

    /**
     * Call with the view's size before taps arrive: onSingleTapUp ignores taps while either value
     * is 0, and getFocusArea divides by both.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public String getPushUrl() { return mPushUrl; }

    public void setPushUrl(String url) {
        mPushUrl = url;
    }

    public void start() {
        // Acts only while isSuspend is true, and clears it so that stop() and pushSwitch() stop this
        // push.
        if (this.isSuspend) {
            isSuspend = false;
            try {
                if (null != mLivePusher) {
                    mLivePusher.startPushAysnc(mPushUrl);
                }
                startPcm();
            } catch (Exception e) {
                CommonUtilKt.handleException(e);
            }
        }
    }

    public void stop() {
        // Acts only while pushing; it sets the flag back to true, so a second stop does nothing.
        if (!isSuspend) {
            isSuspend = !isSuspend;
            try {
                if (null != mLivePusher) {
                    mLivePusher.stopPush();
                }
                stopPcm();
            } catch (Exception e) {
                CommonUtilKt.handleException(e);
            }
        }
    }

    public void switchCamera() {
        try {
            if (mLivePusher != null) {
                mLivePusher.switchCamera();
            }
        } catch (Exception e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * Adds each reported rate to the running total that getCurrentFlow returns.
     */
    public void updateCurrentFlow(int rate) {
        mCurrentFlows += rate;
    }

    public void updateSurfaceState(SurfaceStatus state) {
        this.mSurfaceStatus = state;
    }

    /**
     * 初始化对焦/手势放大功能支持
     */
    private void initDetector() {
        // onDown returns true so the detector keeps tracking the gesture and can report
        // onSingleTapUp.
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (e != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
                    // 得到当前点击位置x在整个推流画面中的比例
                    float xRatio = e.getX() / mPreviewWidth;
                    // View-relative x and y are divided by the preview size, so a tap at (540,
                    // 960) on a 1080 by 1920 preview focuses at (0.5, 0.5); a wrong-state
                    // exception is dropped silently.
                    float yRatio = e.getY() / mPreviewHeight;
                    try {
                        if (null != getLivePusher()) {
                            getLivePusher().focusCameraAtAdjustedPoint(xRatio, yRatio, true);
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }


            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getLivePusher() == null) {
                    return false;
                }
                if (detector == null) {
                    return false;
                }
                // Each callback moves the factor by a fixed step, not by the pinch amount: 0.5 up
                // when spreading, 2.0 down otherwise. From 1.0, three spreading events give 2.5,
                // sent as zoom 2 after the int cast; one shrinking event then gives 0.5, clamped
                // back to 1.
                float scaleGestureDetectorScaleFactor = detector.getScaleFactor();
                if (scaleGestureDetectorScaleFactor > 1) {
                    mScaleFactor += 0.5;
                } else {
                    mScaleFactor += -2.0;
                }
                if (mScaleFactor <= 1f) {// 缩小到极致，就没有办法通过手势缩小了
                    mScaleFactor = 1f;
                }
                try {
                    if (mScaleFactor >= getLivePusher().getMaxZoom()) {
                        mScaleFactor = getLivePusher().getMaxZoom();
                    }
                    getLivePusher().setZoom((int) mScaleFactor);
                } catch (IllegalStateException ignored) {
                }


                // Returning false leaves the event unhandled, so ScaleGestureDetector keeps
                // measuring the next factor against the earlier span instead of resetting it.
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to deliver onScale for this pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /**
     * 推流时的配置
     */
    private void initPushConfig() {
        // Every setting is fixed here; setPreviewOrientation runs after the config object is
        // created because it writes into it.
        mLivePushConfig = new AlivcLivePushConfig();

        mLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_720P); // 视频分辨率

        mLivePushConfig.setBeautyOn(true); // 美颜

        mLivePushConfig.setFps(AlivcFpsEnum.FPS_25); // 帧率:25帧/每秒

        mLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST); // 清晰度的模式：流畅度优先

        setPreviewOrientation(); // 设置预览方向

        mLivePushConfig.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK); // 使用后置摄像头


        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null);
    }

    /**
     * 设置对焦位置
     *
     * @param x
     * @param y
     */
    private void setFocusArea(float x, float y) {
        // Takes fractions of the preview, 0 to 1 on each axis, as getFocusArea computes them.
        try {
            if (mLivePusher != null) {
                mLivePusher.focusCameraAtAdjustedPoint(x, y, true);
            }
        } catch (Exception e) {
            CommonUtilKt.handleException(e);
        }
    }

    /**
     * 根据横竖屏设置预览方向
     */
    private void setPreviewOrientation() {
        AlivcPreviewOrientationEnum orientation;
        if (isPortrait) {
            orientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
        } else {
            orientation = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT;
        }

        // An IllegalStateException is swallowed without report, so building the config goes on.
        try {
            mLivePushConfig.setPreviewOrientation(orientation);
        } catch (IllegalStateException e) {
        }
    }

    private void startPcm() {
        // Each call makes a new single-thread executor. The loop stops only when
        // isAudioThreadRunning turns false, so a call made while the flag is still true runs a
        // second feeder. The flag is set here, not after the wait, so a stopPcm within that second
        // still stops the feeder.
        isAudioThreadRunning = true;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    CommonUtilKt.handleException(e);
                }
                InputStream inputStream = null;

                // Microsecond time when feeding begins, after the one-second delay; the loop
                // compares elapsed time against how much audio has been pushed.
                long pusherStartTime = System.nanoTime() / 1000;
                try {
                    File file = new File(LivePushControllerKt.getSD_ASSETS_DIR() + "441" + ".pcm");
                    inputStream = new FileInputStream(file);
                    int sumByte = 0;
                    byte[] audio = new byte[2048];
                    int readLength = inputStream.read(audio, 0, audio.length);
                    while (readLength > 0 && isAudioThreadRunning) {
                        long nanoTime = System.nanoTime();
                        long timestamp = nanoTime / 1000;

                        if (null != mLivePusher) {
                            mLivePusher.inputStreamAudioData(audio, readLength, 44100, 1, timestamp);
                        }
                        sumByte += readLength;
                        // 已推送音频的时长（微秒），44.1k单声道16位每秒88200字节
                        long duration = (long) sumByte * 1000000L / 88200L;

                        // Pacing: if pushed audio is more than 50 ms ahead of elapsed time, wait
                        // 45 ms. After 100 chunks, or 204800 bytes, duration is about 2322 ms; if
                        // only 2200 ms have passed, 2322 - 50 > 2200 and the thread sleeps.
                        if (duration - 50000L > nanoTime / 1000 - pusherStartTime) {
                            try {
                                Thread.sleep(45);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        readLength = inputStream.read(audio);

                        // A short read is treated as end of file: the stream is reopened and
                        // refilled from the start, so the final partial chunk is never pushed and
                        // the audio loops until the flag clears.
                        if (readLength < audio.length) {
                            inputStream.close();
                            inputStream = new FileInputStream(file);
                            readLength = inputStream.read(audio);
                        }
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            CommonUtilKt.handleException(e);
                        }
                    }
                    isAudioThreadRunning = false;
                } catch (IOException e) {
                    CommonUtilKt.handleException(e);
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            CommonUtilKt.handleException(e);
                        }
                    }
                }
            }
        });
        // shutdown lets the queued task run to completion and then ends the executor's single
        // thread, so no pool outlives the feeder.
        executor.shutdown();
    }

    private void stopPcm() {
        isAudioThreadRunning = false;
    }

    public void startYUV() {
        // Set before the thread starts so release can end the loop; each call starts its own
        // executor and feeder thread.
        isVideoThreadRunning = true;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    CommonUtilKt.handleException(e1);
                }
                InputStream inputStream = null;
                try {
                    File file = new File(LivePushControllerKt.getSD_ASSETS_DIR() + "capture0.yuv");
                    inputStream = new FileInputStream(file);
                    // 1382400 bytes is 720 × 1280 × 1.5, matching the 720, 1280, 720 and 1382400
                    // passed to inputStreamVideoData, so each read aims at one whole frame.
                    byte[] videoData = new byte[1382400];
                    int readLength = inputStream.read(videoData);
                    while (readLength > 0 && isVideoThreadRunning) {
                        if (null != mLivePusher) {
                            // 推送外部视频数据
                            mLivePusher.inputStreamVideoData(videoData, 720, 1280, 720, 1382400,
                                    System.nanoTime() / 1000, 0);
                        }

                        // 根据情况可以改变FPS
                        try {
                            // A 40 ms wait gives about 25 frames a second, the rate set by FPS_25
                            // in the config.
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            CommonUtilKt.handleException(e);
                        }
                        readLength = inputStream.read(videoData);
                        // Unlike the audio loop, only an end-of-file read restarts the file, so a
                        // short final read is still pushed with the full 1382400 length.
                        if (readLength <= 0) {
                            inputStream.close();
                            inputStream = new FileInputStream(file);
                            readLength = inputStream.read(videoData);
                        }
                    }
                    isVideoThreadRunning = false;
                } catch (IOException e) {
                    CommonUtilKt.handleException(e);
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            CommonUtilKt.handleException(e);
                        }
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Callback for getAnimation, called from onAnimationEnd once the focus fade finishes.
     */
    public interface OnAnimationCompleteListener {
        void onAnimationComplete();
    }
}
