// Stand-in for the Alivc live pusher SDK (not served): the states of the preview surface.
package com.alivc.live.pusher;

public enum SurfaceStatus {
    UNINITED, CREATED, CHANGED, DESTROYED, RECREATED
}
