// Stand-in for the Alivc live pusher (a camera-and-streaming SDK that is not served). It keeps the
// pusher's state (previewing, pushing, paused, flash, focus, zoom, camera) and calls its listeners
// back, on the calling thread, as a pusher does. There is no camera, encoder or network: a run or a
// test plays what those would report through the play* doors, on current(), the pusher in use.
package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class AlivcLivePusher {
    private static volatile AlivcLivePusher current;
    private AlivcLivePushConfig config;
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;
    private boolean previewing;
    private boolean pushing;
    private boolean paused;
    private boolean flash;
    private boolean autoFocus = true;
    private float focusX;
    private float focusY;
    private int zoom = 1;
    private AlivcLivePushCameraTypeEnum camera;
    private String pushUrl;

    /** The pusher last initialised and not yet destroyed. */
    public static AlivcLivePusher current() {
        return current;
    }

    /**
     * The context is ignored and no camera opens; only the config and the camera type it names are
     * kept.
     */
    public void init(Context context, AlivcLivePushConfig config) {
        this.config = config;
        camera = config.getCameraType();
        current = this;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        errorListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
        customDetect = detect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter filter) {
        customFilter = filter;
    }

    /**
     * The surface view is ignored: nothing is drawn, and the detect and filter are only created
     * here, never handed frames to process, unlike the SDK, which runs them on each camera frame.
     */
    public void startPreviewAysnc(SurfaceView surfaceView) {
        checkInit();
        previewing = true;
        if (customDetect != null) customDetect.customDetectCreate();
        if (customFilter != null) customFilter.customFilterCreate();
        if (infoListener != null) infoListener.onPreviewStarted(this);
    }

    public void startPush(String url) {
        checkInit();
        pushUrl = url;
        pushing = true;
        paused = false;
        if (infoListener != null) infoListener.onPushStarted(this);
    }

    /**
     * Same as startPush here: no connection is made, so onPushStarted comes before this returns
     * rather than once the stream connects.
     */
    public void startPushAysnc(String url) {
        startPush(url);
    }

    public void stopPush() {
        checkInit();
        pushing = false;
        paused = false;
        if (infoListener != null) infoListener.onPushStoped(this);
    }

    public void pause() {
        checkInit();
        paused = true;
        if (pushing && infoListener != null) infoListener.onPushPauesed(this);
    }

    public void resume() {
        checkInit();
        if (!paused) return;
        paused = false;
        if (pushing && infoListener != null) infoListener.onPushResumed(this);
    }

    /**
     * No reconnect is tried: start and success are both reported at once, one after the other.
     */
    public void reconnectPushAsync(String url) {
        if (!pushing) throw new IllegalStateException("not pushing");
        pushUrl = url;
        if (networkListener != null) {
            networkListener.onReconnectStart(this);
            networkListener.onReconnectSucceed(this);
        }
    }

    public void destroy() {
        if (previewing && customDetect != null) customDetect.customDetectDestroy();
        if (previewing && customFilter != null) customFilter.customFilterDestroy();
        config = null;
        previewing = pushing = paused = false;
        infoListener = null;
        errorListener = null;
        networkListener = null;
        if (current == this) current = null;
    }

    public boolean isPushing() {
        return pushing;
    }

    public AlivcLivePushStats getCurrentStatus() {
        if (pushing) return paused ? AlivcLivePushStats.PAUSED : AlivcLivePushStats.PUSHED;
        if (previewing) return AlivcLivePushStats.PREVIEWED;
        return config == null ? AlivcLivePushStats.IDLE : AlivcLivePushStats.INIT;
    }

    public void switchCamera() {
        checkInit();
        camera = camera == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK;
        if (camera == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT) flash = false;
    }

    public void setFlash(boolean on) {
        checkInit();
        flash = on && camera == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK;
    }

    public void setAutoFocus(boolean auto) {
        checkInit();
        autoFocus = auto;
    }

    public void focusCameraAtAdjustedPoint(float x, float y, boolean auto) {
        checkInit();
        focusX = x;
        focusY = y;
        autoFocus = auto;
    }

    /**
     * A fixed value in this stub; the SDK reads the zoom range from the device's camera.
     */
    public int getMaxZoom() {
        return 3;
    }

    public void setZoom(int zoom) {
        checkInit();
        if (zoom < 1 || zoom > getMaxZoom()) throw new IllegalArgumentException("zoom " + zoom);
        this.zoom = zoom;
    }

    /** Pushed-in audio and video go nowhere: there is no encoder. */
    public void inputStreamAudioData(byte[] data, int size, int sampleRate, int channels, long pts) {
    }

    public void inputStreamVideoData(byte[] data, int width, int height, int stride, int size, long pts,
                                     int rotation) {
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isFlash() {
        return flash;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public float[] getFocusPoint() {
        return new float[]{focusX, focusY};
    }

    public int getZoom() {
        return zoom;
    }

    public AlivcLivePushCameraTypeEnum getCamera() {
        return camera;
    }

    /** Door: the encoder adjusts its bit rate to kbps. */
    public void playBitRate(int kbps) {
        if (infoListener != null) infoListener.onAdjustBitRate(this, kbps, kbps);
    }

    /** Door: the connection drops; a pusher keeps its push while it may reconnect. */
    public void playConnectionLost() {
        if (networkListener != null) networkListener.onConnectionLost(this);
    }

    /** Door: reconnecting gave up; the push has ended. */
    public void playReconnectFail() {
        pushing = false;
        if (networkListener != null) networkListener.onReconnectFail(this);
    }

    /** Door: an error of the SDK (sdk) or of the system, such as the network (!sdk). */
    public void playError(boolean sdk, int code, String msg) {
        if (errorListener == null) return;
        AlivcLivePushError error = new AlivcLivePushError(code, msg);
        if (sdk) errorListener.onSDKError(this, error);
        else errorListener.onSystemError(this, error);
    }

    private void checkInit() {
        if (config == null) throw new IllegalStateException("pusher not initialised");
    }
}
