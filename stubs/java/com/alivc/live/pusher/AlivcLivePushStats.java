// Stand-in for the Alivc live pusher SDK (not served): the states of a pusher.
package com.alivc.live.pusher;

public enum AlivcLivePushStats {
    IDLE, INIT, PREVIEWED, PUSHED, PAUSED
}
