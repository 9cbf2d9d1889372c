/*
 * Links a RecordModel to a stored draft row: prepareDraft runs first to pick or create the draft
 * id, then saveDraft copies the model into the row's RecordPrivate through store, while restore
 * and onDraftChanged copy it back. The chosen id is also given to CameraModel so the screens after
 * recording use the same draft. Runtime failures of the draft store are caught rather than thrown.
 * release deletes an empty draft only when this controller created it, and stacks of break-point
 * times and shadow paths travel as comma-joined strings.
 */
package app.video.main.camera.record.capture.draft;

import android.text.TextUtils;

import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.Stack;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.objectbox.store.LocalVideoAccessor;
import app.video.main.draft.DraftDirectory;

/**
 * Keeps the record screen's state in a draft (a LocalVideo row with its RecordPrivate): a new
 * draft is created for a fresh recording, an existing one is restored into the RecordModel, and
 * the model is written back whenever the screen saves.
 */
public class DraftController {
    private static final String TAG = "DraftController";

    /** prepareDraft results. */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_RESTORED = 1;
    public static final int STATUS_NEW = 2;

    private final RecordModel recordModel;
    private final RecordPresenter presenter;
    private final DraftDirectory draftDao = new DraftDirectory();
    /**
     * A value of -1 means no draft, and every write path checks draftId > 0 before touching the
     * store.
     */
    private long draftId = -1;
    /**
     * True only when prepareDraft created the row, so release never deletes a draft that was
     * opened for restoring.
     */
    private boolean createdHere;
    private boolean fragmentVisible;
    private int recordState;

    public DraftController(RecordModel recordModel, RecordPresenter presenter) {
        this.recordModel = recordModel;
        this.presenter = presenter;
    }

    public long getDraftId() {
        return draftId;
    }

    /**
     * Restores draft draftId into the model (STATUS_RESTORED), or, for draftId <= 0, starts a new
     * draft (STATUS_NEW). A draft id that no longer exists gives STATUS_FAILED. When the draft
     * store cannot be used, recording still goes on without a draft (STATUS_NEW, id -1).
     */
    public int prepareDraft(long draftId, String fileName) {
        // Example: prepareDraft(42, name) with row 42 present restores it and returns 1; with row
        // 42 gone it returns 0 and leaves this.draftId unchanged.
        if (draftId > 0) {
            RecordPrivate record;
            try {
                record = draftDao.getRecordPrivate(draftId);
            } catch (RuntimeException e) {
                MLog.error(TAG, "prepareDraft read %s failed: %s", draftId, e);
                // A failed read is treated like a missing row, so the caller sees STATUS_FAILED.
                record = null;
            }
            if (record == null) {
                return STATUS_FAILED;
            }
            this.draftId = draftId;
            CameraModel.getInstance().setDraftId(draftId);
            restore(record);
            return STATUS_RESTORED;
        }
        try {
            LocalVideo video = LocalVideoAccessor.getInstance().createLocalVideo();
            this.draftId = video.id;
            this.createdHere = true;
            RecordPrivate record = video.record.getTarget();
            // When the related RecordPrivate is absent, the new draft keeps its id but the file
            // name and timestamp are not written.
            if (record != null) {
                record.mSaveVideoFileName = fileName == null ? "" : fileName;
                record.timestamp = System.currentTimeMillis();
                draftDao.updateRecordPrivate(this.draftId, record);
            }
        } catch (RuntimeException e) {
            MLog.error(TAG, "prepareDraft create failed, recording without draft: %s", e);
            // Falling back to -1 makes saveDraft and release do nothing and sends resolveSavePath
            // to the record_tmp folder.
            this.draftId = -1;
        }
        // The editor opened at the end of the recording takes the camera flow's current draft.
        CameraModel.getInstance().setDraftId(this.draftId > 0 ? this.draftId : -1);
        return STATUS_NEW;
    }

