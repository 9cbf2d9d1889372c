/*
 * Logs every camera lifecycle callback under the CameraListener tag, with the camera facing
 * appended. Only an open failure does more: it posts a CameraOpenFailEvent on the Sly bus.
 */
package app.core.main.camera.record.component.record;

import com.bi.minivideo.main.camera.record.event.CameraOpenFailEvent;
import com.zalsaza.api.videorecord.CameraDataUtils;

import app.camera.camera2.CameraConfig;
import app.camera.camera2.CameraListener;

import app.log.Logger;

import tv.athena.core.sly.Sly;

public class CameraStateListener implements CameraListener {

    @Override
    public void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing) {
        Logger.info("CameraListener", "onCameraOpenSuccess" + cameraFacing);
    }

    @Override
    public void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing, CameraConfig cameraConfig) {
        Logger.info("CameraListener", "onCameraPreviewParameter" + cameraFacing);
    }

    @Override
    public void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String reason) {
        Logger.info("CameraListener", "onCameraOpenFail" + cameraFacing);
        // The facing is passed as its enum ordinal, so reordering the CameraFacing constants
        // changes the number receivers get; the reason is passed through as given.
        Sly.Companion.postMessage(new CameraOpenFailEvent(cameraFacing.ordinal(), reason));
    }

    @Override
    public void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing) {
        Logger.info("CameraListener", "onCameraRelease" + cameraFacing);
    }
}
