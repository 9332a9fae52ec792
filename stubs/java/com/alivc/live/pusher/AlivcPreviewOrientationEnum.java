// Stand-in for the Alivc live pusher SDK (not served): the preview orientations a push config takes.
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE_HOME_RIGHT
}
