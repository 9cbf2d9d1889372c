package com.venus;

/*
 * Stand-in for the Venus face/segmentation engine's Java API (com.venus.Venus, native library of the
 * maker's vision SDK), which can't be had. Only the data types the project's compiled code uses.
 */
public final class Venus {
    private Venus() {
    }

    /** Landmarks of one face. */
    public static class VN_FaceFrameData {
        public float[] facePoints;
        public float[] faceRect;
        public float scores;
        public boolean blinkLeftEye;
        public boolean blinkRightEye;
        public boolean nodHead;
        public boolean shakeHead;
        public boolean openMouth;
    }

    /** The faces found in one image. */
    public static class VN_FaceFrameDataArr {
        public int facesNum;
        public VN_FaceFrameData[] facesArr;
    }
}
