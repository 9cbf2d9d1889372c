package com.bi.minivideo.main.camera.record.model;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bi.minivideo.main.camera.record.capturebutton.ClickModel;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.zalsaza.api.videorecord.VideoSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import app.component.core.action.RecordAction;
import app.component.manager.ComponentManager;
import app.wellato.InspirationCollection;

/**
 * State of one recording session on the record screen: the recorded segments and their break
 * points, the capture limits, music, beauty and effect choices, and the views the record
 * components share. Times are in milliseconds.
 */
public class RecordModel {

    public ComponentManager recordComponentManager;

    // ---- views shared by the record components
    public ViewGroup rootView;
    public VideoSurfaceView mPreviewGLSurfaceView;
    public View mSurfaceBgView;
    public ImageView mFinishBtn;
    public ImageView mDeleteVideoBtn;
    public View mCloseRecordBtn;
    public View mRecordSettingArea;
    public View mRecordMusicArea;
    public View mRecordExpressionArea;
    public View mRecordCaptureArea;
    public View mRecordProgressbarArea;
    public View mGameNoticeSVGA;
    public View mGameNoticeImg;

    // ---- segments and timing
    /** Number of recorded segments. */
    public int mBreakPoints;
    /** Recorded length so far. */
    public long mCaptureDuration;
    public long mTempCaptureDuration;
    /** Length at the end of the last finished segment. */
    public long mLastTime;
    public long mAudioLastTime;
    /** Time counted by the progress bar in the running segment. */
    public long millSecond;
    public long mLastNoticeTime;
    /** Length cut off by clipping the last segments. */
    public long mClipDuration;
    /** End time of each segment, the first entry being 0. */
    public Stack<Integer> mBreakPointTimes = new Stack<>();
    public Stack<Integer> mClipBreakPointTimes = new Stack<>();
    public Stack<Integer> mAudioBreakPointTimes = new Stack<>();
    public List<RecordAction> mClipActions = new ArrayList<>();
    /** How the current segment is being captured (tap or hold). */
    public ClickModel mClickModel = ClickModel.CLICK;
    /** 0 idle, 1 pressed (recording by holding), 2 released into hands-free recording. */
    public int mCaptureButtonStatus;
    /** The chosen maximum length (15 s or 60 s). */
    public int mCaptureMaxTimeMode = 15 * 1000;
    /** The maximum length in force: the mode, or the music length when shorter. */
    public int mCaptureMaxTime = 15 * 1000;
    /** Count-down before capture, in seconds (0 = none). */
    public int mCaptureReadyMode;
    /** Where a timed shot stops; 60000 (past any maximum, as resetCountDownPoint sets it) when none is set. */
    public long mCountDownTime = 60000L;
    public int mCountDownProgress;
    public boolean mHasStopped = true;
    public boolean mIsFinish;
    public boolean mDeleteSelected;
    public boolean openCameraSucceed;
    public boolean mEnableAudioRecord = true;

    // ---- output
    public String mSaveVideoPath = "";
    public String mSaveVideoFileName = "";

    // ---- speed, camera, shadow
    public float mSpeed = 1.0f;
    /** The speed bar's gear; 2 is normal speed (mSpeed 1.0), as resetSpeed sets it. */
    public int mSpeedMode = 2;
    public boolean isSpeedOn;
    /** 1 front camera, 0 back camera. */
    public int isFacing = 1;
    public boolean isFlashOn;
    public boolean isShadow;
    public Stack<String> mShadowPicturePaths = new Stack<>();
    public Bitmap mCurrentShadowBitmap;

    // ---- beauty and filter
    public float mBeautyIntensity;
    public float mThinFace;
    public float mBigEye;
    public boolean shouldRecoverBeauty;
    public String mFilterName = "";

    // ---- music
    public MusicItem musicInfo;
    public int musicInfoDuration;
    public long mMusicId;
    public String mMusicPath = "";
    public String mMusicName = "";
    public String mMusicSinger = "";
    public String mMusicBtnIconUrl = "";
    public String mBeatConfigPath = "";
    public MusicBeatConfig mMusicBeatConfig;
    public int mMusicStartTime;
    /** Start of the chosen music clip, as given by the music store. */
    public int musicInfoStartTime;
    public int mMusicDuration;
    public int mLocalMusic;
    public boolean isFromMusicStore;
    public int mAudioPlayId = -1;
    public String mBackMusicPath;
    public String mTempBackMusicPath;
    public float mVoiceVolume = -1.0f;
    public float mMusicVolume = -1.0f;
    public float mAudioVolume = -1.0f;
    public float mTempVoiceVolume = -1.0f;
    public float mTempMusicVolume = -1.0f;
    public float mTempAudioVolume = -1.0f;
    public String musicHashTag = "";
    public long materialHashTag;

    // ---- expressions and games
    public String mExpressionPath = "";
    public String mExpressionId = "";
    public String mMusicGroupExpressionId = "";
    public boolean mHasGameExpression;
    public boolean isExpressionProcessing;
    public int currentGameID;
    public Stack<String> mGameDataList = new Stack<>();
    public List<MagicAudio> mMagicAudioList = new ArrayList<>();
    public int selectedTabInEP;
    public int tempSelectedTabInEP;
    public String mTopicNames = "";

    /** Per segment (key: segment number): game detail, expression extend info, effect details, inspirations. */
    public final Map<Integer, String> gameDetailMap = new HashMap<>();
    public final Map<Integer, String> expressionExtendinfo = new HashMap<>();
    public final Map<Integer, String> ofDetailMap = new HashMap<>();
    public final Map<Integer, InspirationCollection> inspirationsMap = new HashMap<>();

    // ---- switches the lua/game templates can turn off
    public boolean captureBtnEnable = true;
    public String captureBtnEnableHint = "";
    public boolean captureMaxTimeEnable = true;
    public boolean previewBtnEnable = true;
    public boolean musicBtnEnable = true;
    public boolean focusEnable = true;
    public boolean touchEnable = true;
}
