// Stand-in for AliRtc's AliRtcAuthInfo (com.alivc.rtc, not served): what a join authenticates with.
package com.alivc.rtc;

public class AliRtcAuthInfo {
    public String appId;
    public String nonce;
    public String[] gslb;
    public int timestamp;
    public String token;
    public String channelId;
    public String userId;
}
