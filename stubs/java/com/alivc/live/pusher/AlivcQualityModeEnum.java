// Stand-in for the Alivc live pusher SDK (not served): the quality modes a push config takes.
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_FLUENCY_FIRST
}