    /** The directory the segments of this recording are written to (created): videoDir/record_<draft id>. */
    public String resolveSavePath(String videoDir) {
        // Example: videoDir "/v" and draft 42 give "/v/record_42"; without a draft the folder is
        // "/v/record_tmp", which every draftless recording shares.
        File dir = new File(videoDir, "record_" + (draftId > 0 ? String.valueOf(draftId) : "tmp"));
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Writes the model into the draft. */
    public void saveDraft() {
        // Without a draft there is no row to write, so the model stays only in memory.
        if (draftId <= 0) {
            return;
        }
        try {
            // The row is read fresh and overwritten field by field, so any RecordPrivate field
            // that store does not set keeps its stored value.
            RecordPrivate record = draftDao.getRecordPrivate(draftId);
            if (record == null) {
                return;
            }
            store(record);
            draftDao.updateRecordPrivate(draftId, record);
        } catch (RuntimeException e) {
            MLog.error(TAG, "saveDraft %s failed: %s", draftId, e);
        }
    }

    /** True when the draft holds no recorded segment. */
    public boolean isEmptyDraft(long id) {
        // For the current draft the live model is asked, since its segments may not be saved yet;
        // other ids are read from the store, and a failed read counts as empty.
        if (id == draftId) {
            return recordModel.mBreakPoints <= 0;
        }
        try {
            RecordPrivate record = draftDao.getRecordPrivate(id);
            return record == null || record.mBreakPoints <= 0;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** Nothing recorded yet: leaving the screen drops the draft. */
    public boolean shouldDiscardDraft() {
        return recordModel.mBreakPoints <= 0;
    }

    /** Deletes the draft this controller created if nothing was recorded into it. */
    public void release() {
        // Checking createdHere keeps a restored draft even when its model holds no segments.
        if (draftId > 0 && createdHere && isEmptyDraft(draftId)) {
            try {
                draftDao.deleteDraft(draftId);
            } catch (RuntimeException e) {
                MLog.error(TAG, "release %s failed: %s", draftId, e);
            }
        }
        // Clearing the id makes a second release do nothing.
        draftId = -1;
        createdHere = false;
    }

    public void setFragmentVisible(boolean visible) {
        this.fragmentVisible = visible;
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    public void setRecordState(int state) {
        this.recordState = state;
    }

    public int getRecordState() {
        return recordState;
    }

    /** Another screen changed a draft; our own draft is re-read into the model if nothing is recorded here yet. */
    public void onDraftChanged(long changedId) {
        // Only a change to this controller's own draft counts, and only before anything is
        // recorded here, so a re-read never overwrites segments taken in this session.
        if (changedId != draftId || draftId <= 0 || recordModel.mBreakPoints > 0) {
            return;
        }
        try {
            RecordPrivate record = draftDao.getRecordPrivate(draftId);
            // A re-read row without segments is ignored, keeping the current model.
            if (record != null && record.mBreakPoints > 0) {
                restore(record);
            }
        } catch (RuntimeException e) {
            MLog.error(TAG, "onDraftChanged %s failed: %s", changedId, e);
        }
    }

    /** Stores the hash tags read from the intent into the draft. */
    public void updateFromIntent() {
        // Writes the whole model, hash tags included, through saveDraft, so without a draft
        // nothing is stored.
        saveDraft();
    }

    private void restore(RecordPrivate r) {
        RecordModel m = recordModel;
        // Blank stored paths and names and non-positive max-time values leave the model's own
        // values in place.
        if (!TextUtils.isEmpty(r.mSaveVideoPath)) {
            m.mSaveVideoPath = r.mSaveVideoPath;
        }
        if (!TextUtils.isEmpty(r.mSaveVideoFileName)) {
            m.mSaveVideoFileName = r.mSaveVideoFileName;
        }
        // These and the following fields are copied as stored, nulls included.
        m.mBreakPoints = r.mBreakPoints;
        m.mCaptureDuration = r.mCaptureDuration;
        m.mLastTime = r.mLastTime;
        m.mAudioLastTime = r.mAudioLastTime;
        if (r.mCaptureMaxTimeMode > 0) {
            m.mCaptureMaxTimeMode = r.mCaptureMaxTimeMode;
        }
        if (r.mCaptureMaxTime > 0) {
            m.mCaptureMaxTime = r.mCaptureMaxTime;
        }
        // fill clears each stack first, so a restore replaces the break-point times rather than
        // adding to them.
        fill(m.mBreakPointTimes, r.mBreakPointTimes);
        fill(m.mAudioBreakPointTimes, r.mAudioBreakPointTimes);
        // Paths are pushed in stored order, so the stack ends up in the order join wrote it, last
        // path on top.
        m.mShadowPicturePaths.clear();
        if (!TextUtils.isEmpty(r.mShadowPicturePaths)) {
            for (String path : r.mShadowPicturePaths.split(",")) {
                if (!path.isEmpty()) {
                    m.mShadowPicturePaths.push(path);
                }
            }
        }
        m.mSpeedMode = r.mSpeedMode;
        m.isFacing = r.isFacing;
        m.mMusicPath = r.mMusicPath;
        m.mMusicName = r.mMusicName;
        m.mMusicId = r.mMusicId;
        m.mMusicStartTime = r.mMusicStartTime;
        m.mMusicBtnIconUrl = r.mMusicBtnIconUrl;
        m.mBeatConfigPath = r.mBeatConfigPath;
        m.mLocalMusic = r.mLocalMusic;
        m.mBackMusicPath = r.mBackMusicPath;
        m.mTempBackMusicPath = r.mTempBackMusicPath;
        m.mBeautyIntensity = r.mBeautyIntensity;
        m.mThinFace = r.mThinFace;
        m.mBigEye = r.mBigEye;
        m.mFilterName = r.mFilterName;
        m.mExpressionPath = r.mExpressionPath;
        m.mExpressionId = r.mExpressionId;
        m.mTopicNames = r.mTopicNames;
        m.mHasGameExpression = r.mHasGameExpression;
        m.mVoiceVolume = r.mVoiceVolume;
        m.mMusicVolume = r.mMusicVolume;
        m.mAudioVolume = r.mAudioVolume;
        m.selectedTabInEP = r.selectedTabInEP;
        m.mEnableAudioRecord = r.mEnableAudioRecord;
        m.musicHashTag = r.musicHashTag;
        m.materialHashTag = r.materialHashTag;
    }

    private void store(RecordPrivate r) {
        RecordModel m = recordModel;
        // Strings pass through nonNull so the row holds an empty string instead of null;
        // materialHashTag is the one string copied unchanged.
        r.mSaveVideoPath = nonNull(m.mSaveVideoPath);
        r.mSaveVideoFileName = nonNull(m.mSaveVideoFileName);
        r.mBreakPoints = m.mBreakPoints;
        r.mCaptureDuration = m.mCaptureDuration;
        // The take's size: the recorder writes it at the presenter's record size.
        r.width = presenter.recordWidth;
        r.height = presenter.recordHeight;
        r.mLastTime = m.mLastTime;
        r.mAudioLastTime = m.mAudioLastTime;
        r.mCaptureMaxTimeMode = m.mCaptureMaxTimeMode;
        r.mCaptureMaxTime = m.mCaptureMaxTime;
        // Example: a stack holding 1200 then 3400 is stored as "1200,3400", which fill reads back
        // in the same order.
        r.mBreakPointTimes = join(m.mBreakPointTimes);
        r.mAudioBreakPointTimes = join(m.mAudioBreakPointTimes);
        r.mShadowPicturePaths = join(m.mShadowPicturePaths);
        r.mSpeedMode = m.mSpeedMode;
        r.isFacing = m.isFacing;
        r.mMusicPath = nonNull(m.mMusicPath);
        r.mMusicName = nonNull(m.mMusicName);
        r.mMusicId = m.mMusicId;
        r.mMusicStartTime = m.mMusicStartTime;
        r.mMusicBtnIconUrl = nonNull(m.mMusicBtnIconUrl);
        r.mBeatConfigPath = nonNull(m.mBeatConfigPath);
        r.mLocalMusic = m.mLocalMusic;
        r.mBackMusicPath = nonNull(m.mBackMusicPath);
        r.mTempBackMusicPath = nonNull(m.mTempBackMusicPath);
        r.mBeautyIntensity = m.mBeautyIntensity;
        r.mThinFace = m.mThinFace;
        r.mBigEye = m.mBigEye;
        r.mFilterName = nonNull(m.mFilterName);
        r.mExpressionPath = nonNull(m.mExpressionPath);
        r.mExpressionId = nonNull(m.mExpressionId);
        r.mTopicNames = nonNull(m.mTopicNames);
        r.mHasGameExpression = m.mHasGameExpression;
        r.mVoiceVolume = m.mVoiceVolume;
        r.mMusicVolume = m.mMusicVolume;
        r.mAudioVolume = m.mAudioVolume;
        r.selectedTabInEP = m.selectedTabInEP;
        r.mEnableAudioRecord = m.mEnableAudioRecord;
        r.musicHashTag = nonNull(m.musicHashTag);
        r.materialHashTag = m.materialHashTag;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Items are written with their toString in the stack's index order, bottom first; an empty
     * stack gives an empty string.
     */
    private static String join(Stack<?> stack) {
        StringBuilder sb = new StringBuilder();
        for (Object item : stack) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    private static void fill(Stack<Integer> stack, String joined) {
        stack.clear();
        if (TextUtils.isEmpty(joined)) {
            return;
        }
        for (String part : joined.split(",")) {
            try {
                // Entries are trimmed before parsing, so "1200, 3400" also gives two values; an
                // entry that is not an integer, such as "12.5", is dropped.
                stack.push(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // skip a damaged entry
            }
        }
    }
}
