// Stand-in for AliRtc's SophonSurfaceView (org.webrtc.sdk, not served): the surface a preview draws
// into; a plain SurfaceView here.
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }
}
