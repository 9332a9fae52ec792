/*
 * Connects an AlivcLivePusher to the app by registering itself as the pusher's custom detect,
 * custom filter, info, error and network listener. Texture frames from the pusher go through
 * face-detection and beauty filters that are built when the pusher calls the create callbacks.
 * Push and network events become a status string and a pushing flag for one OnLivePushListener.
 * Callers construct it with a Context, call attachLivePusher, set the listener and push URL, and
 * then call setListener. Status strings are read from string resources through mContext, so a null
 * context gives the listener null statuses.
 */
package com.galnetra.magic.live;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;

import kotlin.jvm.internal.Intrinsics;

public final class LivePushListenerHelper implements AlivcLivePushCustomDetect, AlivcLivePushCustomFilter
        , AlivcLivePushInfoListener, AlivcLivePushErrorListener, AlivcLivePushNetworkListener {
    /**
     * Returned as-is when the pusher reports that URL authentication is overdue, so setPushUrl
     * must run before that event can occur.
     */
    public String mPushUrl;
    public AlivcLivePusher mLivePusher;
    /**
     * Holds a single listener, replaced on each set; until one is set, every forwarded event is
     * silently dropped.
     */
    public OnLivePushListener mListener;

    /**
     * Used only to build the face filter and to resolve status strings; it may be null.
     */
    public Context mContext;

    /**
     * Exists only between customFilterCreate and customFilterDestroy; while it is null, the filter
     * callbacks fall back to pass-through or do nothing.
     */
    public TaoBeautyFilter mTaoBeautyFilter;
    /**
     * Exists only between customDetectCreate and customDetectDestroy; while it is null, detection
     * returns 0.
     */
    public TaoFaceFilter mTaoFaceFilter;

    public LivePushListenerHelper(@Nullable Context context) {
        this.mContext = context;
    }

    public final void attachLivePusher(@Nullable AlivcLivePusher alivcLivePusher) {
        mLivePusher = alivcLivePusher;
    }

    public final void setOnLivePushListener(@NonNull OnLivePushListener onLivePushListener) {
        Intrinsics.checkParameterIsNotNull(onLivePushListener, "listener");
        mListener = onLivePushListener;
    }

    public final void setPushUrl(@NonNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "pushUrl");
        mPushUrl = url;
    }

    @Override
    public void customDetectCreate() {
        // A new face filter is built on every create call, using the Context given to the
        // constructor.
        mTaoFaceFilter = new TaoFaceFilter(mContext);
        if (mTaoFaceFilter != null) {
            mTaoFaceFilter.customDetectCreate();
        }
    }

    @Override
    public void customDetectDestroy() {
        if (mTaoFaceFilter != null) {
            mTaoFaceFilter.customDetectDestroy();
        }
        // Clearing the reference makes any later customDetectProcess call return 0 instead of
        // using a destroyed filter.
        mTaoFaceFilter = null;
    }

    @Override
    public long customDetectProcess(long inTextureId, int textureWidth, int textureHeight, int inputTextureFormat, int timestampMs, long currentGLContext) {
        // Stays 0 when no face filter exists, so the pusher gets 0 back for frames that arrive
        // before create or after destroy.
        long ret = 0L;

        if (mTaoFaceFilter != null) {
            ret = mTaoFaceFilter.customDetectProcess(inTextureId, textureWidth, textureHeight, inputTextureFormat, timestampMs, currentGLContext);
        }
        return ret;
    }

    @Override
    public void customFilterCreate() {
        mTaoBeautyFilter = new TaoBeautyFilter();
        if (mTaoBeautyFilter != null) {
            mTaoBeautyFilter.customFilterCreate();
        }
    }

    @Override
    public void customFilterDestroy() {
        if (mTaoBeautyFilter != null) {
            mTaoBeautyFilter.customFilterDestroy();
        }
        // Clearing the reference lets customFilterProcess pass frames through unchanged after
        // destroy.
        mTaoBeautyFilter = null;
    }

    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        // Without a beauty filter, the incoming texture id is returned untouched, so the frame is
        // pushed unfiltered. For example, texture 5 comes back as 5.
        if (mTaoBeautyFilter != null) {
            inputTexture = mTaoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra);
        }
        return inputTexture;
    }

    @Override
    public void customFilterSwitch(boolean on) {
        // Switch and parameter updates sent before create or after destroy are ignored, not
        // stored, so they must be sent again after the filter is created.
        if (mTaoBeautyFilter != null) {
            mTaoBeautyFilter.customFilterSwitch(on);
        }
    }

    @Override
    public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal, float fCheekPink, float fShortenFaceVertical, float fBigEye) {
        if (mTaoBeautyFilter != null) {
            mTaoBeautyFilter.customFilterUpdateParam(fSkinSmooth, fWhiten,
                    fWholeFacePink, fThinFaceHorizontal,
                    fCheekPink, fShortenFaceVertical,
                    fBigEye);
        }
    }

    /**
     * Only drops this helper's reference and does not unregister the helper from the pusher. A
     * later setListener call does nothing until a pusher is attached again.
     */
    public final void detachLivePusher() {
        mLivePusher = null;
    }

    @Override
    public void onAdjustBitRate(@Nullable AlivcLivePusher pusher, int curBr, int targetBr) {
        if (mListener != null) {
            mListener.onRealTimeCodeRate(curBr);
        }
    }

    @Override
    public void onAdjustFps(@Nullable AlivcLivePusher pusher, int curFps, int targetFps) {
    }

    @Override
    public void onConnectFail(@Nullable AlivcLivePusher pusher) {
    }

    /**
     * The listener first gets the disconnection text and then a pushing flag of false. mListener
     * is read again before the second call.
     */
    @Override
    public void onConnectionLost(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_network_disconnection) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(false);
        }
    }

    @Override
    public void onDropFrame(@Nullable AlivcLivePusher pusher, int countBefore, int countAfter) {
    }

    @Override
    public void onFirstAVFramePushed(@Nullable AlivcLivePusher pusher) {
    }

    @Override
    public void onFirstFramePreviewed(@Nullable AlivcLivePusher pusher) {
    }

    /**
     * Reports the weak-network text but leaves the pushing flag unchanged, because streaming
     * continues.
     */
    @Override
    public void onNetworkPoor(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_network_weak) : null);
        }
    }

    /**
     * Restores the ordinary live status text without touching the pushing flag.
     */
    @Override
    public void onNetworkRecovery(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live) : null);
        }
    }

    @Override
    public void onPacketsLost(@Nullable AlivcLivePusher pusher) {
    }

    @Override
    public void onPreviewStarted(@Nullable AlivcLivePusher pusher) {
    }

    @Override
    public void onPreviewStoped(@Nullable AlivcLivePusher pusher) {
    }

    /**
     * Pausing is reported the same way as stopping: the pause text, then pushing false.
     */
    @Override
    public void onPushPauesed(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_pause) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(false);
        }
    }

    @Override
    public void onPushResumed(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(true);
        }
    }

    @Override
    public void onPushRestarted(@Nullable AlivcLivePusher pusher) {

    }

    /**
     * Starting, resuming and a successful reconnect all report the same live status text and set
     * pushing to true.
     */
    @Override
    public void onPushStarted(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(true);
        }
    }

    @Override
    public void onPushStoped(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_pause) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(false);
        }
    }

    /**
     * A null push URL means setPushUrl was never called; that case throws NullPointerException
     * rather than returning null.
     */
    @NonNull
    @Override
    public String onPushURLAuthenticationOverdue(@Nullable AlivcLivePusher pusher) {
        String pushUrl = mPushUrl;
        if (pushUrl == null) {
            Intrinsics.throwNpe();
        }

        return pushUrl;
    }

    /**
     * A failed reconnect is final from the listener's view: the failure text, then pushing false.
     */
    @Override
    public void onReconnectFail(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_network_reconnect_fail) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(false);
        }
    }

    @Override
    public void onReconnectStart(@Nullable AlivcLivePusher pusher) {
    }

    /**
     * Two status updates arrive one after the other, so a listener that keeps only the latest
     * status ends up showing the reconnect-success text. Pushing is then true again, after the
     * false that the lost connection reported.
     */
    @Override
    public void onReconnectSucceed(@Nullable AlivcLivePusher pusher) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onStateChanged(mContext != null ? mContext.getString(R.string.live_module_live_reconnect_success) : null);
        }

        listener = mListener;
        if (listener != null) {
            listener.onPushStateChanged(true);
        }
    }

    /**
     * The SDK error is forwarded with the same pusher and error arguments, nulls included, without
     * any handling here.
     */
    @Override
    public void onSDKError(@Nullable AlivcLivePusher pusher, @Nullable AlivcLivePushError error) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onSDKError(pusher, error);
        }
    }

    @Override
    public void onSendDataTimeout(@Nullable AlivcLivePusher pusher) {
    }

    @Override
    public void onSendMessage(@Nullable AlivcLivePusher pusher) {
    }

    /**
     * System errors are forwarded in the same way, kept separate from SDK errors so the listener
     * can handle each kind on its own.
     */
    @Override
    public void onSystemError(@Nullable AlivcLivePusher pusher, @Nullable AlivcLivePushError error) {
        OnLivePushListener listener = mListener;
        if (listener != null) {
            listener.onSystemError(pusher, error);
        }
    }

    /**
     * Must run after attachLivePusher; with no pusher attached, nothing is registered. The same
     * object fills all five roles, so the filter lifecycle and event callbacks share one set of
     * fields.
     */
    public final void setListener() {
        if (mLivePusher != null) {
            mLivePusher.setCustomDetect(this);
        }

        if (mLivePusher != null) {
            mLivePusher.setCustomFilter(this);
        }

        if (mLivePusher != null) {
            mLivePusher.setLivePushInfoListener(this);
        }

        if (mLivePusher != null) {
            mLivePusher.setLivePushErrorListener(this);
        }

        if (mLivePusher != null) {
            mLivePusher.setLivePushNetworkListener(this);
        }
    }

    /**
     * Receives the readable status text, the pushing flag, the current bitrate and the raw error
     * callbacks, and is the only output of this helper.
     */
    public interface OnLivePushListener {
        void onStateChanged(@Nullable String status);

        void onPushStateChanged(boolean isPushing);

        void onRealTimeCodeRate(int code);

        void onSystemError(@Nullable AlivcLivePusher pusher, @Nullable AlivcLivePushError error);

        void onSDKError(@Nullable AlivcLivePusher pusher, @Nullable AlivcLivePushError error);

    }
}
