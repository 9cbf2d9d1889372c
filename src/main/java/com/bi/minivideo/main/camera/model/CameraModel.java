package com.bi.minivideo.main.camera.model;

/**
 * The camera flow's shared state: the id of the draft being recorded, picked or edited, or -1 when
 * there is none. One instance for the process.
 */
public class CameraModel {

    private static final CameraModel INSTANCE = new CameraModel();

    private volatile long draftId = -1;

    public static CameraModel getInstance() {
        return INSTANCE;
    }

    public static CameraModel instance() {
        return INSTANCE;
    }

    public long getDraftId() {
        return draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }
}
