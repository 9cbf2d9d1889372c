package app.camera.camera2;

import com.zalsaza.api.videorecord.CameraDataUtils;

/** State of the open camera: which one, the preview size and the orientations. */
public class CameraConfig {
    private CameraDataUtils.CameraFacing facing = CameraDataUtils.CameraFacing.FacingFront;
    public int previewWidth;
    public int previewHeight;
    public int displayOrientation;
    public int displayRotation;
    public int sensorOrientation;
    public int cameraOrientation;
    public boolean frontCamera = true;

    public CameraDataUtils.CameraFacing getFacing() {
        return facing;
    }

    public void setFacing(CameraDataUtils.CameraFacing facing) {
        this.facing = facing;
        this.frontCamera = facing == CameraDataUtils.CameraFacing.FacingFront;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public String toString() {
        return "CameraConfig{facing=" + facing + ", preview=" + previewWidth + "x" + previewHeight
                + ", displayOrientation=" + displayOrientation + ", sensorOrientation=" + sensorOrientation + "}";
    }
}
