/*
 * Maps three inputs to the two values FaceDetectionWrapper.detect needs in mode 0. The inputs are
 * camera facing, sensor orientation and the direction value from Accelerometer.b(). The outputs
 * are an ori_fmt code for Venus2 and a rotation in degrees for the face result. Each method reads
 * Accelerometer.b() itself, so two back-to-back calls may see different values. Both branch on the
 * front flag, on cameraOrientation 270 or 90, and on a direction of 0 to 3; any other combination
 * keeps the default.
 */
package app.welvonia;

import android.util.Log;

import com.zalsaza.facedetection.Accelerometer;

public class ImageOrientation
{
    private static final String TAG = "VN2ImageOriUtil";

    /**
     * Unmatched inputs return 2, for example a sensor orientation of 0, or the back camera at 270
     * with direction 3. For example, front camera, orientation 270, direction 1 gives 10.
     */
    public static int computeOriFmt(boolean isFrontCamera, int cameraOrientation)
    {
        int originalDir = Accelerometer.b();
        int ret = 2;
        Log.d(TAG, "getOriFmt frontCamera =" + isFrontCamera + ",cameraOrientation = " + cameraOrientation + ",originalDir=" + originalDir);
        if (isFrontCamera) {
            if (cameraOrientation == 270) {
                if (originalDir == 0) {
                    ret = 12;
                } else if (originalDir == 1) {
                    ret = 10;
                } else if (originalDir == 2) {
                    ret = 8;
                } else if (originalDir == 3) {
                    ret = 9;
                }
            }
            // The front tables hold the same four codes in a different order: front 90 with
            // direction 0 gives 8, as does front 270 with direction 2.
            if (cameraOrientation == 90) {
                if (originalDir == 0) {
                    ret = 8;
                } else if (originalDir == 1) {
                    ret = 9;
                } else if (originalDir == 2) {
                    ret = 12;
                } else if (originalDir == 3) {
                    ret = 10;
                }
            }
        } else {
            if (cameraOrientation == 270) {
                if (originalDir == 0) {
                    ret = 4;
                } else if (originalDir == 1) {
                    ret = 1;
                } else if (originalDir == 2) {
                    ret = 0;
                }
            }
            // Back camera at 90 with direction 1 gives 2, which equals the default.
            if (cameraOrientation == 90) {
                if (originalDir == 0) {
                    ret = 0;
                } else if (originalDir == 1) {
                    ret = 2;
                } else if (originalDir == 2) {
                    ret = 4;
                } else if (originalDir == 3) {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    /**
     * Unmatched inputs return 0 degrees. For example, back camera, orientation 90, direction 2
     * gives 270, and front camera, orientation 270, direction 0 gives 90.
     */
    public static int computeRotate(boolean isFrontCamera, int cameraOrientation)
    {
        int originalDir = Accelerometer.b();
        Log.d(TAG, "getRotate frontCamera =" + isFrontCamera + ",cameraOrientation = " + cameraOrientation + ",originalDir=" + originalDir);
        int ret = 0;
        if (isFrontCamera) {
            if (cameraOrientation == 270) {
                if (originalDir == 0) {
                    ret = 90;
                } else if (originalDir == 1) {
                    ret = 0;
                } else if (originalDir == 2) {
                    ret = 270;
                } else if (originalDir == 3) {
                    ret = 180;
                }
            }
            // For each facing, the 90 and 270 tables differ by 180 degrees at every direction; for
            // example, front direction 0 gives 90 at 270 and 270 at 90.
            if (cameraOrientation == 90) {
                if (originalDir == 0) {
                    ret = 270;
                } else if (originalDir == 1) {
                    ret = 180;
                } else if (originalDir == 2) {
                    ret = 90;
                } else if (originalDir == 3) {
                    ret = 0;
                }
            }
        } else {
            // Back camera at 270 has no case for direction 3, so that case keeps the default 0.
            if (cameraOrientation == 270) {
                if (originalDir == 0) {
                    ret = 270;
                } else if (originalDir == 1) {
                    ret = 180;
                } else if (originalDir == 2) {
                    ret = 90;
                }
            }
            if (cameraOrientation == 90) {
                if (originalDir == 0) {
                    ret = 90;
                } else if (originalDir == 1) {
                    ret = 0;
                } else if (originalDir == 2) {
                    ret = 270;
                } else if (originalDir == 3) {
                    ret = 180;
                }
            }
        }
        return ret;
    }
}
