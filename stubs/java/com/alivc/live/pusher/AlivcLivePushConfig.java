// Stand-in for the Alivc live pusher SDK (not served): the settings a pusher starts with. There is no
// encoder or screen capture, so only the camera that the pusher starts with is kept.
package com.alivc.live.pusher;

import android.content.Intent;

public class AlivcLivePushConfig {
    private AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;

    public static void setMediaProjectionPermissionResultData(Intent data) {
    }

    public void setResolution(AlivcResolutionEnum resolution) {
    }

    public void setBeautyOn(boolean beautyOn) {
    }

    public void setFps(AlivcFpsEnum fps) {
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum previewOrientation) {
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public AlivcLivePushCameraTypeEnum getCameraType() {
        return cameraType;
    }

    /** Frames come from the camera, never from pushed-in data. */
    public boolean isExternMainStream() {
        return false;
    }
}
