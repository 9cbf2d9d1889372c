package app.camera.camera2;

import com.zalsaza.api.videorecord.CameraDataUtils;

/** Hears the camera open, its preview parameters, failures and release. */
public interface CameraListener {
    void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing);

    void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing, CameraConfig cameraConfig);

    void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String reason);

    void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing);
}
