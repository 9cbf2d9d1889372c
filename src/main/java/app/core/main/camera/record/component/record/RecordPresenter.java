/*
 * Drives the camera record screen: it owns a NewVideoRecord created in initVideoRecord and takes
 * its effect engine as filterSession, and most camera and recording calls go to the recorder and
 * do nothing while it is null. Beauty, thin face/big eye, sticker and music-magic effects are
 * tracked by engine ids, with -1 meaning not added, and are configured by pushing integer-keyed
 * parameter maps to the engine. Effect intensities are mirrored into the RecordModel that the view
 * returns. Recorder start and stop events arrive in progressListener, which posts startRunnable or
 * stopRunnable to the main thread to flip isRecording and tell the view. initVideoRecord has to
 * run before effect calls can act, and onDestroy releases the recorder and drops pending
 * main-thread posts.
 */
package app.core.main.camera.record.component.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallBackManager;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.google.common.io.Files;
import com.zalsaza.api.config.AspectRatioType;
import com.zalsaza.api.config.ResolutionType;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.NewVideoRecord;
import com.zalsaza.api.videorecord.VideoSurfaceView;
import com.zalsaza.mediarecord.VideoRecordException;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rapidboot.RapidBoot;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.Ticker;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import androidx.collection.ArrayMap;

import app.ar.filter.EffectEngine2;
import app.ar.filter.EffectEvents;
import app.camera.filter.presenter.VideoFilterPresenter;
import app.log.Logger;
import app.core.main.camera.record.component.record.mode.RecordModeConstants;
import app.core.util.DeviceUtil;
import app.livedata2.mvp.base.BasePresenter;
import app.media.config.SdkConfig;
import app.config.EncodeConfig;
import app.media.record.ProgressListener;
import app.media.sdk.rhythm.RhythmCallback;
import app.welvonia.StateListener;
import app.ui.util.RecordFileUtils;
import app.video.decode.EffectCallback;
import app.video.decode.EffectConfig;

import io.reactivex.Observable;

import music.data.MusicDataRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.core.axis.Axis;

/**
 * Serves as CameraParamProvider by handing out the effect engine from getParams, which stays null
 * until initVideoRecord runs.
 */
public class RecordPresenter extends BasePresenter<RecordView> implements CameraParamProvider {
    public boolean isRecording = false;
    /**
     * Values set by the shown code: 6 at construction and in resetRecord, 2 after startRecord and
     * 3 after pauseRecord2, which returns early when it is already 3.
     */
    public int captureState;
    public VideoFilterPresenter effectController;
    /**
     * All four effect files live under the app's files directory; resetFilter picks the front or
     * back filter path from the current camera facing.
     */
    public String beautyEffectPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath() + "/beautyFilter/effect0.ofeffect";
    public String thinFaceEffectPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath() + "/thinface//myeffect.ofeffect";
    public String frontFilterPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath() + "/filter/front/myeffect.ofeffect";
    public String backFilterPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath() + "/filter/back/myeffect.ofeffect";
    /**
     * applyExpression post-increments this and sends it under key 128, so the first call sends 0
     * and each later call sends a new value.
     */
    public int expressionCounter = 0;
    public RecordView view;
    public Context context;

    /**
     * Null until initVideoRecord takes the recorder's effect engine; most effect methods return or
     * skip their work while it is null.
     */
    public EffectEngine2 filterSession;
    /**
     * Bound to the main looper, so anything posted here runs on the main thread; onDestroy removes
     * everything still queued.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults that initVideoRecord replaces with its videoWidth and videoHeight;
     * startRecordingToFile and startPlayback pass them to the recorder.
     */
    public int recordWidth = 544;
    public int recordHeight = 960;

    /**
     * The recorder calls this; onProgress hands the value to view.setZoom, and a failed start or
     * stop posts nothing, so isRecording keeps its old value.
     */
    public ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(float progress) {
            view.setZoom(progress);
        }

        @Override
        public void onStart(boolean success) {
            MLog.info("RecordPresenter", "onStart: " + success);
            // Posting runs startRunnable on the main thread, whatever thread onStart is called on.
            if (success) {
                mainHandler.post(startRunnable);
            }
        }

