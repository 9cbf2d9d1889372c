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

    /** Where recorded videos are kept (created): the app's files dir, folder "video". */
    public String getVideoDir() {
        java.io.File dir = new java.io.File(tv.athena.util.RuntimeInfo.getAppContext().getFilesDir(), "video");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Joins the recorded segments into outputPath in the background and reports the outcome as a
     * VideoRecordEventResult message (progress, success with the length in ms, or error); the
     * listener, when given, hears the joiner too.
     */
    public void combineVideos(android.content.Context context, java.util.List<String> segments, String outputPath,
                              com.zalsaza.mediarecord.MediaListener listener, boolean fromDraft) {
        combineVideos(context, segments, outputPath, listener, fromDraft, false);
    }

    /** As above; preview marks the success message as a join for the in-record preview (isPreview), not for the editor. */
    public void combineVideos(android.content.Context context, java.util.List<String> segments, String outputPath,
                              com.zalsaza.mediarecord.MediaListener listener, boolean fromDraft, boolean preview) {
        com.zalsaza.mediarecord.MediaConcat concat = new com.zalsaza.mediarecord.MediaConcat(context, segments, outputPath);
        concat.setListener(new com.zalsaza.mediarecord.MediaListener() {
            @Override
            public void onProgress(float progress) {
                tv.athena.core.sly.Sly.Companion.postMessage(new com.bi.minivideo.main.camera.record.event.VideoRecordEventResult(false, progress));
                if (listener != null) listener.onProgress(progress);
            }

            @Override
            public void onError(int code, String message) {
                tv.athena.core.sly.Sly.Companion.postMessage(new com.bi.minivideo.main.camera.record.event.VideoRecordEventResult(true, code, message));
                if (listener != null) listener.onError(code, message);
            }

            @Override
            public void onEnd() {
                app.media.core.probe.RawMediaInfo probed = app.media.core.probe.MediaProbe.probe(outputPath, false);
                com.bi.minivideo.main.camera.record.event.VideoRecordEventResult result =
                        new com.bi.minivideo.main.camera.record.event.VideoRecordEventResult(true, probed == null ? 0 : (int) probed.durationMs);
                result.isPreview = preview;
                tv.athena.core.sly.Sly.Companion.postMessage(result);
                if (listener != null) listener.onEnd();
            }

            @Override
            public void onExtraInfo(int what, String message) {
                if (listener != null) listener.onExtraInfo(what, message);
            }
        });
        concat.start();
    }

    /** The audio mix (music, volumes) of the video being edited, shared by the edit screen's panels. */
    public synchronized AudioMixer getAudioMixer() {
        if (audioMixer == null) {
            audioMixer = new AudioMixer(RuntimeInfo.getAppContext());
        }
        return audioMixer;
    }
}
