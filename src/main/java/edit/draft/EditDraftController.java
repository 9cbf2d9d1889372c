/*
 * Loads the draft an edit session works on and keeps its edit state in sync with the draft store.
 * initDraft must run first: it picks the draft id from the intent or CameraModel, creates
 * draftDao, loads editPrivate, reads the save location, and sets up the edit engines for imported,
 * recovered or fresh drafts. It then sets mixing volumes from the record state and writes
 * everything back. Later calls like applyEditPrivate, recoverDraft and onDbChanged use the
 * draftDao, curDraftId and editPrivate set there.
 */
package edit.draft;

import android.content.Intent;
import android.text.TextUtils;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.model.MagicAudio;
import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.RecordPrivate;
import com.zalsaza.datamanager.MediaDataExtractor;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import app.util.permission.ToastUtil;
import app.video.main.draft.DraftDirectory;
import app.video.main.draft.MemoryInfo;
import app.media.config.SdkConfig;
import media.sdk.edit.AudioEditEngine;
import media.sdk.edit.VideoEditEngine;
import app.log.Logger;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class EditDraftController implements EditPrivateHolder {

    private static final String TAG = "EditDraftController";

    /**
     * -1 means no valid draft; initDraft stops with 2 in that case.
     */
    public long curDraftId;

    /**
     * Copied from the record state in initDraft; getSaveVideoPath and recoverDraft build file
     * paths from it.
     */
    public String savePath;
    public String saveFileName;

    /**
     * Null until initDraft gets past its null-intent check, so each method that uses it needs
     * initDraft to have run.
     */
    public DraftDirectory draftDao;

    public EditPrivate editPrivate;

    /**
     * Copied from the intent: 2 resumes a stored draft, 1 imports a local video, any other value
     * is treated as camera recording.
     */
    public int draftFrom = 0;

    @Override
    public EditPrivate getEditPrivate() {
        return editPrivate;
    }

    public int getDraftFrom() {
        return draftFrom;
    }

    public long getCurDraftId() {
        return curDraftId;
    }

    public DraftDirectory getDraftDao() {
        return draftDao;
    }

    /**
     * A negative id gives an empty string without touching draftDao.
     */
    public String getDraftPath(long id) {
        if (id < 0) {
            return "";
        }
        return draftDao.getDraftPath(id);
    }

    /**
     * Example: savePath "/d" and saveFileName "v" give "/d/v.mp4" on Android.
     */
    public String getSaveVideoPath() {
        return savePath + File.separator + saveFileName + ".mp4";
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public String getSaveDir() {
        return savePath;
    }

    /**
     * Imports one file into both engines: video data inside a begin/end import on the video
     * engine, then audio data the same way on the audio engine.
     */
    public void extractDraftMedia(String draftPath) {
        MediaDataExtractor extractor = new MediaDataExtractor();
        int retCode = extractor.open(draftPath);
        // A nonzero open result skips both imports, yet the extractor is still released below.
        if (retCode == 0) {
            //导入视频
            VideoEditEngine.getInstance().beginImport();
            extractor.extract(MediaDataExtractor.MediaDataType.MEDIA_DATA_TYPE_VIDEO);
            VideoEditEngine.getInstance().endImport();

            //导入音频
            AudioEditEngine.getInstance().beginImport();
            extractor.extract(MediaDataExtractor.MediaDataType.MEDIA_DATA_TYPE_AUDIO);
            AudioEditEngine.getInstance().endImport();
        }
        extractor.release();
    }

    /**
     * Returns 0 for a null intent or a draft whose edit state is missing, 2 for id -1 or a failed
     * recovery, and 1 once the draft is loaded and stored.
     */
    public int initDraft(Intent intent) {
        if (intent == null) {
            return 0;
        }
        // The id source depends on this value: the intent's id for 2, otherwise the id CameraModel
        // holds.
        draftFrom = intent.getIntExtra("KEY_DATA_VIDEO_FROM", 0);
        if (draftFrom == 2) {
            curDraftId = intent.getLongExtra("KEY_DATA_DRAF_ID", -1);
            MLog.info(TAG, "from FROM_SKETCH draft = %s", curDraftId);
        } else {
            //初始化Id
            curDraftId = CameraModel.getInstance().getDraftId();
            MLog.info(TAG, "draft = %s", curDraftId);
        }
        draftDao = new DraftDirectory();
        /*
         * 校验草稿
         */
        if (curDraftId == -1) {
            MLog.error(TAG, "initDraft mCurDraftId == -1");
            return 2;
        } else {
            // A missing edit state also resets CameraModel's draft id to -1, so the invalid draft
            // is not used again.
            editPrivate = draftDao.getEditPrivate(curDraftId);
            if (editPrivate == null) {
                MLog.error(TAG, "initDraft mEditPrivate == null");
                ToastUtil.show(R.string.record_invalid_draft);
                CameraModel.getInstance().setDraftId(-1);
                return 0;
            } else {
                //设置正在使用的草稿箱
                CameraModel.getInstance().setDraftId(curDraftId);
            }
        }
        // Init
        RecordPrivate recordPrivate = draftDao.getRecordPrivate(curDraftId);
        // Taken before either branch, because recoverDraft reads savePath through getSaveDir.
        savePath = recordPrivate.mSaveVideoPath;
        saveFileName = recordPrivate.mSaveVideoFileName;

        if (draftFrom == 2) {//从Sketch进入
            MLog.info(TAG, "initDraft mDraftFrom=FROM_SKETCH");
            // Imported drafts are not rebuilt from segment files; the engines are only cleared and
            // the import config applied.
            if (editPrivate.source == 1) {//本地导入
                VideoEditEngine.getInstance().clear();
                AudioEditEngine.getInstance().clear();
                SdkConfig.useImportConfig();
            } else {
                //尝试恢复中断
                boolean isRecoverSuccess = recoverDraft();
                // The record config is applied on both outcomes; only the return code differs.
                if(!isRecoverSuccess){
                    SdkConfig.useRecordConfig();
                   return 2;
                }
                SdkConfig.useRecordConfig();
            }
        } else {
            // Init Param
            // 清空相关数据
            editPrivate.mAddedEffects.clear();
            // Removes the stored effects before the edit state is replaced.
            editPrivate.mAddedEffects.applyChangesToDb();
            // The new edit state keeps only id, owner and parent; it is written and then read back
            // so editPrivate is the stored object.
            EditPrivate newEditPrivate = new EditPrivate();
            newEditPrivate.id = editPrivate.id;
            newEditPrivate.owner = editPrivate.owner;
            newEditPrivate.parent.setTarget(editPrivate.parent.getTarget());
            draftDao.updateEditPrivate(curDraftId, newEditPrivate);
            editPrivate = draftDao.getEditPrivate(curDraftId);
            if (draftFrom == 1) {//选择本地视频
                editPrivate.source = 1;
                VideoEditEngine.getInstance().clear();
                AudioEditEngine.getInstance().clear();
                SdkConfig.useImportConfig();
            } else {// 默认的 FROM_CAMERA
                SdkConfig.useRecordConfig();
            }
            // Copies timing, music and magic-audio settings from the record state so editing
            // begins with what was recorded.
            editPrivate.timestamp = recordPrivate.timestamp;
            editPrivate.musicPath = recordPrivate.mMusicPath;
            editPrivate.beatConfigPath = recordPrivate.mBeatConfigPath;
            editPrivate.mMusicStartTime = recordPrivate.mMusicStartTime;
            editPrivate.mMusicSource = recordPrivate.mMusicSource;
            editPrivate.mBackMusicPath = recordPrivate.mBackMusicPath;
            editPrivate.mMagicAudioStartTime = recordPrivate.mMagicAudioStartTime;
            editPrivate.mMagicAudioPath = recordPrivate.mMagicAudioPath;
            editPrivate.mMagicAudioPathList = recordPrivate.mMagicAudioListJson;
            List<MagicAudio> magicAudioList = MagicAudio.convertJsonToMagicAudioList(editPrivate.mMagicAudioPathList);
            // With no music path, recorded sound plays at 1 and music at 0, or both drop to 0 when
            // magic audio exists. With music, it is music 1 and voice 0, or 0.5 and 0.25 with
            // magic audio.
            if (TextUtils.isEmpty(editPrivate.musicPath) && TextUtils.isEmpty(editPrivate.mBackMusicPath)) {
                editPrivate.musicId = recordPrivate.mMusicId;
                editPrivate.mLocalMusic = recordPrivate.mLocalMusic;
                editPrivate.musicName = recordPrivate.mMusicName;
                if (!magicAudioList.isEmpty()) {
                    editPrivate.mMusicRate = 0f;
                    editPrivate.mVideoRate = 0f;
                } else {
                    editPrivate.mMusicRate = 0f;
                    editPrivate.mVideoRate = 1f;
                }
            } else {
                editPrivate.musicId = recordPrivate.mMusicId;
                editPrivate.mLocalMusic = recordPrivate.mLocalMusic;
                editPrivate.musicName = recordPrivate.mMusicName;
                if (!magicAudioList.isEmpty()) {
                    editPrivate.mMusicRate = 0.5f;
                    editPrivate.mVideoRate = 0.25f;
                } else {
                    editPrivate.mMusicRate = 1f;
                    editPrivate.mVideoRate = 0f;
                }
            }
        }
        // This override runs for every source, and only when a music volume of 0 or more was
        // recorded.
        if (recordPrivate.mHasGameExpression) {
            if (recordPrivate.mMusicVolume >= 0) {
                editPrivate.mMusicRate = recordPrivate.mMusicVolume;
                editPrivate.mVideoRate = recordPrivate.mVoiceVolume;
                editPrivate.mAudioRate = recordPrivate.mAudioVolume;
            }
        }
        editPrivate.mHasGameExpression = recordPrivate.mHasGameExpression;
        //当有游戏特效，背景音乐音量应该设为1
        if(editPrivate.mHasGameExpression
                && !TextUtils.isEmpty(editPrivate.musicPath)){
            // Applied last, so a music path with game expression always ends at music 1 and voice
            // 0, overriding the recorded volumes.
            editPrivate.mMusicRate = 1;
            editPrivate.mVideoRate = 0;
        }
        //重置草稿状态
        draftDao.updateEditPrivate(curDraftId, editPrivate);
        // Stored as status 1 once the draft is loaded.
        draftDao.updateStatus(curDraftId, 1);
        return 1;
    }

    /**
     * Returns true only when at least one segment file exists and the draft is not an import.
     */
    public boolean recoverDraft() {
        MLog.info(TAG, "recoverDraft");
        boolean isRecoverSuccess=false;
        final String savePath = getSaveDir();
        // The record state is fetched twice; each fetch is a separate draftDao call.
        final String fileName = draftDao.getRecordPrivate(curDraftId).mSaveVideoFileName;
        final int record = draftDao.getRecordPrivate(curDraftId).mBreakPoints;
        //清除之前编辑的数据
        VideoEditEngine.getInstance().clear();
        // Both engines are cleared before extraction so segments are not added to earlier data.
        AudioEditEngine.getInstance().clear();
        for (int i = 1; i <= record; i++) {
            // Segments are numbered from 1 to the break-point count; with 3 break points and name
            // "v" this checks "v_1.mp4", "v_2.mp4" and "v_3.mp4". Missing segments are skipped.
            String mPath = String.format(Locale.getDefault(), "%s/%s" + "_" + "%d" + ".mp4",
                    savePath,
                    fileName,
                    i);
            if (FileUtil.isFileExist(mPath)) {
                MLog.info(TAG, "Recover Draft : %s", mPath);
                //本地导入的草稿不抽取媒体数据
                if (editPrivate.source != 1) {
                    // Each existing segment is imported in order, so the engines receive them in
                    // segment order.
                    extractDraftMedia(mPath);
                    isRecoverSuccess = true;
                }
            }
        }
        return isRecoverSuccess;
    }

    /**
     * The save flag is set before the current edit state is written under curDraftId.
     */
    public void applyEditPrivate(boolean requireSave) {
        MemoryInfo.setSaveRequired(requireSave);
        draftDao.updateEditPrivate(curDraftId, editPrivate);
    }

    public void onStateChanged(boolean savingNeeded) {
    }

    /**
     * Ids of 0 or less are ignored. Otherwise the controller switches to the new id, which becomes
     * the draft in use, and reloads its edit state.
     */
    public void onDbChanged(long draftId) {
        if (draftId <= 0) {
            return;
        }
        Logger.log(TAG, "onDbChanged %d -> %d", this.curDraftId, draftId);
        // CameraModel is updated too, so later initDraft calls from the camera pick up this id;
        // savePath and saveFileName stay as they were.
        curDraftId = draftId;
        CameraModel.getInstance().setDraftId(curDraftId);
        editPrivate = draftDao.getEditPrivate(curDraftId);
    }

}
