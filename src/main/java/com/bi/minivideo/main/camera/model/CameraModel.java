package com.bi.minivideo.main.camera.model;

import app.media.mixer.AudioMixer;
import tv.athena.util.RuntimeInfo;

/**
 * The camera flow's shared state: the id of the draft being recorded, picked or edited, or -1 when
 * there is none. One instance for the process.
 */
public class CameraModel {

    private static final CameraModel INSTANCE = new CameraModel();

    private volatile long draftId = -1;

    private AudioMixer audioMixer;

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

    /** The audio mix (music, volumes) of the video being edited, shared by the edit screen's panels. */
    public synchronized AudioMixer getAudioMixer() {
        if (audioMixer == null) {
            audioMixer = new AudioMixer(RuntimeInfo.getAppContext());
        }
        return audioMixer;
    }
}
