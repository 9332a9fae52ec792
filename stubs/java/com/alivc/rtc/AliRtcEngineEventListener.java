// Stand-in for AliRtc's AliRtcEngineEventListener (com.alivc.rtc, not served): the engine's own events.
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result, String channel, int elapsed) {
    }

    /**
     * This stub's engine never raises this; the status enums are empty.
     */
    public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status,
                                         AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionRecovery() {
    }

    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality,
                                        AliRtcEngine.AliRtcNetworkQuality downQuality) {
    }
}
