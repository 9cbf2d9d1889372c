package app.core.video.main.camera.record.presenter;

import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.RecordPrivate;

import app.objectbox.store.LocalVideoAccessor;
import app.video.main.draft.DraftDirectory;

/**
 * Ties a recording session (RecordModel) to its draft in the draft store: opens the draft, or
 * makes a new one, makes it the camera flow's current draft, and writes the session's values into
 * the draft's record part.
 */
public class DraftEditor {

    private final RecordModel recordModel;
    private final DraftDirectory draftDirectory = new DraftDirectory();
    private long draftId = -1;

    public DraftEditor(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    /**
     * Opens the draft with this id, or creates a new one when the id is not positive or no such
     * draft exists. The draft becomes CameraModel's current draft, and its video file name and
     * directory are set on the session. Returns the draft id.
     */
    public long initDraft(long draftId, String fileName) {
        LocalVideo video = draftDirectory.findDraft(draftId);
        if (video == null) {
            video = LocalVideoAccessor.getInstance().createLocalVideo();
        }
        this.draftId = video.id;
        CameraModel.getInstance().setDraftId(this.draftId);
        RecordPrivate record = draftDirectory.getRecord(this.draftId);
        if (record != null && (record.mSaveVideoFileName == null || record.mSaveVideoFileName.isEmpty())) {
            record.mSaveVideoFileName = fileName;
            record.mSaveVideoPath = draftDirectory.getDraftDir(this.draftId);
            draftDirectory.saveRecord(this.draftId, record);
        }
        recordModel.mSaveVideoFileName = record != null ? record.mSaveVideoFileName : fileName;
        recordModel.mSaveVideoPath = draftDirectory.getDraftDir(this.draftId);
        return this.draftId;
    }

    /** Stores the session's music and material hash tags in the draft. */
    public void updateHashTags() {
        RecordPrivate record = draftDirectory.getRecord(draftId);
        if (record == null) {
            return;
        }
        record.musicHashTag = recordModel.musicHashTag;
        record.materialHashTag = recordModel.materialHashTag;
        draftDirectory.saveRecord(draftId, record);
    }
}
