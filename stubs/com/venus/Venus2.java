package com.venus;

/*
 * Stand-in for the Venus2 (278-point) face engine's Java API (com.venus.Venus2, native library of the
 * maker's vision SDK), which can't be had. Only the data types the project's compiled code uses.
 */
public final class Venus2 {
    private Venus2() {
    }

    /** Landmarks of one face. */
    public static class VN2_FaceFrameData {
        public float[] facePoints;
        public float[] faceRect;
        public float faceScore;
        public boolean blinkLeftEye;
        public boolean blinkRightEye;
        public boolean nodHead;
        public boolean shakeHead;
        public boolean openMouth;
    }

    /** The faces found in one image. */
    public static class VN2_FaceFrameDataArr {
        public int facesNum;
        public VN2_FaceFrameData[] facesArr;
    }
}
