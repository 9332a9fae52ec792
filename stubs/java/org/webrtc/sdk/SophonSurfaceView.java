// Stand-in for AliRtc's SophonSurfaceView (org.webrtc.sdk, not served): the surface that a preview
// draws into. A plain SurfaceView; nothing draws into it here.
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }
}
