// Stand-in for AliRtc's AliRtcEngineNotify (com.alivc.rtc, not served): what the channel tells the
// engine about remote users and the server.
package com.alivc.rtc;

public abstract class AliRtcEngineNotify {
    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                             AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
    }

    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
    }

    public void onBye(int code) {
    }

    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int frameType,
                                             int width, int height) {
    }
}
