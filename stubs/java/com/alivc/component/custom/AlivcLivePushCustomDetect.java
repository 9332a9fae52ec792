// Stand-in for the Alivc live pusher SDK (not served): a face detector the pusher runs on its frames.
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {
    void customDetectCreate();

    long customDetectProcess(long inTextureId, int textureWidth, int textureHeight, int inputTextureFormat,
                             int timestampMs, long currentGLContext);

    void customDetectDestroy();
}
