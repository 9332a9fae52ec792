// Stand-in for the Alivc live pusher SDK (not served): the resolutions a push config takes.
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_720P
}
