// Stand-in for the Alivc face detection filter (not served). There is no GPU here: it finds no face
// data in a frame (0).
package com.alivc.live.detect;

import android.content.Context;

import com.alivc.component.custom.AlivcLivePushCustomDetect;

public class TaoFaceFilter implements AlivcLivePushCustomDetect {
    public TaoFaceFilter(Context context) {
    }

    @Override
    public void customDetectCreate() {
    }

    @Override
    public long customDetectProcess(long inTextureId, int textureWidth, int textureHeight, int inputTextureFormat,
                                    int timestampMs, long currentGLContext) {
        return 0;
    }

    @Override
    public void customDetectDestroy() {
    }
}
