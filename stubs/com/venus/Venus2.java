package com.venus;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the Venus2 (278-point) face engine's Java API (com.venus.Venus2, native library of the
 * maker's vision SDK), which can't be had. Only the data types and calls the project's code uses.
 * An instance is a plain id (create* gives a new one for a non-empty model list, -1 for none); the
 * engine sees nothing: face detection finds no face, so there is no face rect and no head mask.
 */
public final class Venus2 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Set<Integer> LIVE = ConcurrentHashMap.newKeySet();

    private Venus2() {
    }

    /** An input image: data in pix_fmt, ori_fmt its orientation, mode_fmt image (1) or video (0). */
    public static class VN2_Image {
        public int width;
        public int height;
        public byte[] data;
        public int ori_fmt;
        public int pix_fmt;
        public int mode_fmt;
    }

    /** One face's head mask: width x height grey bytes covering maskRect (normalized l, t, r, b). */
    public static class VN2_FrameInstanceMaskData {
        public byte[] data;
        public float[] maskRect;
        public int width;
        public int height;
    }

    /** The head masks, one a face, in the caller's preallocated buffers. */
    public static class VN2_FaceMaskDataArr {
        public int facesNum;
        public VN2_FrameInstanceMaskData[] faceMaskArr;
    }

    private static int create(String[] models) {
        if (models == null || models.length == 0) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        LIVE.add(id);
        return id;
    }

    public static int createFace(String[] models) {
        return create(models);
    }

    public static void destroyFace(int id) {
        LIVE.remove(id);
    }

    public static int createHeadSegment(String[] models) {
        return create(models);
    }

    public static void destroyHeadSegment(int id) {
        LIVE.remove(id);
    }

    public static void allowFaceAction(int id, boolean allow) {
    }

    public static void setFacePoints(int id, int pointCount) {
    }

    /** Finds no face: out holds 0 faces. -1 for an unknown instance or no image data. */
    public static int applyFaceCpu(int id, VN2_Image image, VN2_FaceFrameDataArr out) {
        out.facesNum = 0;
        out.facesArr = new VN2_FaceFrameData[0];
        return LIVE.contains(id) && image != null && image.data != null ? 0 : -1;
    }

    /** The rects of the faces the last detection found: none. */
    public static int getFaceDetectionRect(int id, VN2_FaceFrameDataArr out) {
        out.facesNum = 0;
        out.facesArr = new VN2_FaceFrameData[0];
        return LIVE.contains(id) ? 0 : -1;
    }

    /** Fills one mask a face rect; with nothing seen, each given mask is all background (0). */
    public static int applyHeadSegmentCpu(int id, VN2_Image image, VN2_FaceFrameDataArr faces,
                                          VN2_FaceMaskDataArr masks) {
        if (!LIVE.contains(id)) {
            return -1;
        }
        for (int i = 0; i < masks.facesNum; i++) {
            Arrays.fill(masks.faceMaskArr[i].data, (byte) 0);
        }
        return 0;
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
