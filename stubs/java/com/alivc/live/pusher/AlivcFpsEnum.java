// Stand-in for the Alivc live pusher SDK (not served): the frame rates a push config takes.
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_25
}
