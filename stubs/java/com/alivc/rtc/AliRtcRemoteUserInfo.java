// Stand-in for AliRtc's AliRtcRemoteUserInfo (com.alivc.rtc, not served): a remote user in the channel,
// the video they send and the views bound to them.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    public AliRtcEngine.AliRtcVideoTrack videoTrack;
    public AliRtcEngine.AliRtcVideoCanvas cameraCanvas;
    public AliRtcEngine.AliRtcVideoCanvas screenCanvas;
}
