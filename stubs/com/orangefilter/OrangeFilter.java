package com.orangefilter;

import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the OrangeFilter effect engine's Java API (com.orangefilter.OrangeFilter, native library
 * of the maker's effect SDK), which can't be had. Only the members the project's compiled code calls:
 * a context is a plain id; creating one hands out a new id, destroying one forgets it.
 */
public final class OrangeFilter {
    private static final AtomicInteger NEXT_CONTEXT = new AtomicInteger(1);

    private OrangeFilter() {
    }

    public static int createContext() {
        return NEXT_CONTEXT.getAndIncrement();
    }

    public static void destroyContext(int context) {
    }

    /**
     * The 106-, 134- and 40-point face layouts (interleaved x,y floats) taken from the 278-point
     * one. Without the engine's point tables, output point i is source point i * m / n (m source
     * points, n output points), so the points spread evenly over the source order.
     */
    public static void transform278FacePoints(float[] points278, float[] out106, float[] out134, float[] out40) {
        for (float[] out : new float[][]{out106, out134, out40}) {
            int n = out.length / 2;
            int m = points278.length / 2;
            for (int i = 0; m > 0 && i < n; i++) {
                int j = (int) ((long) i * m / n);
                out[2 * i] = points278[2 * j];
                out[2 * i + 1] = points278[2 * j + 1];
            }
        }
    }

    // Frame data the engine reads for one video frame (detection results the app hands it). Plain
    // holders with the fields the app fills and copies.
    public static class OF_FrameData {
        public byte[] imageData;
        public int width;
        public int height;
        public int widthStep;
        public int format;
        public int rotateType;
        public OF_FaceFrameData[] faceFrameDataArr;
        public OF_GestureFrameData[] gestureFrameDataArr;
        public OF_BodyFrameData[] bodyFrameDataArr;
        public OF_SegmentFrameData segmentFrameData;
        public OF_AudioFrameData audioFrameData;
        public OF_ArCameraData arCameraData;
        public float[] cameraMat;
        public boolean trackOn;
        public int curNode;
        public float[] pickPoint;
        public boolean pickOn;
        public boolean pickResult;
        public boolean isUseOFFace;
    }

    public static class OF_FaceFrameData {
        public float[] facePoints;
        public float score;
        public boolean isMouthOpen;
        public boolean isEyeBlink;
        public boolean isHeadPitch;
        public boolean isHeadYaw;
        public boolean isBrowJump;
        public float openMouthIntensity;
    }

    public static class OF_GestureFrameData {
        public int type;
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public static class OF_BodyFrameData {
        public float[] bodyPoints;
        public float[] bodyPointsScore;
    }

    public static class OF_SegmentFrameData {
    }

    public static class OF_AudioFrameData {
        public boolean beat;
        public float[] frequencyData;
        public float loudness;
        public float loudnessSmooth;
    }

    public static class OF_ArCameraData {
        public int state;
        public float[] transform;
        public float[] eulerAngles;
    }
}
