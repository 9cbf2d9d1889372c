package com.venus;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the Venus face/segmentation engine's Java API (com.venus.Venus, native library of the
 * maker's vision SDK), which can't be had. Only the data types and calls the project's code uses.
 * An algorithm instance is a plain id: create* hands out a new id for a non-empty model list (-1 for
 * none), destroy* forgets it, and an apply* call on an unknown id fails (-1). The engine sees nothing:
 * face detection finds no face; the general, head and animal segmentations mark as subject (grey 255)
 * the pixels whose colour is unlike the picture's border colour (the mean of its edge pixels), so an
 * object on a plain background is cut out; the hair, clothes and sky segmentations return an
 * all-background mask (grey 0) of the image's size; the cartoon and comic styles, which it can't
 * draw, fail (-1, no output).
 */
public final class Venus {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Set<Integer> LIVE = ConcurrentHashMap.newKeySet();

    private Venus() {
    }

    /** An image the engine hands back: width x height, data laid out as the call documents. */
    public static class VN_ImageData {
        public int width;
        public int height;
        public byte[] data;
    }

    private static int create(String[] models) {
        if (models == null || models.length == 0) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        LIVE.add(id);
        return id;
    }

    private static void destroy(int id) {
        LIVE.remove(id);
    }

    /** A segmentation result that holds no foreground: one grey byte (0) a pixel, row by row. */
    private static int emptyMask(int id, int width, int height, byte[] imageData, VN_ImageData out) {
        if (!LIVE.contains(id) || imageData == null || width <= 0 || height <= 0 || out == null) {
            return -1;
        }
        out.width = width;
        out.height = height;
        out.data = new byte[width * height];
        return 0;
    }

    /** Colour distance (sum over R, G, B) past which a pixel no longer matches the border colour. */
    private static final int SUBJECT_DISTANCE = 96;

    /**
     * A segmentation result computed from the picture (RGBA or RGB bytes, row by row): 255 where a
     * pixel is unlike the mean colour of the picture's border pixels, 0 elsewhere.
     */
    private static int subjectMask(int id, int width, int height, byte[] imageData, VN_ImageData out) {
        int result = emptyMask(id, width, height, imageData, out);
        int pixels = width * height;
        int step = imageData == null || pixels == 0 ? 0 : imageData.length / pixels;
        if (result != 0 || step < 3) {
            return result;
        }
        long[] sum = new long[3];
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 || y == height - 1 || x == 0 || x == width - 1) {
                    int at = (y * width + x) * step;
                    for (int c = 0; c < 3; c++) {
                        sum[c] += imageData[at + c] & 0xff;
                    }
                    count++;
                }
            }
        }
        for (int i = 0; i < pixels; i++) {
            int distance = 0;
            for (int c = 0; c < 3; c++) {
                distance += Math.abs((imageData[i * step + c] & 0xff) - (int) (sum[c] / count));
            }
            out.data[i] = distance > SUBJECT_DISTANCE ? (byte) 255 : 0;
        }
        return 0;
    }

    public static int createFaceCpu(String[] models, int maxFaces) {
        return create(models);
    }

    /** Finds no face: out holds 0 faces. */
    public static int applyFaceCpu2(int id, int pixelFormat, long timestamp, int width, int height,
                                    byte[] imageData, VN_FaceFrameDataArr out) {
        out.facesNum = 0;
        out.facesArr = new VN_FaceFrameData[0];
        return LIVE.contains(id) && imageData != null ? 0 : -1;
    }

    /** Maps the found faces to the mirrored/rotated frame; with no face there is nothing to map. */
    public static void processFaceResult(VN_FaceFrameDataArr faces, boolean mirror, int orientation) {
    }

    public static void destroyFaceCpu(int id) {
        destroy(id);
    }

    public static int createCartoonCpu(String[] models) {
        return create(models);
    }

    public static int applyCartoonCpu2(int id, int pixelFormat, long timestamp, int width, int height,
                                       byte[] imageData, VN_FaceFrameDataArr faces, VN_ImageData out,
                                       boolean mirror, int orientation) {
        return -1;
    }

    public static void destroyCartoon(int id) {
        destroy(id);
    }

    public static int createComicCpu(String[] models) {
        return create(models);
    }

    public static int applyComicCpu2(int id, int pixelFormat, long timestamp, int width, int height,
                                     byte[] imageData, VN_ImageData out, boolean mirror, int orientation) {
        return -1;
    }

    public static void destroyComic(int id) {
        destroy(id);
    }

    public static int createAnimalSegmentCpu(String[] models) {
        return create(models);
    }

    public static int applyAnimalSegmentCpu(int id, int pixelFormat, long timestamp, int width, int height,
                                            byte[] imageData, VN_ImageData out, boolean mirror, int orientation) {
        return subjectMask(id, width, height, imageData, out);
    }

    public static void destroyAnimalSegmentCpu(int id) {
        destroy(id);
    }

    public static int createClothesSegmentCpu(String[] models) {
        return create(models);
    }

    public static int applyClothesSegmentCpu(int id, int pixelFormat, long timestamp, int width, int height,
                                             byte[] imageData, VN_ImageData out, int orientation) {
        return emptyMask(id, width, height, imageData, out);
    }

    public static void destroyClothesSegmentCpu(int id) {
        destroy(id);
    }

    public static int createHairSegmentCpu(String[] models) {
        return create(models);
    }

    public static int applyHairSegmentCpu(int id, int pixelFormat, long timestamp, int width, int height,
                                          byte[] imageData, VN_ImageData out, int orientation) {
        return emptyMask(id, width, height, imageData, out);
    }

    public static void destroyHairSegmentCpu(int id) {
        destroy(id);
    }

    public static int createHeadSegmentCpu(String[] models) {
        return create(models);
    }

    public static int applyHeadSegmentCpu(int id, int pixelFormat, long timestamp, int width, int height,
                                          byte[] imageData, VN_ImageData out, int orientation) {
        return subjectMask(id, width, height, imageData, out);
    }

    public static void destroyHeadSegmentCpu(int id) {
        destroy(id);
    }

    public static int createSegmentV2Cpu(String[] models) {
        return create(models);
    }

    public static int applySegmentV2Cpu(int id, int pixelFormat, long timestamp, int width, int height,
                                        byte[] imageData, VN_ImageData out, int orientation) {
        return subjectMask(id, width, height, imageData, out);
    }

    public static void destroySegmentV2Cpu(int id) {
        destroy(id);
    }

    public static int createSkySegmentCpu(String[] models) {
        return create(models);
    }

    public static int applySkySegmentCpu(int id, int pixelFormat, long timestamp, int width, int height,
                                         byte[] imageData, VN_ImageData out, int orientation) {
        return emptyMask(id, width, height, imageData, out);
    }

    public static void destroySkySegmentCpu(int id) {
        destroy(id);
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
