// Stand-in for the Alivc live pusher SDK (not served): the settings a pusher starts with.
package com.alivc.live.pusher;

import android.content.Intent;

public class AlivcLivePushConfig {
    private AlivcResolutionEnum resolution;
    private boolean beautyOn;
    private AlivcFpsEnum fps;
    private AlivcQualityModeEnum qualityMode;
    private AlivcPreviewOrientationEnum previewOrientation;
    private AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;

    /** Screen capture is not pushed by this stand-in: the grant is not kept. */
    public static void setMediaProjectionPermissionResultData(Intent data) {
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setBeautyOn(boolean beautyOn) {
        this.beautyOn = beautyOn;
    }

    public void setFps(AlivcFpsEnum fps) {
        this.fps = fps;
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
        this.qualityMode = qualityMode;
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum previewOrientation) {
        this.previewOrientation = previewOrientation;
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
