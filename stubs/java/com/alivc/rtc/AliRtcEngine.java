// Stand-in for AliRtc's AliRtcEngine (com.alivc.rtc, a server-driven RTC SDK that no registry serves).
// No server, camera or codec: the engine keeps the state the calls give it and calls the listener and
// notify back; a run or a test plays the server through the "far side" methods at the bottom.
package com.alivc.rtc;

import android.content.Context;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AliRtcEngine {
    private static AliRtcEngine instance;
    public static int h5CompatibleMode;

    private AliRtcEngineEventListener listener;
    private AliRtcEngineNotify notify;
    private final Map<String, AliRtcRemoteUserInfo> remoteUsers = new LinkedHashMap<>();
    // State, read by a run or a test.
    public volatile String channel;
    public volatile boolean destroyed;
    public AliRtcVideoCanvas localCanvas;
    public AliRtcVideoEncoderConfiguration encoderConfiguration;
    public boolean previewing, micMuted, frontCamera = true, autoFocusFace, publishingVideo = true, beautyEnabled;
    public AliRtcBeautyConfig beautyConfig;
    public boolean subscribeAllAudio = true, subscribeAllVideo = true;
    public final Set<String> subscribedAudio = new HashSet<>();
    public final Map<String, AliRtcVideoTrack> subscribedVideo = new HashMap<>();

    /**
     * The context is ignored, since nothing here touches the device.
     */
    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public static void setH5CompatibleMode(int mode) {
        h5CompatibleMode = mode;
    }

    public void destroy() {
        leaveChannel();
        synchronized (AliRtcEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
        destroyed = true;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    /** No server to ask: an auth naming app, channel, user and token joins, any other fails (result -1). */
    public int joinChannel(AliRtcAuthInfo auth, String userName) {
        // The listener gets the result before this returns and is called with no null check, so it
        // must be set first; the SDK reports the result later, once the server answers.
        int result = auth.appId == null || auth.channelId == null || auth.userId == null || auth.token == null ? -1 : 0;
        if (result == 0) {
            channel = auth.channelId;
        }
        listener.onJoinChannelResult(result, auth.channelId, 0);
        return result;
    }

    public void leaveChannel() {
        channel = null;
        remoteUsers.clear();
    }

    public boolean isInCall() {
        return channel != null;
    }

    public void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
    }

    /**
     * The track is ignored: one canvas serves camera and screen alike, unlike the SDK, which binds
     * a view per track.
     */
    public void setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvas = canvas;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * The mode is ignored; only whether the mic is muted is kept.
     */
    public void muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        micMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setCameraAutoFocusFaceModeEnabled(boolean enable) {
        autoFocusFace = enable;
    }

    public void publishLocalVideoStream(boolean enable) {
        publishingVideo = enable;
    }

    public void setBeautyEffect(boolean enable, AliRtcBeautyConfig config) {
        beautyEnabled = enable;
        beautyConfig = config;
    }

    public void setDefaultSubscribeAllRemoteAudioStreams(boolean subscribe) {
        subscribeAllAudio = subscribe;
    }

    public void setDefaultSubscribeAllRemoteVideoStreams(boolean subscribe) {
        subscribeAllVideo = subscribe;
    }

    public void subscribeRemoteAudioStream(String uid, boolean subscribe) {
        if (subscribe) {
            subscribedAudio.add(uid);
        } else {
            subscribedAudio.remove(uid);
        }
    }

    public void subscribeRemoteVideoStream(String uid, AliRtcVideoTrack track, boolean subscribe) {
        if (subscribe) {
            subscribedVideo.put(uid, track);
        } else {
            subscribedVideo.remove(uid);
        }
    }

    public List<String> getOnlineRemoteUsers() {
        return new ArrayList<>(remoteUsers.keySet());
    }

    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return remoteUsers.get(uid);
    }

    /** Binds a view to a remote user's track; a sent and subscribed track then draws its first frame. */
    public void setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo user = remoteUsers.get(uid);
        if (user == null) {
            return;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            user.cameraCanvas = canvas;
        } else {
            user.screenCanvas = canvas;
        }
        if (canvas != null && canvas.view != null && sends(user.videoTrack, track)
                && (subscribeAllVideo || sends(subscribedVideo.get(uid), track))) {
            notify.onFirstRemoteVideoFrameDrawn(uid, track, 0, canvas.view.getWidth(), canvas.view.getHeight());
        }
    }

    private static boolean sends(AliRtcVideoTrack tracks, AliRtcVideoTrack track) {
        return tracks == track || tracks == AliRtcVideoTrack.AliRtcVideoTrackBoth;
    }

    // ---- far side: what the server would tell the engine ----

    /** A remote user in the joined channel sends these tracks; the first time, they come online. */
    public void remoteUserPublish(String uid, AliRtcAudioTrack audioTrack, AliRtcVideoTrack videoTrack) {
        if (channel == null) {
            return;
        }
        AliRtcRemoteUserInfo user = remoteUsers.get(uid);
        if (user == null) {
            user = new AliRtcRemoteUserInfo();
            remoteUsers.put(uid, user);
            notify.onRemoteUserOnLineNotify(uid, 0);
        }
        user.videoTrack = videoTrack;
        notify.onRemoteTrackAvailableNotify(uid, audioTrack, videoTrack);
    }

    public void remoteUserLeave(String uid, AliRtcUserOfflineReason reason) {
        if (remoteUsers.remove(uid) != null) {
            notify.onRemoteUserOffLineNotify(uid, reason);
        }
    }

    public void networkQuality(String uid, AliRtcNetworkQuality up, AliRtcNetworkQuality down) {
        listener.onNetworkQualityChanged(uid, up, down);
    }

    public void connection(boolean lost) {
        if (lost) {
            listener.onConnectionLost();
        } else {
            listener.onConnectionRecovery();
        }
    }

    /** The server ends the session. */
    public void bye(int code) {
        leaveChannel();
        notify.onBye(code);
    }

    public static class AliRtcVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
    }

    public static class AliRtcVideoEncoderConfiguration {
        public AliRtcVideoDimensions dimensions;
    }

    public static class AliRtcVideoDimensions {
        public final int width;
        public final int height;

        public AliRtcVideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class AliRtcBeautyConfig {
        public float whiteningLevel;
        public float smoothnessLevel;
    }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto }

    public enum AliRtcMuteLocalAudioMode { AliRtcMuteAudioModeDefault }

    /**
     * No statuses or reasons are defined in this stub, unlike the SDK's enums, so the engine has
     * nothing to pass to onConnectionStatusChange.
     */
    public enum AliRtcConnectionStatus { }

    public enum AliRtcConnectionStatusChangeReason { }

    // Each of these enums' values is its position, as in the SDK.

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo, AliRtcAudioTrackMic;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth;

        public int getValue() {
            return ordinal();
        }

        public static AliRtcVideoTrack getAliRtcVideoTrack(int value) {
            return value > 0 && value < values().length ? values()[value] : AliRtcVideoTrackNo;
        }
    }

    /**
     * Only four qualities here; the SDK's enum has more, such as very bad, disconnected and
     * unknown.
     */
    public enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AliRtcUserOfflineReason {
        AliRtcUserOfflineQuit, AliRtcUserOfflineDropped;

        public int getValue() {
            return ordinal();
        }
    }
}
