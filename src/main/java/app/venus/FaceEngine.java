package app.venus;

import com.venus.Venus2;

import java.util.Arrays;

/**
 * The shared Venus2 instances for still images: one face-detection and one head-segmentation
 * instance, each created on first use for its model files and kept until released (or until other
 * model files are asked for).
 */
public final class FaceEngine {
    public static final FaceEngine instance = new FaceEngine();

    private int faceId = -1;
    private String[] faceModels;
    private int segmentId = -1;
    private String[] segmentModels;

    private FaceEngine() {
    }

    /** The face instance for these model files; -1 when none can be created. */
    public synchronized int initFace(String[] models) {
        if (faceId > 0 && Arrays.equals(models, faceModels)) {
            return faceId;
        }
        releaseFace();
        faceId = Venus2.createFace(models);
        faceModels = faceId > 0 ? models.clone() : null;
        return faceId;
    }

    public synchronized void releaseFace() {
        if (faceId > 0) {
            Venus2.destroyFace(faceId);
        }
        faceId = -1;
        faceModels = null;
    }

    /** The head-segmentation instance for these model files; -1 when none can be created. */
    public synchronized int initSegment(String[] models) {
        if (segmentId > 0 && Arrays.equals(models, segmentModels)) {
            return segmentId;
        }
        releaseSegment();
        segmentId = Venus2.createHeadSegment(models);
        segmentModels = segmentId > 0 ? models.clone() : null;
        return segmentId;
    }

    public synchronized void releaseSegment() {
        if (segmentId > 0) {
            Venus2.destroyHeadSegment(segmentId);
        }
        segmentId = -1;
        segmentModels = null;
    }
}