        @Override
        public void onStop(boolean success) {
            MLog.info("RecordPresenter", "onStop: " + success + "; this =" + this);
            if (success) {
                mainHandler.post(stopRunnable);
            }
        }
    };

    /**
     * The guard makes repeated start events harmless: the view hears onRecordStart once for each
     * change from not recording to recording.
     */
    public Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                return;
            }
            isRecording = true;
            view.onRecordStart();
        }
    };

    /**
     * Mirrors startRunnable: only a real change to not recording calls onRecordStop and then
     * resetRecord on the view.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }

            isRecording = false;
            view.onRecordStop();
            view.resetRecord();
        }
    };

    /**
     * Null before initVideoRecord and again after onDestroy; every forwarding method checks it
     * first.
     */
    public NewVideoRecord videoRecord;
    /**
     * Read when the post queued by initVideoRecord runs, not when that post is made.
     */
    public Runnable previewReadyListener;

    /**
     * The params and values maps are reused across updates, so a key written once stays and is
     * sent again with later updates.
     */
    public int beautyEffectId = -1;
    public Map<Integer, Object> beautyParams = new ArrayMap<Integer, Object>();
    public Map<String, Object> beautyValues = new ArrayMap<String, Object>();
    /**
     * Shared by thin face and big eye: both values go into thinFaceValues and are sent to this one
     * effect, so removing it clears both.
     */
    public int thinFaceEffectId = -1;
    public Map<Integer, Object> thinFaceParams = new ArrayMap<Integer, Object>();
    public Map<String, Object> thinFaceValues = new ArrayMap<String, Object>();
    /**
     * Set by applyStickerEffect, and -1 when no sticker effect exists; applyLensStage and the
     * effect callback only act when it is above 0.
     */
    public int stickerEffectId = -1;
    // 22 when the effect has a merged video, otherwise 8
    public int stickerState = 0;
    /**
     * Uses the same 22/8 type scheme as stickerState; musicPath keeps the last music-magic effect
     * file so the effect can be re-added after a sticker change, and is emptied when the music
     * effect is cleared.
     */
    public int musicEffectId = -1;
    public int musicState = 0;
    public String musicPath = "";
    public AudioVolumeListener videoRecordListener;

    /**
     * Handed in through applyStickerEffect; each is told its effect id and sent to the engine
     * under key 16 next to the effect path.
     */
    public OFEventCallBackManager stickerEffectManager;
    public OFEventCallBackManager musicEffectManager;

    /**
     * The capture state begins at 6, the same value resetRecord restores.
     */
    public RecordPresenter(Context context, RecordView view) {
        this.context = context;
        this.view = view;
        this.setCaptureState(6);
    }

    public void onCreate() {

    }

    /**
     * Unpausing and re-enabling audio must come before videoRecord is set to null, because both
     * calls do nothing without a recorder; listeners are detached before release.
     */
    public void onDestroy() {
        MLog.info("RecordPresenter", "onDestroy");
        this.setRecordPaused(false);
        if (videoRecord != null) {
            this.setEnableAudioRecord(true);
            progressListener = null;
            videoRecordListener = null;

            videoRecord.setProgressListener(null);
            videoRecord.setAudioVolumeListener(null);
            videoRecord.setPreviewBitmapListener(null);

            videoRecord.release();
            videoRecord = null;
        }
        if (mainHandler != null) {
            // Drops any queued start/stop runnables and the preview-ready post so none of them run
            // after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Forces a 16:9 aspect ratio and uses the size from the last initVideoRecord; without a
     * recorder the call is ignored.
     */
    public void startRecordingToFile(String path) {
        if (videoRecord != null) {
            videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_16_9, 0, 0);
            videoRecord.startRecordToFile(path, recordWidth, recordHeight, 0, 100, false);
        }
    }

    public void startPlayback(String path) {
        if (videoRecord != null) {
            videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_16_9, 0, 0);
            videoRecord.startPlayback(path, recordWidth, recordHeight, 0, 100, false);
        }
    }

    /**
     * Returns false without a recorder even when the isRecording flag is still true; otherwise the
     * flag set by the main-thread runnables.
     */
    public boolean isRecordingNow() {
        if (videoRecord == null) {
            MLog.info("RecordPresenter", "getRecordState mVideoRecord =" + videoRecord);
            return false;
        }
        MLog.info("RecordPresenter", "getRecordState() isRecording = " + isRecording);
        return isRecording;
    }

    /**
     * The sticker wins over music: with stickerState 8 and musicState 22 with musicEffectId 5 the
     * result is 5; with neither at 22 it is -1.
     */
    public int getActiveEffectId() {
        if (stickerState == 22) {
            return stickerEffectId;
        } else if (musicState == 22) {
            return musicEffectId;
        }
        return -1;
    }

    public void setMirror(boolean mirror) {
        if (filterSession != null) {
            filterSession.setMirror(mirror);
        }
    }

    /**
     * -1 means there is no recorder; otherwise the recorder's own result comes back unchanged.
     */
    public int startRecordingWithAudio(String outFMP4File, long totalPts, long
            videoDuration, boolean needMergeVideo, long startPts, boolean semWaitInSeek) {
        if (videoRecord != null) {
            return videoRecord.startRecordingWithAudio(outFMP4File, totalPts, videoDuration, needMergeVideo,
                    startPts, semWaitInSeek);
        }
        return -1;
    }

    public int startRecordingFile(String outFile, long totalPts, long videoDurationMs, boolean
            needMergeVideo, long startPts) {
        if (videoRecord != null) {
            return videoRecord.startRecordingFile(outFile, totalPts, videoDurationMs, needMergeVideo, startPts);
        }
        return -1;
    }

    /**
     * Integer.MIN_VALUE marks the missing recorder, which keeps it apart from any result the
     * recorder returns.
     */
    public int getFrameData(float[] values, int index) {
        if (videoRecord != null) {
            return videoRecord.getFrameData(values, index);
        }
        return Integer.MIN_VALUE;
    }

    public float getThinFace() {
        return getRecordModel().mThinFace;
    }

    /**
     * Facing 0 (back) selects backFilterPath and anything else the front path, applied at
     * intensity 1.0; setEffectController must have been called first.
     */
    public void resetFilter() {
        String path = frontFilterPath;
        if (getCameraFacing() == 0) {
            path = backFilterPath;
        }
        MLog.info("RecordPresenter", "resetFilter : " + path);
        effectController.applyFilter(path, "", 1.0f, false);
    }

    public void clearFilter() {
        if (filterSession != null) {
            filterSession.clearFilter();
        }
    }

    /**
     * Looks for uiinfo.conf in the folder of the effect file and returns true only when its
     * videoConfig.mergedVideo.url names a path that exists inside that folder; a missing file, bad
     * JSON or missing object gives false.
     */
    public final boolean hasMergedVideo(String path) {
        if (!fileExists(path)) {
            return false;
        }

        File file = new File(path);
        String folder = file.getParentFile().getAbsolutePath();
        String uiConfigPath = folder + "/uiinfo.conf";
        if (!fileExists(uiConfigPath)) {
            return false;
        }

        JSONObject json = readJsonFile(uiConfigPath);
        if (json == null) {
            return false;
        }

        JSONObject videoinfo = json.optJSONObject("videoConfig");
        if (videoinfo == null) {
            return false;
        }

        JSONObject mergedvideo = videoinfo.optJSONObject("mergedVideo");
        if (mergedvideo == null) {
            return false;
        }

        String mervideo = mergedvideo.optString("url");
        if (fileExists(folder + "/" + mervideo)) {
            return true;
        }
        return false;
    }


    /**
     * resetFilter, getEffectLevel and setBeautyLevel use this controller without a null check, so
     * it must be set before they run.
     */
    public void setEffectController(VideoFilterPresenter effectController) {
        this.effectController = effectController;
    }

    public VideoFilterPresenter getEffectController() {
        return effectController;
    }

    /**
     * Records groupId in the model, then either clears the effect of the given type (empty
     * groupId) or loads the group's effect file into a sticker or music-magic effect, choosing
     * type 22 or 8 by hasMergedVideo and replacing the engine effect when that type changes.
     */
    public void applyStickerEffect(final String groupId, final GroupExpandJson.ExpressionType type, final OFEventCallBackManager manger) {
        if (filterSession == null) {
            return;
        }
        if (getRecordModel() != null) {
            getRecordModel().mExpressionPath = groupId;
        }
        // Clearing a sticker resets stickerState to 0, so the next add always takes a
        // state-changing branch below and creates a new effect; clearing music empties musicPath,
        // which blocks the music re-add in the sticker branch.
        if (StringUtils.isEmpty(groupId)) {
            Logger.info("RecordPresenter", "begin to force clear effect= " + type);
            if (type == GroupExpandJson.ExpressionType.EFFECT) {
                if (stickerEffectId > -1) {
                    Logger.info("RecordPresenter", "force clear StickerEffect= " + stickerEffectId);
                    filterSession.removeEffect(stickerEffectId);
                }
                stickerEffectId = -1;
                stickerState = 0;
                stickerEffectManager = manger;
            } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                if (musicEffectId > -1) {
                    Logger.info("RecordPresenter", "force clear StickerEffect= " + musicEffectId);
                    filterSession.removeEffect(musicEffectId);
                }
                musicEffectId = -1;
                musicPath = "";
                musicEffectManager = manger;
            }
        } else {
            Logger.info("RecordPresenter", "add StickerEffect= ");
            String path = findEffectFile(groupId);
            if (type == GroupExpandJson.ExpressionType.EFFECT) {
                if (hasMergedVideo(path) && stickerState != 22) {
                    filterSession.removeEffect(stickerEffectId);
                    stickerEffectId = -1;
                    stickerState = 22;
                } else if (!hasMergedVideo(path) && stickerState != 8) {
                    filterSession.removeEffect(stickerEffectId);
                    stickerEffectId = -1;
                    stickerState = 8;
                }
                if (stickerEffectId < 0) {

                    // The second argument is always "-1" in this code; the id returned here is the
                    // one every later params update uses.
                    stickerEffectId = filterSession.addEffect(stickerState, "-1");
                }
                this.stickerEffectManager = manger;
                // The manager learns the id before the params that carry it under key 16 are
                // pushed.
                stickerEffectManager.setEffectID(stickerEffectId);

                Map<Integer, Object> effectParam = new HashMap<>();
                effectParam.put(1, path);
                effectParam.put(16, stickerEffectManager);
                filterSession.updateEffectParams(stickerEffectId, effectParam);
                // Re-add the active magic music effect after the sticker effect changed
                if (musicEffectId > 0 && Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC) != null
                        && musicPath.length() > 0) {
                    // Removing and adding gives the music effect a new id, which
                    // musicEffectManager must learn before its path and manager are pushed again.
                    filterSession.removeEffect(musicEffectId);
                    musicEffectId = filterSession.addEffect(musicState, "-1");
                    musicEffectManager.setEffectID(musicEffectId);
                    Map<Integer, Object> magicmusicParam = new HashMap<>();
                    magicmusicParam.put(1, musicPath);
                    magicmusicParam.put(16, musicEffectManager);
                    filterSession.updateEffectParams(musicEffectId, magicmusicParam);
                }
            } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                Logger.info("RecordPresenter", "setmagicmusicEffect= " + musicState + "  " + musicEffectId);
                // Same type switch as the sticker branch; musicPath is saved below so the sticker
                // branch can rebuild this effect later.
                if (hasMergedVideo(path) && musicState != 22) {
                    filterSession.removeEffect(musicEffectId);
                    Logger.info("RecordPresenter", "removemervideo==" + musicEffectId);
                    musicEffectId = -1;
                    musicState = 22;
                } else if (!hasMergedVideo(path) && musicState != 8) {
                    filterSession.removeEffect(musicEffectId);
                    Logger.info("RecordPresenter", "remove not mervideo==" + musicEffectId);
                    musicEffectId = -1;
                    musicState = 8;
                }

                if (musicEffectId < 0) {
                    musicEffectId = filterSession.addEffect(musicState, "-1");
                    Logger.info("RecordPresenter", " add magicmusic type==" + musicState + " " + musicEffectId);
                }
                this.musicEffectManager = manger;
                musicEffectManager.setEffectID(musicEffectId);
                Map<Integer, Object> magicmusicParam = new HashMap<>();
                magicmusicParam.put(1, path);
                magicmusicParam.put(16, musicEffectManager);
                musicPath = path;
                filterSession.updateEffectParams(musicEffectId, magicmusicParam);
            }

            // Registered whenever a sticker effect exists, including on music-magic calls; bit 1
            // of flags decides the face-sticker flag, so flags 3 sets it true and flags 2 sets it
            // false.
            if (stickerEffectId > 0) {
                filterSession.setEffectCallback(stickerEffectId, new EffectCallback() {
                    @Override
                    public void onEffectChanged(int flags) {
                        IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
                        if ((flags & 1) > 0) {
                            expressionCore.setIsUsingFaceSticker(true);
                        } else {
                            expressionCore.setIsUsingFaceSticker(false);
                        }
                    }
                });
            }
        }
    }


    /**
     * Sends mode.describe() under the lens-stage key, wrapped under param key 8, to whichever of
     * the sticker and music effects exist.
     */
    public void applyLensStage(RecordModeConstants mode) {
        Map<String, Object> gestureInfo = new HashMap<String, Object>();
        gestureInfo.put(EffectConfig.EF_CONFIG_KEY_LENS_STAGE, mode.describe());
        Map<Integer, Object> effectParam = new HashMap<>();
        effectParam.put(8, gestureInfo);
        if (stickerEffectId > 0) {
            filterSession.updateEffectParams(stickerEffectId, effectParam);
        }
        if (musicEffectId > 0) {
            filterSession.updateEffectParams(musicEffectId, effectParam);
        }
    }

    public void setSpeed(float speed) {
        if (videoRecord != null) {
            videoRecord.setRecordSpeed(speed);
        }
    }

    /** Back to the state before the first segment: capture state 6, recording unpaused. */
    public void resetRecord() {
        setRecordPaused(false);
        setCaptureState(6);
    }

    /** The last segment was deleted: the recorder's clock goes back to the model's recorded length. */
    public void onSegmentDeleted() {
        if (videoRecord != null) {
            videoRecord.setRecordedDuration(getRecordModel().mCaptureDuration);
        }
    }

    /** Where the recorder saves a snapshot of the next segment's first frame. */
    public void setSnapshotPath(String path) {
        if (videoRecord != null) {
            videoRecord.setSnapshotPath(path);
        }
    }

    /**
     * Starts recording while effect effectId is active; the effect hears the start through its
     * listener. When the recorder does not start, onStartFailed runs (it rolls the segment back).
     */
    public void setFilterListener(int effectId, Runnable onStartFailed) {
        if (filterSession != null) {
            // The listener only logs effect events; when filterSession is null no listener is set,
            // but recording is still started.
            filterSession.setEffectListener(effectId, (id, event) -> MLog.info("RecordPresenter", "effect %s event %s", id, event));
        }
        // startRecord returns false only when there is no recorder, which is the one case where
        // onStartFailed runs.
        if (!startRecord() && onStartFailed != null) {
            onStartFailed.run();
        }
    }

    /** Speed of the background music played while recording (1 = normal). */
    public void setPlaybackSpeed(float speed) {
        if (videoRecord != null) {
            videoRecord.setPlaybackSpeed(speed);
        }
    }

    /** Runs once the camera preview is set up by initVideoRecord (on the main thread). */
    public void setPreviewReadyListener(Runnable listener) {
        this.previewReadyListener = listener;
    }

    public void setZoom(float value) {
        if (videoRecord != null) {
            videoRecord.setZoom(value);
        }
    }

    public void setFlashMode(CameraDataUtils.FlashMode mode) {
        if (videoRecord != null) {
            videoRecord.setFlashMode(mode);
        }
    }

    public void setFocusMode(int mode) {
        if (videoRecord != null) {
            videoRecord.setFocusMode(mode);
        }
    }

    /**
     * Also called from onDestroy and resetRecord; without a recorder the request is lost, not
     * stored.
     */
    public void setRecordPaused(boolean paused) {
        if (videoRecord != null) {
            videoRecord.setRecordPaused(paused);
        }
    }

    public void switchCamera() {
        if (videoRecord != null) {
            videoRecord.switchCamera();
        }
    }

    public void setRotation(int rotation) {
        if (videoRecord != null) {
            videoRecord.setRotation(rotation);
        }
    }

    public void setEnableAudioRecord(boolean enable) {
        if (videoRecord != null) {
            MLog.debug("RecordPresenter", "setEnableAudioRecord =" + enable);
            videoRecord.setEnableAudioRecord(enable);
        }
    }

    public void setPreviewCallback(RhythmCallback rhythmPreviewListener) {
        if (videoRecord != null) {
            videoRecord.setRhythmCallback(rhythmPreviewListener);
        }
    }

    /**
     * Logs each read as well as returning the value.
     */
    public int getCaptureState() {
        MLog.info("RecordPresenter", "getCaptureState = " + captureState);
        return captureState;
    }

    public void setCaptureState(int state) {
        MLog.info("RecordPresenter", "setCaptureState = " + state);
        this.captureState = state;
    }

    public Context getContext() {
        return context;
    }

    // 1 = front camera, 0 = back camera
    public int getCameraFacing() {
        // Asks the recorder first; with no recorder or an unknown facing it falls back to the
        // pref_camera_front_state preference, which defaults to true and so yields 1.
        CameraDataUtils.CameraFacing presentCameraFacing = CameraDataUtils.CameraFacing.FacingUnknown;
        if (this.videoRecord != null) {
            presentCameraFacing = this.videoRecord.getCameraFacing();
        }
        if (presentCameraFacing != CameraDataUtils.CameraFacing.FacingUnknown) {
            if (presentCameraFacing == CameraDataUtils.CameraFacing.FacingFront) {
                return 1;
            } else {
                return 0;
            }
        }
        boolean facefron = CommonPref.instance().getBoolean("pref_camera_front_state", true);
        if (facefron) {
            return 1;
        }
        return 0;
    }

    public void setRecordListener(StateListener listener) {
        if (videoRecord != null) {
            videoRecord.setStateListener(listener);
        }
    }

    /**
     * Ignored apart from a log line when no recorder exists.
     */
    public void setRecordOutputFile(String path) {
        MLog.debug("RecordPresenter", "[combine_log] setRecordOutputFile =" + path);
        if (videoRecord == null) {
            MLog.debug("RecordPresenter", "[combine_log] mVideoRecord = null");
            return;
        }
        videoRecord.setOutputPath(path);
    }

    /**
     * Reads from effectController without a null check, as setBeautyLevel does below.
     */
    public float getEffectLevel() {
        return this.effectController.getIntensity();
    }

    public void setBeautyLevel(float level) {
        this.effectController.setIntensity(level);
    }

    public void applyFilterPath(String path) {
        if (filterSession != null) {
            filterSession.setFilterPath(path);
        }
    }

    // Effect param keys: 1 = effect file path, 2 = effect values
    public void setBeautyEffect(boolean isEnable) {
        // Enabling only acts when no beauty effect exists, so a second enable keeps the current
        // opacity; the first one sets opacity 0.6 in both the engine and the model, and disabling
        // removes the effect and sets the model to 0.
        MLog.info("RecordPresenter", "setBeautyEffect : " + isEnable);
        if (filterSession != null) {
            if (isEnable) {
                if (beautyEffectId == -1) {
                    beautyEffectId = filterSession.addEffect(8, "-1");
                    beautyValues.put("0:Opacity", 0.6f);
                    beautyParams.put(1, beautyEffectPath);
                    beautyParams.put(2, beautyValues);
                    filterSession.updateEffectParams(beautyEffectId, beautyParams);
                    this.getRecordModel().mBeautyIntensity = 0.6f;
                }
            } else {
                if (beautyEffectId != -1) {
                    filterSession.removeEffect(beautyEffectId);
                    beautyEffectId = -1;
                    this.getRecordModel().mBeautyIntensity = 0f;
                }
            }
        }
    }

    /**
     * The first enable creates the shared effect with thin face 0.156 and big eye 0; if big eye
     * already made the effect and the model's thin face is 0, only the thin face value is added
     * and big eye is kept.
     */
    public void setThinFaceEffect(boolean isEnable) {
        MLog.info("RecordPresenter", "setThinFaceEffect : " + isEnable);
        if (filterSession != null) {
            if (isEnable) {
                if (thinFaceEffectId == -1) {
                    thinFaceEffectId = filterSession.addEffect(8, "-1");
                    thinFaceValues.put("0:ThinfaceIntensity", 0.156f);
                    thinFaceValues.put("0:BigEyeIntensity", 0.0f);
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                    this.getRecordModel().mThinFace = 0.156f;
                    this.getRecordModel().mBigEye = 0f;
                } else if (this.getRecordModel().mThinFace == 0f) {
                    thinFaceValues.put("0:ThinfaceIntensity", 0.156f);
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                    this.getRecordModel().mThinFace = 0.156f;
                }
            } else {
                // Removing the shared effect clears big eye as well, so both model values drop to
                // 0.
                if (thinFaceEffectId != -1) {
                    filterSession.removeEffect(thinFaceEffectId);
                    thinFaceEffectId = -1;
                    this.getRecordModel().mThinFace = 0f;
                    this.getRecordModel().mBigEye = 0f;
                }
            }
        }
    }

    /**
     * Counterpart of setThinFaceEffect with big eye 0.3: a new effect gets thin face 0, an
     * existing one keeps its thin face value.
     */
    public void setBigEyeEffect(boolean isEnable) {
        MLog.info("RecordPresenter", "setBigEyeEffect : " + isEnable);
        if (filterSession != null) {
            if (isEnable) {
                if (thinFaceEffectId == -1) {
                    thinFaceEffectId = filterSession.addEffect(8, "-1");
                    thinFaceValues.put("0:ThinfaceIntensity", 0.0f);
                    thinFaceValues.put("0:BigEyeIntensity", 0.3f);
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                    this.getRecordModel().mThinFace = 0f;
                    this.getRecordModel().mBigEye = 0.3f;
                } else if (this.getRecordModel().mBigEye == 0f) {
                    thinFaceValues.put("0:BigEyeIntensity", 0.3f);
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                    this.getRecordModel().mBigEye = 0.3f;
                }
            } else {
                if (thinFaceEffectId != -1) {
                    filterSession.removeEffect(thinFaceEffectId);
                    thinFaceEffectId = -1;
                    this.getRecordModel().mThinFace = 0f;
                    this.getRecordModel().mBigEye = 0f;
                }
            }
        }
    }

    /**
     * While enabled, each preview bitmap from the recorder is handed to view.showPreviewFrame;
     * null removes the listener.
     */
    public void setBitmapCallback(boolean enable) {
        if (videoRecord != null) {
            if (enable) {
                videoRecord.setPreviewBitmapListener(bitmap -> dispatchBitmap(bitmap));
            } else {

                videoRecord.setPreviewBitmapListener(null);
            }
        }
    }

    private void dispatchBitmap(Bitmap bitmap) {
        view.showPreviewFrame(bitmap);
    }

    /**
     * The time is in milliseconds and goes to the effect engine, not the recorder; without an
     * engine only the log happens.
     */
    public void seekVideoTo(int ms) {
        MLog.info("RecordPresenter", "seekVideoTo :" + ms);
        if (filterSession != null) {
            filterSession.seekTo(ms);
        }
    }

    public void setGameWithJson(int playTime, String gameJson) {
        if (filterSession != null) {
            filterSession.setGameWithJson(playTime, gameJson);
        }
        MLog.debug("RecordPresenter", "setGameWithJson :" + gameJson);
    }

    public void setEffectListener(int id, EffectEvents.Listener listener) {
        if (filterSession != null) {
            filterSession.setEffectListener(id, listener);
        }
    }

    /**
     * Key 64 carries the expression id, 32 a constant 1 and 128 the counter; when the matching
     * effect is absent nothing is sent, yet the counter still advances.
     */
    public void applyExpression(int id, GroupExpandJson.ExpressionType type) {
        Map<Integer, Object> params = new HashMap<>();
        params.put(64, id);
        params.put(32, 1);
        params.put(128, expressionCounter++);
        if (type == GroupExpandJson.ExpressionType.EFFECT && stickerEffectId > -1) {
            filterSession.updateEffectParams(stickerEffectId, params);
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC && musicEffectId > -1) {
            filterSession.updateEffectParams(musicEffectId, params);
        }

    }

    public NewVideoRecord getVideoRecord() {
        return videoRecord;
    }

    public float getBigEye() {
        return getRecordModel().mBigEye;
    }

    public void setVolume(float volume) {
        if (filterSession != null) {
            filterSession.setVolume(volume);
        }
    }

    /**
     * A VideoRecordException is printed and swallowed, so the caller cannot tell that the config
     * failed.
     */
    public void setEncodeConfig(EncodeConfig encodeConfig) {
        if (videoRecord != null) {
            try {
                videoRecord.setEncodeConfig(encodeConfig);
            } catch (VideoRecordException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True means the recorder was asked to start and the capture state is now 2; isRecording turns
     * true only when onStart later reports success.
     */
    public boolean startRecord() {
        if (videoRecord != null) {
            MLog.info("RecordPresenter", " startRecord ");
            videoRecord.startRecord();
            this.setCaptureState(2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when already paused (state 3) or with no recorder; false when the start has not
     * yet been confirmed through onStart.
     */
    public boolean pauseRecord2() {
        MLog.info("RecordPresenter", "jdoe-record pauseRecord() mCaptureState = " + captureState + " mVideoRecord = " + videoRecord);
        if (captureState == 3 || videoRecord == null) {
            return true;
        }
        MLog.info("RecordPresenter", "recordPresenter" + " pauseRecord" + this.isRecordingNow());
        if (this.isRecordingNow()) {
            videoRecord.pauseRecord();
            this.setCaptureState(3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only requests the stop; isRecording is cleared later when onStop reports success.
     */
    public boolean stopRecord() {
        if (videoRecord != null) {
            videoRecord.stopRecord();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the recorder only on the first call, at 720p on high-end devices and 576x1024
     * otherwise; later calls reuse it but still reset the effect engine field, size, device name
     * and camera facing.
     */
    public void initVideoRecord(VideoSurfaceView videoSurfaceView, int writeWidth, int writeHeight, int videoHeight, int videoWidth, boolean isFrontCamera) {

        Ticker ticker = RapidBoot.sTicker;
        ticker.start("initVideoRecord");

        if (videoRecord == null) {
            SdkConfig.enableMemoryMode();
            Logger.info("RecordPresenter", "record size=" + videoWidth + "x" + videoHeight);
            if (DeviceUtil.isHighEndDevice()) {
                Logger.info("RecordPresenter", "record 720p");
                videoRecord = new NewVideoRecord(context, videoSurfaceView, ResolutionType.R720P);
            } else {
                Logger.info("RecordPresenter", "record 576p");
                videoRecord = new NewVideoRecord(context, videoSurfaceView, ResolutionType.R576X1024);
            }
            videoRecord.setProgressListener(progressListener);
            videoRecordListener = new AudioVolumeListener();
            videoRecord.setAudioVolumeListener(videoRecordListener);
            videoRecord.setErrorListener(new VideoRecordErrorListener());
            videoRecord.setCameraListener(new CameraStateListener());

            RecordFileUtils.enableScreenKeep();
        }
        ticker.stop("initVideoRecord");

        // Taken after the creation block so it is also set when an existing recorder is reused.
        this.filterSession = videoRecord.getEffectEngine();
        // These replace the 544x960 defaults for later startRecordingToFile and startPlayback
        // calls.
        this.recordWidth = videoWidth;
        this.recordHeight = videoHeight;

        ticker.start("onInitVideoRecord");
        videoRecord.setVideoSize(videoWidth, videoHeight);

        videoRecord.setDeviceName(VersionUtil.getLocalName(context));

        if (isFrontCamera) {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingFront);
        } else {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingBack);
        }

        // The view is told to mirror for either camera facing.
        view.setMirror(true);
        ticker.stop("onInitVideoRecord");
        // The listener is read when the post runs: the record screen sets it after this returns.
        mainHandler.post(() -> {
            if (previewReadyListener != null) {
                previewReadyListener.run();
            }
        });
    }

    public void onPause() {
        if (videoRecord != null) {
            videoRecord.onPause();
        }
    }


    /**
     * Any exception from the recorder's resume is logged and not thrown to the caller.
     */
    public void onResume2() {
        try {
            if (videoRecord != null) {
                MLog.info("RecordPresenter", "onResume");
                videoRecord.onResume();
            }
        } catch (Exception e) {
            MLog.error("RecordPresenter", "jdoe-record onResume() error:", e);
        }
    }


    public void releaseView() {
        view.resetRecord();
    }


    /**
     * The raw argument is compared with the model before clamping, so 1.5 with a model value of 1
     * passes, clamps to 1 and is re-sent; 0 removes the effect, and without an engine the model is
     * left unchanged.
     */
    public void setBeautyIntensity(float beautyIntensity) {
        Logger.logf("RecordPresenter", "setBeautyIntensity, intensity = %f", beautyIntensity);

        if (getRecordModel().mBeautyIntensity != beautyIntensity) {
            if (filterSession != null) {
                if (beautyEffectId < 0) {
                    Logger.log("RecordPresenter", "setBeautyIntensity, add beauty effect");
                    beautyEffectId = filterSession.addEffect(8, "-1");
                }
                // make beautyIntensity belong [0-1]
                if (beautyIntensity < 0) {
                    beautyIntensity = 0;
                } else if (beautyIntensity > 1) {
                    beautyIntensity = 1;
                }
                getRecordModel().mBeautyIntensity = beautyIntensity;
                if (beautyIntensity != 0) {
                    beautyValues.put("0:Opacity", beautyIntensity);
                    beautyParams.put(1, beautyEffectPath);
                    beautyParams.put(2, beautyValues);
                    filterSession.updateEffectParams(beautyEffectId, beautyParams);
                } else {
                    if (beautyEffectId != -1) {
                        filterSession.removeEffect(beautyEffectId);
                        beautyEffectId = -1;
                    }
                }
            } else {
                Logger.error("RecordPresenter", "setBeautyIntensity, mFilterSession is null", "");
            }
        }
    }

    public float getBeautyIntensity() {
        return getRecordModel().mBeautyIntensity;
    }

    /**
     * Example: thin face 0.5 and model big eye 0.65 send ThinfaceIntensity 0.26 and
     * BigEyeIntensity (0.65 - 0.3) / 0.7 * 0.5 + 0.3 = 0.55; a big eye of 0.2 is sent as 0.2, and
     * both at 0 removes the shared effect.
     */
    public void setThinFaceIntensity(float thinFaceIntensity) {
        Logger.logf("RecordPresenter", "setThinFaceIntensity, intensity = %f", thinFaceIntensity);

        if (getRecordModel().mThinFace != thinFaceIntensity) {
            if (filterSession != null) {
                if (thinFaceEffectId < 0) {
                    Logger.log("RecordPresenter", "setThinFaceIntensity, add thinFace effect");
                    thinFaceEffectId = filterSession.addEffect(8, "-1");

                }
                // make ThinFaceIntensity belong [0-1]
                if (thinFaceIntensity < 0) {
                    thinFaceIntensity = 0;
                } else if (thinFaceIntensity > 1) {
                    thinFaceIntensity = 1;
                }
                getRecordModel().mThinFace = thinFaceIntensity;
                // make bigEye belong [0-1]
                if (getRecordModel().mBigEye < 0) {
                    getRecordModel().mBigEye = 0;
                } else if (getRecordModel().mBigEye > 1) {
                    getRecordModel().mBigEye = 1;
                }
                // thin face is scaled by 0.52; big eye keeps [0,0.3) and maps [0.3,1] onto [0.3,0.8]
                if (thinFaceIntensity != 0 || getRecordModel().mBigEye != 0) {
                    // Multiplying by the double 0.52 stores a Double in thinFaceValues, while
                    // setThinFaceEffect stores Float values.
                    thinFaceValues.put("0:ThinfaceIntensity", thinFaceIntensity * 0.52);
                    if (getRecordModel().mBigEye < 0.3) {
                        thinFaceValues.put("0:BigEyeIntensity", getRecordModel().mBigEye / 0.3 * 0.3);
                    } else {
                        thinFaceValues.put("0:BigEyeIntensity", (getRecordModel().mBigEye - 0.3) / 0.7 * 0.5 + 0.3);
                    }
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                } else {
                    if (thinFaceEffectId != -1) {
                        filterSession.removeEffect(thinFaceEffectId);
                        thinFaceEffectId = -1;
                    }
                }
            } else {
                Logger.error("RecordPresenter", "setThinFaceIntensity, mFilterSession is null", "");
            }
        }
    }

    /**
     * Example: big eye 1.0 sends (1.0 - 0.3) / 0.7 * 0.5 + 0.3 = 0.8, and a model thin face of 0.3
     * sends 0.3 * 0.52 = 0.156; the model's thin face is clamped before use.
     */
    public void setBigEyeIntensity(float bigEyeIntensity) {
        Logger.logf("RecordPresenter", "setBigEyeIntensity, intensity = %f", bigEyeIntensity);

        if (getRecordModel().mBigEye != bigEyeIntensity) {
            if (filterSession != null) {
                if (thinFaceEffectId < 0) {
                    Logger.log("RecordPresenter", "setBigEyeIntensity, add bigEye effect");
                    thinFaceEffectId = filterSession.addEffect(8, "-1");
                }
                // make bigEye belong [0-1]
                if (bigEyeIntensity < 0) {
                    bigEyeIntensity = 0;
                } else if (bigEyeIntensity > 1) {
                    bigEyeIntensity = 1;
                }
                getRecordModel().mBigEye = bigEyeIntensity;
                // make ThinFaceIntensity belong [0-1]
                if (getRecordModel().mThinFace < 0) {
                    getRecordModel().mThinFace = 0;
                } else if (getRecordModel().mThinFace > 1) {
                    getRecordModel().mThinFace = 1;
                }
                // big eye keeps [0,0.3) and maps [0.3,1] onto [0.3,0.8]; thin face is scaled by 0.52
                if (bigEyeIntensity != 0 || getRecordModel().mThinFace != 0) {
                    if (bigEyeIntensity < 0.3) {
                        thinFaceValues.put("0:BigEyeIntensity", bigEyeIntensity / 0.3 * 0.3);
                    } else {
                        thinFaceValues.put("0:BigEyeIntensity", (bigEyeIntensity - 0.3) / 0.7 * 0.5 + 0.3);
                    }
                    thinFaceValues.put("0:ThinfaceIntensity", getRecordModel().mThinFace * 0.52);
                    thinFaceParams.put(1, thinFaceEffectPath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateEffectParams(thinFaceEffectId, thinFaceParams);
                } else {
                    if (thinFaceEffectId != -1) {
                        filterSession.removeEffect(thinFaceEffectId);
                        thinFaceEffectId = -1;
                    }
                }
            } else {
                Logger.error("RecordPresenter", "setBigEyeIntensity, mFilterSession is null", "");
            }
        }
    }

    /**
     * 0 when no recorder exists, otherwise the recorder's value.
     */
    public long getRecordedDuration() {
        if (videoRecord != null) {
            return videoRecord.getRecordedDuration();
        } else {
            return 0;
        }
    }


    /**
     * Fetched from the view on every call, never cached; many effect methods read and write their
     * intensities through it.
     */
    public final RecordModel getRecordModel() {
        return view.getRecordModel();
    }

    public void onDetach() {

    }

    @Override
    public EffectEngine2 getParams() {
        return filterSession;
    }

    /**
     * Loads the beat config for the model's current music id and beat config path.
     */
    public Observable<MusicBeatConfig> getMusicBeatConfig() {
        return MusicDataRepository.getInstance().loadMusicBeatConfig(getRecordModel().mMusicId, getRecordModel().mBeatConfigPath);
    }

    /**
     * A null or empty path gives false; a directory counts as existing, since File.exists is true
     * for folders.
     */
    public final boolean fileExists(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }

    /**
     * The first effectList entry of effectconfig.conf wins without checking that the file exists;
     * a missing or malformed list is printed and falls through to the fixed names, then to a
     * breadth-first search where the shallowest .ofeffect file wins, and finally to an empty
     * string.
     */
    public final String findEffectFile(String path) {
        String effectfile = path + File.separator + "effectconfig.conf";

        if (FileUtil.isFileExist(effectfile)) {
            JSONObject json = readJsonFile(effectfile);
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("effectList");
                    if (jsonArray.length() > 0) {
                        String effectname = jsonArray.getString(0);
                        return path + File.separator + effectname;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // fall back to the default effect names, then to the first .ofeffect file found
        effectfile = path + File.separator + "myeffect.ofeffect";
        if (FileUtil.isFileExist(effectfile)) {
            return effectfile;
        }
        effectfile = path + File.separator + "effaect0.ofeffect";
        if (FileUtil.isFileExist(effectfile)) {
            return effectfile;
        }

        for (File file : Files.fileTraverser().breadthFirst(new File(path))) {
            if (file.isFile() && file.getName().endsWith(".ofeffect")) {
                return file.getPath();
            }
        }
        return "";
    }

    /**
     * Any missing file, read error or invalid JSON is printed and returns null, which
     * hasMergedVideo and findEffectFile treat as having no config.
     */
    public final JSONObject readJsonFile(String path) {
        try {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                String temp;
                // Lines are joined without separators; the reader is closed by try-with-resources
                // before parsing.
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp);
                }
            }
            return new JSONObject(sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
