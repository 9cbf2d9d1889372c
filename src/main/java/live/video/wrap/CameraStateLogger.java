/*
 * Camera listener that only logs open failures, open successes, preview parameters and releases
 * under one tag. Each entry carries the camera facing, plus the reason for failures.
 */
package live.video.wrap;

import com.zalsaza.api.videorecord.CameraDataUtils;

import app.camera.camera2.CameraConfig;
import app.camera.camera2.CameraListener;
import app.log.Logger;

public class CameraStateLogger implements CameraListener {
    @Override
    public void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String result) {
        Logger.log("MFCustomVideoCamera", " onCameraOpenFail cameraFacing " + cameraFacing + " reason " + result);
    }

    @Override
    public void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing) {
        Logger.log("MFCustomVideoCamera", " onCameraOpenSuccess cameraFacing " + cameraFacing);
    }

    @Override
    public void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing, CameraConfig parms) {
        // The CameraConfig argument is not logged; only the facing is.
        Logger.log("MFCustomVideoCamera", " onCameraPreviewParameter cameraFacing " + cameraFacing);
    }

    @Override
    public void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing) {
        Logger.log("MFCustomVideoCamera", " onCameraRelease cameraFacing " + cameraFacing);
    }
}
