/*
 * Runs the video editing screen for one draft. It loads the draft through EditDraftController,
 * plays it in VideoPreviewFragment, and moves the bottom, brush, music, filter, sticker, text,
 * cover and publish panels in and out around the preview. onCreate must call restoreDraft before
 * initDraft, because restoreDraft writes a recovered draft id into the intent extras that
 * initDraft reads; initViewModels, initVideo and startPlayback then follow in that order. Playback
 * progress drives a frame grabber that writes numbered thumbnail JPEGs into the draft's snapshot
 * directory, and those paths feed the frame seek bars of the brush entrances. Panels that slide in
 * shrink the video through panelAnimator and close by reversing that same animator, with
 * isAnimating as the shared guard.
 */
package com.bi.minivideo.main.camera.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bi.basesdk.localresult.IMaterialResultService;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.ArcProgressView;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.component.LuaLinearLayoutPanel;
import com.bi.minivideo.main.camera.component.WebIcon;
import com.bi.minivideo.main.camera.edit.model.EntranceItem;
import com.bi.minivideo.main.camera.edit.sticker.StickerEffectOperationFragment;
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;
import com.bi.minivideo.main.camera.edit.viewmodel.SaveLocalViewModel;
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.beauty.BottomFilterFragment;
import com.bi.musicstore.music.beat.BeatInfo;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.PcmInfo;
import com.bi.minivideo.main.camera.record.model.MagicAudio;
import com.bi.minivideo.opt.DraftChangeEvent;
import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.widget.edittext.MentionEditText;
import com.bi.minivideo.widget.sticker.StickerView;
import com.bi.musicstorewrapper.MusicInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zalsaza.ymrmodel.MediaSampleExtraInfo;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rapidboot.RapidBoot;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import com.opensource.svgaplayer.SVGADrawable;
import io.reactivex.disposables.Disposable;
import app.core.login.LoginState;
import app.core.naming.BitmapFileWriter;
import app.core.naming.ClickUtils;
import app.util.DensityUtil2;
import f.s.layout.ScreenUtils;
import app.ui.loading.RetryDialog;
import app.video.context.ViewModelFactory;
import app.publish.BrushEffectStatisticHelper;
import app.publish.CoverSelectFragment;
import app.publish.FrameProgressListener;
import app.publish.PlayerListener;
import app.publish.PublishListener;
import app.publish.StickerFragment;
import app.video.effect.ui.base.EditFragment;
import app.video.effect.ui.base.EffectHolder;
import effect.memcheck.EffectMemCheckHelper;
import camera.dynamic.config.DynamicUiConfigParser;
import edit.draft.EditDraftController;
import app.sticker.edit.StickerAddFragment;
import app.sticker.edit.StickerConfig;
import app.text.sticker.edit.TextEffectAddFragment;
import app.music.edit.viewmodel.EffectBrushViewModel;
import app.music.edit.viewmodel.MaterialResult;
import app.music.edit.viewmodel.MusicEditViewModel;
import web.globalres.WebGlobalResource;
import modules.app.video.main.camera.effect.EffectBrushManager;
import music.data.MusicDataRepository;
import app.wellato.WellatoParamsHolder;
import app.wellato.RecordStatistics;
import app.video.main.draft.DraftDirectory;
import modules.app.video.sync.DraftSyncHelper;
import app.objectbox.store.DraftTransfer;
import app.ui.util.RecordFileUtils;
import app.filecache.MediaStoreHelper;
import app.media.mixer.AudioMixer;
import app.media.sdk.rhythm.RhythmCallback;
import app.stats.StatsReporter;
import org.jetbrains.annotations.NotNull;
import app.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * Registered with the preview as a player listener in onCreate and removed in onDestroy. It also
 * handles clicks on the back, next, filter, save and discard buttons. Its sticker visibility
 * callbacks are empty because each sticker fragment gets its own listener object.
 */
public class EditActivity extends BaseActivity implements PlayerListener,
        View.OnClickListener, StickerFragment.VisibilityListener {

    private final static String TAG = "EditActivity";
    /** 草稿ID 用于数据传递 */
    private static final String KEY_DATA_DRAF_ID = "KEY_DATA_DRAF_ID";
    /**
     * Intent extra holding the entry source code. restoreDraft forces it to 2 when a draft comes
     * back from saved state, and initVideo branches on the values 1, 2 and 3.
     */
    private final static String KEY_DATA_VIDEO_FROM = "KEY_DATA_VIDEO_FROM";
    /**
     * Saved-state keys for the draft id and the id of the user who owned it. Keeping both lets a
     * restore after a login switch map the id through DraftTransfer.
     */
    private static final String DRAFT_ID_KEY = "key_draft_id";
    private static final String DRAFT_OWNER_KEY = "key_draft_owner_id";

    /**
     * Owns the current draft. It is created in onCreate before the view models, because
     * SaveLocalViewModel and VideoEditViewModel bind to it in initViewModels.
     */
    public EditDraftController editSession;
    public VideoPreviewFragment previewFragment;
    /**
     * Frame-grab listener that initCoverDir adds to the preview at most once; onDestroy removes
     * it. Null means no listener is registered.
     */
    public PlayerListener progressListener;
    public EditBottomFragment bottomFragment;
    public VideoFilterFragment filterFragment;
    public VideoEffectEditFragment effectEditFragment;
    public VideoEffectBrushFragment brushFragment;
    public VideoPublishFragment publishFragment;
    public StickerEffectOperationFragment stickerOperateFragment;
    public VideoEditViewModel editViewModel;
    public SaveLocalViewModel saveLocalViewModel;
    public MusicEditViewModel musicInfoViewModel;
    /**
     * Set at the start of animatePanelIn and cleared by runAfterAnimation. It blocks a second
     * slide-in and decides whether a close reverses the animation.
     */
    public Boolean isAnimating = Boolean.FALSE;
    public MusicEditFragment musicFragment;
    /**
     * Brush fragments keyed by entrance id. changeMode mode 1 fills it lazily, so each entrance
     * reuses its own fragment on later visits.
     */
    public Map<Integer, VideoEffectBrushFragment> brushFragments = new HashMap<>();
    public SparseArray<VideoFrameSeekBar> seekBars = new SparseArray<>();//多个涂鸦设置所用seekbar集合
    public CoverSelectFragment coverFragment;
    /**
     * Read from the "hashTag" intent extra, 0 when absent, and passed to the view model in
     * initViewModels.
     */
    public long hashTagId = 0L;
    public BottomFilterFragment bottomFilterFragment;
    public StickerAddFragment decalFragment;
    public TextEffectAddFragment addTextFragment;
    /**
     * Class names of effect-adding fragments that showEffectAddingFragment has already added once.
     * A fragment whose class is listed here but is no longer in the manager is not added again.
     */
    public HashMap<String, Boolean> addedEffectShown = new HashMap<>();

    public LuaLinearLayoutPanel leftPanel;
    public DynamicUiConfigParser panelManager;
    public LuaLinearLayoutPanel rightPanel;
    public FrameLayout touchArea;
    public ImageView undoButton;
    public ArcProgressView delayProgress;
    public View backButton;
    public TextView nextButton;
    public View lastStartMarkView;
    public TextView filterEntry;
    public ViewGroup guideContent;
    public View guideView;
    public SVGAImageView fingerGuideView;
    public TextView guideMessage;
    public View charactorGuideView;
    public ViewGroup charactorGuideContent;
    public Button charactorGuideButton;
    public View effectContainer;
    public ImageView effectDiscardButton;
    public ImageView effectSaveButton;
    public ImageView stickerSampleView;
    /**
     * Last animator built by animatePanelIn. runAfterAnimation reverses it to bring the video back
     * to full size.
     */
    public ValueAnimator panelAnimator = null;

    public int videoFrom; //来源参数
    /**
     * Attached to the preview only after the beat config loads in onPrepared. Until then its
     * beatConfig is null and samples pass through untouched.
     */
    public RhythmSyncListener beatSyncListener = new RhythmSyncListener();

    /**
     * Index of the next thumbnail to grab. It stays -1 until initCoverDir sets it to the number of
     * files already in the snapshot directory.
     */
    public int takeFrameIndex = -1;
    public ProgressDialog processingDialog;
    public Disposable pendingDisposable;
    public Disposable configDisposable; //配置加载
    /**
     * Result of editSession.initDraft. initVideo treats any value other than 1 as an unusable
     * draft and offers only to close.
     */
    public int initResult;
    public View rootView; //根布局

    /** Whether the publish dialog resumes the preview when it goes away (it pauses it while shown). */
    public boolean shouldResumePreview = true;

    /**
     * Arguments of the last exportVideo call. exportWithCurrentFlags replays them when the user
     * retries a failed export.
     */
    public boolean exportFlagOne;
    public boolean exportFlagTwo;
    public String exportTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        RapidBoot.sTicker.stop("toVideoEditActivity");
        // Glide's memory cache and the media temp directory are cleared before the editor starts
        // allocating its own bitmaps.
        clearGlideMemory();
        MediaStoreHelper.INSTANCE.clearTempDir();
        // Passing null instead of savedInstanceState means the framework does not restore
        // fragments from saved state. The real bundle is still read by restoreDraft on the next
        // line.
        super.onCreate(null);
        // Must run before initDraft, since a recovered draft id is written into the intent extras
        // that initDraft reads.
        restoreDraft(savedInstanceState);
        editSession = new EditDraftController();
        initResult = editSession.initDraft(getIntent());
        WellatoParamsHolder.INSTANCE.setDraftId(editSession.getCurDraftId());
        // The view models bind to editSession, so this call has to follow the controller's
        // creation and initDraft.
        initViewModels();
        RecordFileUtils.enableScreenKeep();
        ScreenUtils.INSTANCE.register(this);
        setFullScreen();

        videoFrom = getIntent().getIntExtra(KEY_DATA_VIDEO_FROM, 0);
        WellatoParamsHolder.INSTANCE.setFromCode(videoFrom);
        // The fragments looked up by tag below come from this layout, so every findFragmentByTag
        // call here has to follow setContentView.
        setContentView(R.layout.activity_video_edit);
        rootView = findViewById(R.id.viewroot);
        touchArea = findViewById(R.id.edit_touch_area);

        leftPanel = findViewById(R.id.edit_left_panel);
        rightPanel = findViewById(R.id.edit_right_panel);

        backButton = findViewById(R.id.edit_back);
        backButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        undoButton = findViewById(R.id.edit_undo);
        filterEntry = findViewById(R.id.edit_filter_entry);
        filterEntry.setOnClickListener(this);
        delayProgress = findViewById(R.id.edit_delay_progress);
        effectContainer = findViewById(R.id.container_effect_adding);
        lastStartMarkView = findViewById(R.id.last_start_mark_point);
        effectDiscardButton = findViewById(R.id.btn_effect_discard);
        effectSaveButton = findViewById(R.id.btn_effect_save);
        stickerSampleView = findViewById(R.id.sticker_sample);
        effectSaveButton.setOnClickListener(this);
        effectDiscardButton.setOnClickListener(this);

        previewFragment = (VideoPreviewFragment) getSupportFragmentManager().findFragmentByTag("preview");
        EditPrivate editPrivate = editSession.getEditPrivate();
        // An EditPrivate source of 0 selects preview layout mode 2. Any other source, or a missing
        // EditPrivate, selects mode 1.
        boolean fromGallery = editPrivate != null
                && editPrivate.source == 0;
        if (fromGallery) {
            previewFragment.setLayoutMode(2);
        } else {
            previewFragment.setLayoutMode(1);
        }
        previewFragment.setArguments(getIntent().getExtras());
        previewFragment.addPlayerListener(this);

        bottomFragment = (EditBottomFragment) getSupportFragmentManager().findFragmentByTag("bottom");
        bottomFragment.setBottomItemClickListener(this::onBottomItemClicked);

        stickerOperateFragment = (StickerEffectOperationFragment) getSupportFragmentManager().findFragmentByTag("sticker_operate");
        filterFragment = (VideoFilterFragment) getSupportFragmentManager().findFragmentByTag("scroll_filter");
        filterFragment.setArguments(getIntent().getExtras());

        effectEditFragment = (VideoEffectEditFragment) getSupportFragmentManager().findFragmentByTag("edit");
        effectEditFragment.setArguments(getIntent().getExtras());
        // The effect panel starts hidden but is also added as a player listener, so it receives
        // playback callbacks even while hidden.
        hidePanels(effectEditFragment);
        previewFragment.addPlayerListener(effectEditFragment);
        publishFragment = (VideoPublishFragment) getSupportFragmentManager().findFragmentByTag("publish");
        publishFragment.setArguments(getIntent().getExtras());
        // The publish panel starts hidden. The Next button shows it, and its publish action leads
        // back into exportVideo through the listener below.
        publishFragment.hide(false);
        publishFragment.setPublishClickListener(new PublishListener() {
            @Override
            public void onPublish(boolean showEffect, boolean needOpenPlaza, @NotNull String tag) {
                // All three publish arguments go straight to exportVideo, which also stores them
                // for a retry.
                exportVideo(showEffect, needOpenPlaza, tag);
            }

            @Override
            public void onCoverClick() {
                openCoverPanel(EditActivity.this);
                reportEvent("14106", "0001");
            }
        });
        // Needs editViewModel from initViewModels. The preview fragment serves as the view model's
        // effect holder.
        editViewModel.mEffectHolder = previewFragment;
        previewFragment.setRealtimePreview(true);
        // initVideo may show an invalid-draft dialog and return early. Playback, the panel manager
        // and the memory check are still set up afterwards.
        initVideo(videoFrom);
        startPlayback();
        initPanelManager();
        EffectMemCheckHelper.onEditStart(this);
        WebGlobalResource.getInstance().reset();
    }

    /**
     * Wires DynamicUiConfigParser to the left panel, the right tools panel and the touch area.
     * clearPanels, pauseEditor, onDestroy and the charactor guide all expect panelManager to be
     * set here.
     */
    public final void initPanelManager() {
        panelManager = new DynamicUiConfigParser();
        panelManager.setContext(this);
        panelManager.setLeftPanel(leftPanel);
        panelManager.setToolsPanel(rightPanel);
        panelManager.setRootPanel(touchArea);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void pauseEditor() {
        // Called from onPlayStopped. It resets the panel manager's components, and does nothing if
        // initPanelManager has not run yet.
        if (panelManager != null) panelManager.resetComponents();
    }

    public void pausePreview() {
        if (previewFragment != null) {
            previewFragment.pause();
        }
    }

    public void resumePreview() {
        if (previewFragment != null) {
            previewFragment.resume();
        }
    }

    public final void restoreDraft(Bundle savedInstanceState) {
        // A fresh start (no saved state) or an activity already finishing leaves the intent as it
        // is.
        if (savedInstanceState == null || isFinishing()) {
            MLog.info(TAG, "Skip Init Draft: %s", isFinishing());
            return;
        }
        //下面是 数据恢复 逻辑
        long draftId = savedInstanceState.getLong(DRAFT_ID_KEY, -1);
        // With no saved owner, the current user is the default. userChanged is then false and the
        // saved id is used unchanged.
        long userId = savedInstanceState.getLong(DRAFT_OWNER_KEY, LoginState.getUserId());
        boolean userChanged = userId != LoginState.getUserId();
        if (userChanged) { //用户切换了，找换取ID
            DraftTransfer t = DraftTransfer.getInstance();
            long now = t.getTransferredId(userId, draftId);
            MLog.warn(TAG, " User Had Changed! After Activity Destory? Pre Ower %s Draft %s -> Now Owner: %s Draft %s", userId, draftId, LoginState.getUserId(), now);
            // A transferred id of 0 or less keeps the saved id.
            if (now > 0) {
                draftId = now;
            }
        }
        // Applies only when CameraModel holds no draft yet. For example, a saved id 42 with
        // CameraModel at 0 sets CameraModel to 42 and marks the intent as source 2 with draft 42.
        if (draftId > 0 && CameraModel.getInstance().getDraftId() <= 0) { //草稿恢复入口
            CameraModel.getInstance().setDraftId(draftId); //用于数据恢复
            getIntent().putExtra(KEY_DATA_VIDEO_FROM, 2);
            getIntent().putExtra(KEY_DATA_DRAF_ID, draftId);
            MLog.info(TAG, "set draft recover! Recover draftId: " + draftId);
        }
    }

    //更新视频控件的显示
    public void updateTouchAreaSize() {
        // Copies the video's current on-screen rect onto the touch area and, when they are
        // visible, onto the filter layout and the sticker view. This keeps touches and overlays
        // aligned after the panel animations resize the video.
        RectF rectF = getVideoRect();
        if (rectF == null) {
            MLog.error(TAG, "changeTouchAreaSize rectF == null");
            return;
        }
        applyRectToView(touchArea, rectF);//应用视频缩放位置到当前位置
        // update child view's rect
        if (filterFragment != null && filterFragment.isVisible()) {
            applyRectToView(filterFragment.getFilterLayout(), rectF);
        }
        if (stickerOperateFragment != null && stickerOperateFragment.isVisible()) {
            applyRectToView(stickerOperateFragment.getView(), rectF);
        }
    }

    public final void updateStickerSample() {
        // Renders the stickers into a pooled ARGB_8888 bitmap of the sticker view's size and shows
        // it in stickerSampleView while the cover panel is open. hideStickerSample later returns
        // that bitmap to Glide's pool. Any failure is only logged, including a fragment view that
        // is not a StickerView.
        try {
            StickerView stickerView = (StickerView) stickerOperateFragment.getView();
            // With no stickers the sample view is simply hidden and no bitmap is taken from the
            // pool.
            if (stickerView.getStickerCount() > 0) {
                Bitmap stickerBitmap = Glide.get(getActivityContext()).getBitmapPool()
                        .get(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
                stickerView.createBitmap(stickerBitmap);
                stickerSampleView.setImageBitmap(stickerBitmap);
                stickerSampleView.setVisibility(View.VISIBLE);
                Logger.info(TAG, "show Sticker SmapleImageView");
            } else {
                stickerSampleView.setVisibility(View.GONE);
                Logger.info(TAG, "Sticker empty, Skip Sample");
            }
        } catch (Throwable t) {
            Logger.error(TAG, "Create BITMAP Failed!", t);
        }
    }

    public EditDraftController getEditSession() {
        return editSession;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is reapplied on every focus gain, for example after a dialog closes.
        if (hasFocus) {
            setFullScreen();
        }
    }

    //视频编辑
    public final void initVideo(int videoFrom) {
        // Loads the draft's media into the preview and sets up the audio mix for the entry source.
        // The first three failure checks show a dialog whose confirm button closes the activity.
        if (initResult != 1) {
            MLog.error(TAG, "initVideo DRAFT_SHOULD_RECOVER nRet=" + initResult);
            showConfirmDialogCancelable(getString(R.string.record_invalid_draft), false,
                    new ConfirmDialog.Builder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return;
        }
        EditPrivate editPrivate = editSession.getEditPrivate();
        // The record is looked up with the session's current draft id. A missing record is handled
        // the same way as a missing EditPrivate.
        RecordPrivate record = editSession.getDraftDao().getRecordPrivate(editSession.getCurDraftId());
        if (editPrivate == null || record == null) {
            MLog.error(TAG, "initVideo null == editPrivate");
            showConfirmDialogCancelable(getString(R.string.record_invalid_draft), false,
                    new ConfirmDialog.Builder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return;
        }
        // A record with no cover is given the first snapshot path as its cover, and the change is
        // saved back through the DAO.
        if (TextUtils.isEmpty(record.mCoverPath)) {
            File snapshot = getSnapshotDir();
            File coverOut = new File(String.format(Locale.US, "%s/snapshot_0.jpg", snapshot));
            record.mCoverPath = coverOut.getAbsolutePath();
            editSession.getDraftDao().updateRecordPrivate(editPrivate.id, record);
            MLog.error(TAG, "update Cover " + coverOut.getAbsolutePath());
        }
        previewFragment.setEditVideoPath(record.mCoverPath);
        String saveFileName = editSession.getSaveFileName();
        if (saveFileName == null) {
            MLog.error(TAG, "getVideoSaveName null");
            showConfirmDialogCancelable(getString(R.string.record_invalid_draft), false,
                    new ConfirmDialog.Builder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return;
        }
        // An empty save directory ends the method here silently, with no dialog, and the preview's
        // video path is never set.
        if (FileUtil.isDirEmpty(editSession.getSaveDir())) {
            MLog.error(TAG, "initVideo invalid videoPath");
            return;
        }
        MLog.info(TAG, "Video Save Path: %s ", editSession.getSaveVideoPath());
        previewFragment.setVideoPath(editSession.getSaveVideoPath());
        // Music seek bars are refreshed only when the draft has a music name and the music
        // fragment already exists.
        if (!TextUtils.isEmpty(editPrivate.musicName) && musicFragment != null) {
            musicFragment.updateSeekBars();
        }
        // Sources 3 and 2 mix the foreground music when it exists, otherwise the background music,
        // and pass an empty path when neither exists. Source 2 also restores filters, mentions,
        // the effect config and the stickers from the draft. Source 1 mutes the music track. Each
        // source sets its own editSource statistic.
        switch (videoFrom) {
            case 3:
                AudioMixer audioMixer = CameraModel.getInstance().getAudioMixer();
                String musicPath = "";
                if (!StringUtils.isNullOrEmpty(editPrivate.musicPath)) {
                    musicPath = editPrivate.musicPath;
                } else if (!StringUtils.isNullOrEmpty(editPrivate.mBackMusicPath)) {
                    musicPath = editPrivate.mBackMusicPath;
                }
                audioMixer.setMusic(musicPath,
                        editPrivate.mVideoRate,
                        editPrivate.mMusicRate, editPrivate.mMusicStartTime);
                previewFragment.setVideoFilter(audioMixer);
                RecordStatistics.recordStats.editSource = "1";
                break;
            case 2:
                audioMixer = CameraModel.getInstance().getAudioMixer();
                //下面判断前景音乐还是后景音乐
                String local = "";
                if (!StringUtils.isNullOrEmpty(editPrivate.musicPath)) {
                    local = editPrivate.musicPath;//前景音乐
                } else if (!StringUtils.isNullOrEmpty(editPrivate.mBackMusicPath)) {
                    local = editPrivate.mBackMusicPath;//后景音乐
                }
                audioMixer.setMusic(local,
                        editPrivate.mVideoRate,
                        editPrivate.mMusicRate, editPrivate.mMusicStartTime);
                previewFragment.setVideoFilter(audioMixer);

                // Within source 2, only drafts whose EditPrivate source is 1 open the scroll
                // filter panel.
                if (editPrivate.source == 1) {
                    showPanels(filterFragment);
                }
                parseMentionList(editPrivate.descAtModelJson);

                String effect = getEditSession().getEditPrivate().mEffectConfigJson;
                MLog.debug(TAG, "Restore Effect Config:  %s", effect);
                // An empty config string keeps the engine's current filter setup.
                if (!TextUtils.isEmpty(effect)) {
                    getVideoPlayer().getEffectEngine().resetFilterConfig(effect);
                }
                RecordStatistics.recordStats.editSource = "99";
                stickerOperateFragment.loadStickers(editPrivate.stickers);
                break;
            case 1:
                audioMixer = CameraModel.getInstance().getAudioMixer();
                audioMixer.setMusic(null, 1, 0, 0);//先静音再说,只播原声
                RecordStatistics.recordStats.editSource = "2";
                break;
            default:
                break;
        }

        try {
            // The image-enhancement filter is added for every source that reaches this point. It
            // reads its effect file from the app's files directory, and any failure is logged
            // while editing continues without it.
            int effectId = getVideoPlayer().getEffectEngine().addFilter(8, "-1");
            Map<Integer, Object> params = new ArrayMap<>();
            String path = BasicConfig.getInstance().getAppContext().getFilesDir().getPath() + "/image_strengthen/effect0.ofeffect";
            params.put(1, path);
            getVideoPlayer().getEffectEngine().updateFilterConfig(effectId, params);
            Logger.info(TAG, "add imageStrengthen success");
        } catch (Exception e) {
            Logger.info(TAG, "add imageStrengthen fail");
        }
    }

    @Override
    public void onPrepared() {
        // Called when the player is ready. Loading the beat config for the draft's music runs as
        // an Rx subscription kept in configDisposable so onDestroy can cancel it; errors are only
        // logged.
        configDisposable = MusicDataRepository.getInstance()
                .loadMusicBeatConfig(editSession.getEditPrivate().musicId, editSession.getEditPrivate().beatConfigPath)
                .subscribe(musicBeatConfig -> applyBeatConfig(musicBeatConfig),
                        throwable -> MLog.warn(TAG, throwable.toString()));
    }

    @Override
    public void onProgress(long current, long full) {

    }

    @Override
    public void onPlayStopped() {
        // A stopped player resets the dynamic panel components through pauseEditor.
        pauseEditor();
    }

    @Override
    public void onComplete2() {

    }

    @Override
    public void onPlayStarted() {

    }

    /**
     * Stores the config and the music start offset before registering the listener, so the first
     * callback already sees both values.
     */
    private void applyBeatConfig(MusicBeatConfig beatConfig) throws Exception {
        beatSyncListener.beatConfig = beatConfig;
        beatSyncListener.startOffset = editSession.getEditPrivate().mMusicStartTime;

        previewFragment.setMediaInfoRequireListener(beatSyncListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK is forwarded to the music fragment, and only when
        // that fragment exists.
        if (musicFragment != null && requestCode == 5 && resultCode == RESULT_OK) {
            musicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and later calls set up: the frame-grab listener, both
        // subscriptions, the panel components, the pooled sticker sample bitmap, the web resources
        // and this activity's player listener.
        super.onDestroy();
        if (progressListener != null) {
            previewFragment.removePlayerListener(progressListener);
            progressListener = null;
        }
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
        }
        if (configDisposable != null && !configDisposable.isDisposed()) {
            configDisposable.dispose();
        }
        if (panelManager != null) {
            panelManager.releaseComponents();
        }
        hideStickerSample();
        WebGlobalResource.getInstance().release();
        getVideoPlayer().removePlayerListener(this);
        // Clears the current brush effect on the shared EffectBrushManager, so it does not carry
        // into the next session.
        EffectBrushManager.getInstance().setCurrentEffect(null);
    }


    /**
     * Tags each media sample with rhythm data from the beat config. Both methods do nothing until
     * applyBeatConfig has set beatConfig.
     */
    public class RhythmSyncListener implements RhythmCallback {
        public MusicBeatConfig beatConfig;
        public long startOffset;

        @Override
        public void onSample(MediaSampleExtraInfo info) {
            // Without a timestamp from the player, the preview's current position is used as the
            // audio time.
            if (beatConfig != null) {
                long audioTime = getPreviewFragment(EditActivity.this).getCurrentPosition();
                onSampleTimed(info, audioTime);
            }
        }

        @Override
        public void onSampleTimed(MediaSampleExtraInfo info, long audioTime) {
            // A position of 0 is skipped. Lookups use music time: with a music start of 5000 ms
            // and an audio time of 1200 ms, both the beat and the PCM lookups use 6200 ms.
            if (beatConfig != null && audioTime > 0) {
                BeatInfo beatInfo = beatConfig.findRhythmInfoBeat(startOffset + audioTime);
                if (beatInfo != null) {
                    MLog.debug(TAG, "[audioTime:%d][quality:%f]", audioTime, beatInfo.getQuality());
                    // Beat quality and PCM strength are set independently, so a sample may get
                    // one, both or neither.
                    info.setRhythmQuality(beatInfo.getQuality());
                }
                PcmInfo pcmInfo = beatConfig.findRhythmInfoPcm(startOffset + audioTime);
                if (pcmInfo != null) {
                    MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]", audioTime, pcmInfo.strengthRatio, pcmInfo.smoothStrengthRatio);
                    info.setRhythmStrengthRatio(pcmInfo.strengthRatio);
                    info.setRhythmSmoothRatio(pcmInfo.smoothStrengthRatio);
                }
            }
        }
    }

    /**
     * 获得视频封面目录
     */
    public String getCoverDir() {
        // Returns "<saveDir>/Cover/", or an empty string when the draft has no save directory.
        String result = "";
        String saveDir = getEditSession().getSaveDir();
        if (!TextUtils.isEmpty(saveDir)) {
            result = String.format(Locale.US, "%s/Cover/", saveDir);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The draft id and its owner are written only when a draft exists. restoreDraft falls back
        // to -1 and the current user when they are missing.
        super.onSaveInstanceState(outState);
        //存的时候加用户id用于恢复兼容
        long draftId = CameraModel.getInstance().getDraftId();
        if (draftId > 0) {
            outState.putLong(DRAFT_ID_KEY, draftId);
            outState.putLong(DRAFT_OWNER_KEY, LoginState.getUserId());
            MLog.info(TAG, "SaveInstanceState Draft: %s Owner: %s", draftId, LoginState.getUserId());
        }
    }

    //草稿变更监听
    @MessageBinding
    public void onDBChange(DraftChangeEvent event) {
        // Passes the new id of a changed draft to the session so later DAO calls use it. A null
        // event is ignored.
        if (event == null) return;
        long id = event.now.id;
        if (editSession != null) {
            editSession.onDbChanged(id);
        }
        Logger.infoFormat(TAG, "onDraft Changed %s -> %s", event.old.id, event.now.id);
    }

    public void takeCoverScreenshot() {
        // Records the current playback position as the cover time before grabbing the frame. The
        // frame is taken at scale 0.6 and saved on a worker through saveScreenshotAsync.
        long draftId = getEditSession().getCurDraftId();
        RecordPrivate record = getEditSession().getDraftDao().getRecordPrivate(draftId);
        record.mCoverTimeStamp = getVideoPlayer().getCurrentPosition(); //保存封面所在时间轴
        getEditSession().getDraftDao().updateRecordPrivate(draftId, record);
        Logger.info(TAG, "TakeScreenNow Cover: " + record.mCoverTimeStamp);
        getVideoPlayer().takeScreenShot(this::saveScreenshotAsync, 0.6f); //生成大图
    }

    public final void saveScreenshotAsync(final Bitmap screenshot) {
        // saveCoverBitmap catches and logs everything, so a failed save does not escape the
        // background task.
        YYTaskExecutor.execute(() -> saveCoverBitmap(screenshot));
    }

    private void saveCoverBitmap(Bitmap source) {
        try {
            saveCoverImage(source);
        } catch (Throwable th) {
            Logger.error(TAG, "onTakeScreenShot Failed: ", th);
        }
    }

    /**
     * @param source 视频截图
     */
    public final void saveCoverImage(Bitmap source) {
        // Runs on a worker. It merges the sticker layer into the screenshot, writes a JPEG, points
        // the draft record's cover at it, then posts the UI update to the main thread.
        File coverDir = new File(getCoverDir());
        // The name includes the current time in milliseconds, so each save creates a new file
        // instead of overwriting the previous cover.
        File coverOut = new File(String.format(Locale.US, "%s/video_cover_%d.jpg", coverDir, System.currentTimeMillis()));

        Logger.infoFormat(TAG, "Cover File Path: %s", coverOut.getAbsolutePath());
        Bitmap stickerBitmap = null;
        StickerView stickerView = (StickerView) stickerOperateFragment.getView();
        // Stickers are drawn on top only when the sticker view exists and holds at least one
        // sticker.
        if (stickerView != null && stickerView.getStickerCount() > 0) {
            BitmapPool pool = Glide.get(getActivityContext()).getBitmapPool();
            stickerBitmap = pool.get(stickerView.getWidth(), stickerView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            stickerView.createBitmap(stickerBitmap);
            Logger.info(TAG, "Create Sticker Bitmap");
        }
        Logger.info(TAG, "VideoPlayer take screenshot success!");
        // drawStickerOnBitmap stretches the sticker layer to the full screenshot size. The pooled
        // bitmap then goes straight back to Glide's pool.
        drawStickerOnBitmap(source, stickerBitmap);
        if (stickerBitmap != null) {
            Glide.get(getActivityContext()).getBitmapPool().put(stickerBitmap);
        }
        Logger.info(TAG, "merge bitmap success!");

        BitmapFileWriter.write(source, coverOut.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 80);
        // The screenshot is recycled right after writing, so callers must not use it afterwards.
        source.recycle();
        // A missing or zero-length file leaves the record's cover path unchanged.
        if (!coverOut.exists() || coverOut.length() == 0) {
            Logger.infoFormat(TAG, "Compress Bitmap Failed! %s", coverOut.getAbsolutePath());
            return;
        }
        long draftId = getEditSession().getCurDraftId();
        RecordPrivate record = getEditSession().getDraftDao().getRecordPrivate(draftId);
        record.mCoverPath = coverOut.getAbsolutePath();
        getEditSession().getDraftDao().updateRecordPrivate(draftId, record);
        YYTaskExecutor.postToMainThread(() -> updateCoverFromScreenshot(coverOut));
        Logger.info(TAG, "onTakeScreenShot Success : " + coverOut.length());
    }

    private void updateCoverFromScreenshot(File coverOut) {
        // The post from saveCoverImage cannot run before the click handler that triggered the
        // capture returns. That handler also calls closeCoverPanel, which shows the publish panel,
        // so this branch finds it showing unless something hid it in between.
        if (publishFragment != null && publishFragment.isShowing()) {
            publishFragment.setCoverImage(coverOut.getAbsolutePath());
            Logger.info(TAG, "onTakeScreenShot Success Update Cover " + coverOut.getAbsolutePath());
        } else {
            Logger.info(TAG, "onTakeScreenShot Failed : Not Shown??");
        }
    }

    public final void initCoverDir() {
        // Prepares thumbnail grabbing. It returns at once when more than 13 snapshots already
        // exist; otherwise it creates the directory, continues numbering after the existing files
        // (5 files make the next index 5) and registers the progress listener once.
        File snap = getSnapshotDir();
        //自动生成需要14个图片
        if (snap.exists() && snap.list() != null && snap.list().length > 13)
            return;

        if (!snap.exists()) {
            boolean mkdirs = snap.mkdirs();
            Logger.infoFormat(TAG, "Cover Dir Not exist! Mkdirs: %s", mkdirs);
        }

        String[] mCoverList = snap.list();
        takeFrameIndex = mCoverList == null ? 0 : mCoverList.length;
        if (progressListener == null) {
            progressListener = new FrameProgressListener() {
                @Override
                public void onProgress(long current, long full) {
                    dispatchFrameProgress(EditActivity.this, current, full);
                }
            };
            previewFragment.addPlayerListener(progressListener);
        }
    }

    public final File getSnapshotDir() {
        // Resolved from CameraModel's draft id on every call, so it follows an id that
        // restoreDraft recovered.
        DraftDirectory draftDirectory = new DraftDirectory();
        return new File(draftDirectory.getSnapshotPath(CameraModel.getInstance().getDraftId()));
    }

    public final void onFrameProgress(long current, long full) {
        // Grabs thumbnail takeFrameIndex when playback is within 80 of index·full/13. With full
        // 13000 and index 2 the target is 2000, so positions 1921 through 2079 trigger it. The
        // index is captured before the increment so the async callback writes the right file.
        if (Math.abs(current - (takeFrameIndex * full / 13)) < 80) {
            int index = takeFrameIndex;
            Logger.infoFormat(TAG, "Start Take Frame Index: %s Progress: %s", index, current);
            getVideoPlayer().takeScreenShot(bitmap -> saveFrameAsync(index, bitmap), 0.2f);
            takeFrameIndex++;
        }
    }

    public final void drawStickerOnBitmap(Bitmap source, Bitmap stickerBitmap) {
        // Draws the whole sticker bitmap stretched over the source's bounds, changing source in
        // place. A null or recycled sticker bitmap leaves source untouched.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            final Canvas canvas = new Canvas(source);
            canvas.drawBitmap(stickerBitmap, new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()),
                    new Rect(0, 0, source.getWidth(), source.getHeight()), null);
            // Detaches the canvas from source once drawing is done.
            canvas.setBitmap(null);
        }
    }

    private void saveFrameAsync(final int index, final Bitmap screenshot) {
        saveFrameWithIndex(screenshot, index);
    }

    public final void saveFrameWithIndex(Bitmap source, int index) {
        // Writes the frame on YYTaskExecutor, then runs clearEditViewModel, which asks the view
        // model to load capture shots again. initSeekBars observes those capture shots.
        YYTaskExecutor.execute(() -> saveSnapshot(index, source), () -> clearEditViewModel());
    }

    private void saveSnapshot(int index, Bitmap source) {
        File snapDir = getSnapshotDir();
        // The index is zero-padded to two digits, so index 3 becomes snapshot_03.jpg.
        File snapshot = new File(String.format(Locale.US, "%s/snapshot_%02d.jpg", snapDir, index));
        Logger.infoFormat(TAG, "snapshot File Path: %s", snapshot.getAbsolutePath());
        BitmapFileWriter.write(source, snapshot.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 80);
        source.recycle();
    }

    private void clearEditViewModel() {
        editViewModel.loadCaptureShots();
    }

    public DynamicUiConfigParser getPanelManager() {
        return panelManager;
    }

    public RectF getVideoRect() {
        // The video's current on-screen rect. updateTouchAreaSize and applyRectToView both accept
        // null.
        return getVideoPlayer().getCurrentVideoRect();
    }

    public final View findWebIcon() {
        // Returns the first WebIcon child of the left panel, or null when the panel is missing or
        // holds none. showCharactorGuide places its button next to this view.
        if (leftPanel == null) return null;
        int viewCount = leftPanel.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = leftPanel.getChildAt(i);
            if (child instanceof WebIcon) {
                return child;
            }
        }
        return null;
    }

    /**
     * Static accessors called from anonymous listeners and lambdas. Each one only forwards to the
     * given activity's field or method.
     */
    public static SVGAImageView getFingerGuideView(EditActivity editActivity) {
        return editActivity.fingerGuideView;
    }

    public static VideoPreviewFragment getPreviewFragment(EditActivity activity) {
        return activity.previewFragment;
    }

    public static void dispatchFrameProgress(EditActivity editActivity, long currentPosition, long dur) {
        editActivity.onFrameProgress(currentPosition, dur);
    }

    /**
     * Calls removeFragments, which hides each listed fragment in its own transaction.
     */
    public static void showFragments(EditActivity editActivity, Fragment[] fragmentList) {
        editActivity.removeFragments(fragmentList);
    }

    public static void discardEditChanges(EditActivity editActivity) {
        // Calls confirmEditChanges, so the discard dialog's confirm button runs the same draft
        // cleanup as leaving without edits.
        editActivity.confirmEditChanges();
    }

    public static void restoreMainControls(EditActivity editActivity) {
        editActivity.showMainControls();
    }

    public static View getEffectContainerView(EditActivity editActivity) {
        return editActivity.effectContainer;
    }

    public static StickerEffectOperationFragment getStickerOperateFragment(EditActivity editActivity) {
        return editActivity.stickerOperateFragment;
    }

    public static void openCoverPanel(EditActivity editActivity) {
        editActivity.showCoverPanel();
    }

    public final void resetFilter() {
        // Hides the scroll filter fragment while another editor takes over. exitFilterEdit shows
        // it again.
        editSession.getEditPrivate();
        filterFragment.hideFragment();
    }

    public final void exitFilterEdit() {
        editSession.getEditPrivate();
        filterFragment.showFragment();
    }

    public void hidePanels(EditFragment... fragments) {
        // Null entries are skipped, so callers may pass fragments that are not created yet, such
        // as brushFragment or musicFragment.
        for (EditFragment fragment : fragments) {
            if (fragment != null) fragment.hideFragment();
        }
    }

    public void showPanels(EditFragment... fragments) {
        for (EditFragment fragment : fragments) {
            if (fragment != null) fragment.showFragment();
        }
    }

    public final void removeFragments(Fragment... fragments) {
        // Hides each fragment rather than removing it, each in its own transaction.
        // commitAllowingStateLoss avoids an exception when this runs after the state has been
        // saved.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
    }

    public final void hideAllPanels() {
        // The reverse of showMainControls. It hides Next, Back and the filter entry together with
        // the bottom and sticker-operation fragments.
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        filterEntry.setVisibility(View.GONE);
        hidePanels(bottomFragment, stickerOperateFragment);
    }

    public final void hideLeftPanel() {
        if (leftPanel != null) {
            leftPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void clearPanels() {
        // Drops every dynamic component and child view from both side panels and the touch area,
        // and leaves the side panels invisible. panelManager must already exist.
        panelManager.removeAllComponents();
        if (leftPanel != null) {
            leftPanel.removeAllViews();
            leftPanel.setVisibility(View.INVISIBLE);
        }
        if (touchArea != null) {
            touchArea.removeAllViews();
        }
        if (rightPanel != null) {
            rightPanel.removeAllViews();
            rightPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBrushGuide(int id) {
        MLog.info(TAG, "hideBrushGuideView id = %d", id);
        hideFingerGuide();
        // Writes the same "finger_magic_guide_show_key_" + id preference that showFingerGuide
        // checks, so the guide for that id does not appear again.
        CommonPref.instance().putBoolean("finger_magic_guide_show_key_" + id, true);
    }

    public void hideCharactorGuide(boolean remember) {
        // With remember false the guide is only hidden. With true, the stored preference also
        // makes shouldShowCharactorGuide return false from then on.
        if (isCharactorGuideVisible()) {
            charactorGuideView.setVisibility(View.GONE);
        }
        if (remember) {
            CommonPref.instance().putBoolean("charactor_choose_guide_show_key", true);
        }
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void hideFilterEntry() {
        filterEntry.setVisibility(View.GONE);
    }

    public void hideNextAndShowBottom() {
        // Hides both the Next button and the bottom fragment. restoreBottomPanel undoes this.
        hideNextButton();
        hidePanels(bottomFragment);
    }

    public final void hideStickerSample() {
        // The image is cleared before the bitmap goes back to Glide's pool, so the view stops
        // drawing a bitmap the pool may hand out again.
        if (stickerSampleView.getDrawable() != null && stickerSampleView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) stickerSampleView.getDrawable()).getBitmap();
            stickerSampleView.setImageBitmap(null);
            if (bitmap != null) {
                Glide.get(getActivityContext()).getBitmapPool().put(bitmap);
            }
            Logger.info(TAG, "hide Sticker SmapleImageView");
        }
        // The view is hidden even when it held no bitmap drawable.
        stickerSampleView.setVisibility(View.GONE);
    }

    public final void hideLastStartMark() {
        lastStartMarkView.setVisibility(View.GONE);
    }

    public void hideFingerGuide() {
        // Stops the SVGA animation before hiding the guide, and only when the guide is visible.
        if (isFingerGuideVisible()) {
            fingerGuideView.stopAnimation();
            guideView.setVisibility(View.GONE);
        }
    }

    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void showFilterEntry() {
        filterEntry.setVisibility(View.VISIBLE);
    }


    public final void showMainControls() {
        // Brings back Next, Back, the filter entry, the bottom panel and the sticker-operation
        // layer together.
        showNextButton();
        showBackButton();
        showFilterEntry();
        showPanels(bottomFragment);
        showPanels(stickerOperateFragment);
    }

    public final void showProcessingDialog() {
        // Builds one non-cancelable dialog lazily and reuses it. Showing is skipped when the
        // dialog is already showing or the activity has been destroyed.
        if (processingDialog == null) {
            processingDialog = new ProgressDialog(this);
            processingDialog.setMessage(getString(R.string.str_tips_processing));
            processingDialog.setCancelable(false);
        }
        if (!processingDialog.isShowing() && !isDestroyed()) {
            processingDialog.show();
        }
    }

    public final void dismissProcessing() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
    }

    public void reportEvent(String id, String subId) {
        // Every report gets two fields: key1 is 1 when videoFrom is 3 and 2 otherwise, and key2 is
        // the current draft id.
        StatsReporter.getInstance().report(id, subId,
                new HashMap<String, String>() {
                    {
                        put("key1", String.valueOf(videoFrom == 3 ? 1 : 2));
                        put("key2", String.valueOf(CameraModel.getInstance().getDraftId()));
                    }
                });
    }

    public boolean isFingerGuideVisible() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    public boolean isCharactorGuideVisible() {
        return charactorGuideView != null && charactorGuideView.getVisibility() == View.VISIBLE;
    }

    public void showCharactorGuide() {
        // Inflates the guide stub once, then lines its button up with the web icon. With the icon
        // top at 500 px, icon height 90, padding 30 and button height 144, topMargin = 500 + 120/2
        // - 72 = 488. A button that has not been measured yet counts as 48 dp high.
        if (!shouldShowCharactorGuide(true)) return;
        if (charactorGuideView == null) {
            charactorGuideView = ((ViewStub) findViewById(R.id.charactor_guide_view_stub)).inflate();
            charactorGuideContent = charactorGuideView.findViewById(R.id.charactor_guide_stub_content);
            charactorGuideButton = charactorGuideView.findViewById(R.id.charactor_guide_btn);
            charactorGuideContent.setOnTouchListener((view, motionEvent) -> onGuideTouch(view, motionEvent));
        }
        charactorGuideView.setVisibility(View.VISIBLE);
        View icon = findWebIcon();
        if (icon != null) {
            int buttonHeight = charactorGuideButton.getHeight();
            if (buttonHeight == 0)
                buttonHeight = DensityUtil2.dpToPx(48);
            int[] loc = new int[2];
            icon.getLocationOnScreen(loc);
            int padding = DensityUtil2.dpToPx(10);
            int topMargin = loc[1] + (icon.getHeight() + padding) / 2 - buttonHeight / 2;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) charactorGuideButton.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            charactorGuideButton.setLayoutParams(layoutParams);
        }
    }

    public boolean shouldShowCharactorGuide(boolean once) {
        // Checks run in this order: finger guide visible, BasicConfig flag already set, stored
        // preference, and a WebIcon component in the panel manager. With once true, the
        // BasicConfig flag is set as soon as the first two checks pass, even if a later check
        // returns false.
        if (isFingerGuideVisible()) return false;
        if (BasicConfig.getInstance().isCharactorGuideViewShown()) {
            return false;
        }
        if (once) BasicConfig.getInstance().setCharactorGuideViewShown(true);
        boolean remembered = CommonPref.instance().getBoolean("charactor_choose_guide_show_key", false);
        if (remembered) return false;
        return panelManager.findComponent(WebIcon.class) != null;
    }

    public final boolean onGuideTouch(View view, MotionEvent motionEvent) {
        // Touching the guide hides it without storing the preference and moves on to finger guide
        // type 4. It returns false so the touch is not consumed.
        if (isCharactorGuideVisible()) {
            hideCharactorGuide(false);
            showFingerGuide(4);
            return false;
        }
        return false;
    }

    public void showFingerGuide(int guideType) {
        // Skipped once the preference for this type is set.
        boolean isShown = CommonPref.instance().getBoolean("finger_magic_guide_show_key_" + guideType, false);
        if (isShown) {
            return;
        }
        // The stub is inflated only on first use, and its child views are cached in fields.
        if (guideView == null) {
            guideView = ((ViewStub) findViewById(R.id.edit_guide_view_stub)).inflate();
            guideContent = guideView.findViewById(R.id.stub_content);
            fingerGuideView = guideView.findViewById(R.id.finger_magic_guide);
            guideMessage = guideView.findViewById(R.id.finger_magic_guide_msg);
        }
        guideView.setVisibility(View.VISIBLE);
        // The SVGA asset is decoded only while the view has no drawable. The completion callback
        // restarts the animation once the drawable is set, and a decode error leaves the view
        // empty.
        if (fingerGuideView.getDrawable() == null) {
            SVGAParser parser = new SVGAParser(this);
            parser.decodeFromAssets("finger_effect_first_use.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    getFingerGuideView(EditActivity.this).setImageDrawable(drawable);
                    getFingerGuideView(EditActivity.this).startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }
        fingerGuideView.startAnimation();
        // Types 1, 2 and 4 each set their own message. Any other type keeps whatever text the view
        // already had.
        if (1 == guideType) {
            guideMessage.setText(R.string.edit_video_slide_to_add_selected_effect);
        } else if (2 == guideType) {
            guideMessage.setText(R.string.edit_video_slide_to_add_selected_graffiti);
        } else if (4 == guideType) {
            guideMessage.setText(R.string.edit_video_sleid_to_add_selected_text_effect);
        }
    }

    public final void clearGlideMemory() {
        // Failures are logged so that onCreate continues.
        try {
            Glide.get(this).clearMemory();
        } catch (Exception t) {
            Logger.error(TAG, "onCreate clearMemory", t);
        }
    }

    public void startPlayback() {
        EditPrivate editPrivate = editSession.getEditPrivate();
        // Playback restarts from position 0.
        previewFragment.seekTo(0L);
        previewFragment.start();
        // Each magic audio clip stored in the draft becomes its own track, starting at the clip's
        // start time and played at the draft's audio rate.
        if (editPrivate != null
                && !StringUtils.isNullOrEmpty(editPrivate.mMagicAudioPathList)) {
            //添加道具音频到轨道中
            List<MagicAudio> magicAudios = MagicAudio
                    .convertJsonToMagicAudioList(editPrivate.mMagicAudioPathList);
            if (!FP.empty(magicAudios)) {
                for (MagicAudio info : magicAudios) {
                    int trackId = previewFragment.addAudioFile(info.mMagicAudioPath, 0L, info.mDuration,
                            false, info.mStartTime);
                    previewFragment.setAudioVolume(trackId, editPrivate.mAudioRate);
                }
            }
        }
        // Thumbnail grabbing is prepared last, once playback has started.
        initCoverDir();
    }

    public final void initViewModels() {
        // VideoEditViewModel and the brush view models come from ViewModelFactory; the others use
        // the default provider. setupDraft takes CameraModel's draft id, which restoreDraft may
        // have set. The two observers drive the entrance-item layout and the export dialog.
        saveLocalViewModel = ViewModelProviders.of(this).get(SaveLocalViewModel.class);
        saveLocalViewModel.bindEditSession(getEditSession());
        editViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance()).get(VideoEditViewModel.class);
        musicInfoViewModel = ViewModelProviders.of(this).get(MusicEditViewModel.class);
        ViewModelProviders.of(this).get(MusicEditViewModel.class);
        editViewModel.setupDraft(CameraModel.getInstance().getDraftId(), editSession);
        editViewModel.getEntranceItems().observe(this, this::handleEntranceItems);
        if (getIntent() != null) {
            hashTagId = getIntent().getLongExtra("hashTag", 0);
        }
        editViewModel.onTimeUpdate(hashTagId);
        editViewModel.getExportState().observe(this, this::handleMaterialResult);
    }


    private void handleMaterialResult(MaterialResult result) {
        // State 3 shows the processing dialog, 1 dismisses it, and 2 dismisses it and opens the
        // local result screen when a video path exists. Any other state only dismisses. Music is
        // passed only when its id is above 0, and enterFrom depends on whether videoFrom is 1.
        if (result == null) return;
        switch (result.getState()) {
            case 3:
                showProcessingDialog();
                break;
            case 1:
                dismissProcessing();
                break;
            case 2:
                dismissProcessing();
                if (!TextUtils.isEmpty(result.videoPath)) {
                    MusicInfo info = musicInfoViewModel.getCurrentMusic();
                    MusicBean music = null;
                    if (info != null && info.id > 0) {
                        music = new MusicBean(info.id, info.name, "", "", "");
                    }
                    String enterFrom = (videoFrom == 1 ? "enter_from_local_video" : "enter_from_shoot");
                    Axis.Companion.getService(IMaterialResultService.class)
                            .launchLocalVideoResult(this, result.videoPath, music, enterFrom);
                }
                break;
            default:
                dismissProcessing();
                break;
        }

    }

    //进行视频编辑布局
    private void handleEntranceItems(final List<EntranceItem> items) { //各种入口视图
        // Only the first item whose uedUrl contains "decal" gets a decal fragment.
        initSeekBarsFromItems(items); //储存多种seekbar
        createBrushFragments(items);
        for (EntranceItem item : items) {
            if (item.uedUrl.contains("decal")) {
                showDecalFragment(item.id, item.uedUrl);
                break;
            }
        }
    }

    /**
     * Creates no fragments. For each non-music item it fetches that id's EffectBrushViewModel,
     * selecting the item's category, and refreshes it; the brush fragments themselves are created
     * later in changeMode.
     */
    public final void createBrushFragments(List<EntranceItem> items) {
        for (EntranceItem item : items) {
            if (item.isMusic()) {
                continue;
            }
            EffectBrushViewModel viewModel = getStickerViewModel(item.id, item.uedUrl);
            viewModel.refresh();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with a slide-out animation.
        overridePendingTransition(0, R.anim.act_slide_out_from_left);
    }

    public final void exitEditor() {
        // 重置草稿箱参数
        RecordStatistics.recordStats.extraParamP = "";
        RecordStatistics.recordStats.extraParamL = "";

        EditPrivate editPrivate = editSession.getEditPrivate();

        // An edited draft asks the user first through showDiscardDialog. An unedited one runs
        // confirmEditChanges and closes at once.
        if (editPrivate != null && editPrivate.hasEdited()) { //有编辑过效果的
            MLog.info(TAG, "back to record Had Edited!!!");
            showDiscardDialog(getString(R.string.edit_video_discard_applied_effect),
                    getString(R.string.edit_video_back_confirm_stay),
                    getString(R.string.edit_video_back_confirm_back));
            return;
        }
        MLog.info(TAG, "back to record NOT Changed!");
        confirmEditChanges();
        finish();
    }

    public final void confirmEditChanges() {
        // Nothing happens without a session.
        EditDraftController session = getEditSession();
        if (session == null) {
            return;
        }
        EditPrivate editPrivate = session.getEditPrivate();
        int editMode = session.getDraftFrom();
        // For a draft opened in mode 2, the added effects are cleared and written to the database.
        // Source 0 then marks the draft with status 1 and syncs it, and source 1 deletes the
        // draft. A null EditPrivate stops the method here.
        if (editMode == 2) {
            if (editPrivate == null) {
                return;
            }
            session.getEditPrivate().mAddedEffects.clear();
            session.getEditPrivate().mAddedEffects.applyChangesToDb();
            int source = editPrivate.source;
            if (source == 0) {
                Long draftId = session.getCurDraftId();
                getEditSession().getDraftDao().updateStatus(draftId, 1);
                DraftSyncHelper.onDraftConfirmed(getActivityContext(), session.getCurDraftId());
            } else if (source == 1) {
                Long draftId = session.getCurDraftId();
                getEditSession().getDraftDao().deleteDraft(draftId);
            }
            Logger.infoFormat(TAG, "confirmSketch %s", editPrivate.source);
        }
        // Runs for mode 3, or for any draft whose source is 0. For example, paths [a, b, c] delete
        // b and c, and a list of one or zero paths deletes nothing.
        if (editMode == 3 || (editPrivate != null && editPrivate.source == 0)) {
            // 保留第一张帧图, 删除其余截帧
            List<String> paths = (List) editViewModel.getCaptureShots().getValue();
            if (paths != null && paths.size() > 1) {
                FileUtil.delete(paths.subList(1, paths.size()));
            }
        }
    }

    public void exportVideo(boolean showEffect, boolean needOpenPlaza, @NotNull String descTag) {
        // Stores its arguments for a retry, pauses the preview and collects the sticker configs
        // relative to the current video rect. saveVideo returns its result directly, and the last
        // flag it gets is true for every source except 3.
        StatsReporter.getInstance().onEvent("editBottomNextClick");
        exportFlagOne = showEffect;
        exportFlagTwo = needOpenPlaza;
        exportTag = descTag;
        previewFragment.pause();
        showProcessingDialog();
        MLog.info(TAG, "Exporting Video");
        RectF rectF = getVideoRect();
        List<StickerConfig> configs = stickerOperateFragment.collectStickerInfos(rectF);
        Boolean res = editViewModel.saveVideo(showEffect, needOpenPlaza, descTag,
                videoFrom != 3, configs);
        dismissProcessing();
        if (!res) {
            // On failure a retry dialog replays the stored flags, unless the activity is finishing
            // or destroyed.
            if (!isDestroyed() && !isFinishing() && getSupportFragmentManager() != null) {
                new RetryDialog().showDialog(getSupportFragmentManager(), () -> exportWithCurrentFlags(),
                        RuntimeInfo.getAppContext().getString(R.string.export_error_title),
                        RuntimeInfo.getAppContext().getString(R.string.export_error_btn), 1, 1,
                        getEditSession().getCurDraftId(), "");
            }
            return;
        }
        exportCompleted(showEffect, needOpenPlaza, descTag);
    }

    private void exportWithCurrentFlags() {
        // A null tag becomes an empty string because exportVideo's tag parameter is @NotNull.
        if (exportTag == null) {
            exportTag = "";
        }
        exportVideo(exportFlagOne, exportFlagTwo, exportTag);
    }

    /**
     * Reached only after a successful save; the body is empty.
     */
    public final void exportCompleted(boolean autoPlayer, boolean needOpenPlace, String desc) {
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open layer in a fixed order: brush, music, bottom filter, decal,
        // publish, cover, effect panel. Only when none of them is open does it try to leave the
        // editor.
        if (brushFragment != null && !brushFragment.isHidden()) {
            brushFragment.onBackPressed();
        } else if (musicFragment != null && !musicFragment.isHidden()) {
            musicFragment.onBackPressed();
        } else if (closeBottomFilter()) {
            return;
        } else if (decalFragment != null && !decalFragment.isHidden()
                && decalFragment.isAdded()) {
            //贴纸子页面处理
            decalFragment.onBackPressed();
        } else if (publishFragment.isShowing()) {
            showNextButton();
            showMainControls();
            publishFragment.hide(true);
            stickerOperateFragment.setStickerLocked(false);
        } else if (closeCoverPanel()) {
            return;
        } else if (closeEffectPanel()) {
            return;
        } else {
            exitEditor();
        }
    }

    public void restoreBottomPanel() {
        // Reverses hideNextAndShowBottom after the bottom filter closes.
        nextButton.setVisibility(View.VISIBLE);
        showPanels(bottomFragment);
    }

    public final void showEffectAddingFragment(StickerFragment fragment) {
        // Shows a fragment that is already in the manager. Otherwise it adds the fragment to the
        // effect container the first time its class is seen; in any other case an empty
        // transaction is committed.
        effectContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().contains(fragment)) {
            // The panels act in onHiddenChanged only when isVisible(); the fragment library calls it
            // before it shows the view, so the view is shown first.
            if (fragment.getView() != null) {
                fragment.getView().setVisibility(View.VISIBLE);
            }
            tx.show(fragment);
        } else if (!Boolean.TRUE.equals(addedEffectShown.get(fragment.getClass().getName()))) {
            addedEffectShown.put(fragment.getClass().getName(), true);
            tx.add(R.id.container_effect_adding, fragment);
        }
        // Plain commit, unlike the other transactions here, so it throws if called after the state
        // has been saved.
        tx.commit();
    }

    public final void showDecalFragment(int id, String url) {
        // Creates a new StickerAddFragment on each call and replaces decalFragment. The fragment
        // is only added when showEffectAddingFragment runs.
        decalFragment = StickerAddFragment.newInstance(id, url);
        decalFragment.setVisibilityListener(new StickerFragment.VisibilityListener() {
            @Override
            public void onShown(StickerFragment fragment) {
                hidePanels(getStickerOperateFragment(EditActivity.this));
            }

            @Override
            public void onTapped(StickerFragment fragment) {
                // Tapping out hides the effect container and the fragment, then brings the
                // sticker-operation layer back.
                getEffectContainerView(EditActivity.this).setVisibility(View.GONE);
                showFragments(EditActivity.this, new Fragment[]{fragment});
                showPanels(getStickerOperateFragment(EditActivity.this));
            }

            @Override
            public void onDataChanged(StickerFragment fragment, Object data) {
                getStickerOperateFragment(EditActivity.this).applyEffect(data);
            }
        });
    }

    public Boolean showFilterPanel() {
        // Builds the bottom filter fragment once and refreshes the scroll filter's state. Next and
        // the bottom panel are hidden only if the fragment was actually shown.
        if (bottomFilterFragment == null) {
            bottomFilterFragment = new BottomFilterFragment();
        }
        if (filterFragment != null) {
            filterFragment.refreshViewModelState();
        }
        Boolean shown = bottomFilterFragment.addOrShowFragment(getSupportFragmentManager(),
                R.id.bottom_filter_fragment_container);
        if (shown) {
            hideNextAndShowBottom();
        }
        return shown;
    }

    public boolean closeBottomFilter() {
        // True only when the filter fragment existed and has just been hidden; onBackPressed stops
        // there in that case.
        if (bottomFilterFragment != null) {
            boolean close = bottomFilterFragment.hideFragment(getSupportFragmentManager());
            if (close) restoreBottomPanel();
            return close;
        }
        return false;
    }

    public final void initSeekBarsFromItems(final List<EntranceItem> items) {
        // Every new capture-shot list runs initSeekBars with the items passed here, so seek bars
        // appear once thumbnails exist.
        MLog.info(TAG, "initVideoFromSeekBar items size [%d]", items.size());
        editViewModel.getCaptureShots().observe(this, paths -> initSeekBars(items, paths));
    }

    private void initSeekBars(List<EntranceItem> items, List<String> paths) {
        // Null or empty path lists are skipped. A seek bar is created only for non-music items
        // that have none yet, so bars made earlier keep their original paths.
        if ((paths == null) || paths.isEmpty()) {
            return;
        }
        MLog.info(TAG, "updateViewModelData initPath [%d]", paths.size());
        for (EntranceItem item : items) {
            if ((!item.isMusic()) && seekBars.get(item.id) == null) {
                VideoFrameSeekBar seekBar = createSeekBar(paths);
                seekBars.put(item.id, seekBar);
            }
        }
    }

    public final VideoFrameSeekBar createSeekBar(List<String> paths) {
        MLog.info(TAG, "createVideoFrameSeekBar paths size [%d]", paths.size());
        VideoFrameSeekBar seekBar = new VideoFrameSeekBar(getActivityContext());
        seekBar.addBitmapPaths(paths);
        // lastStartMarkView is shared by every seek bar as the last-start-point marker.
        seekBar.setLastStartPointView(lastStartMarkView);
        return seekBar;
    }

    public EffectBrushViewModel getStickerViewModel(int id, String url) {
        // The view model is keyed by id, so id 7 gives "<canonical class name>_7" and each
        // entrance keeps its own instance. selectCategory runs on every call, including when the
        // instance is reused.
        EffectBrushViewModel stickerViewModel = ViewModelProviders
                .of(this, ViewModelFactory.getInstance())
                .get(EffectBrushViewModel.class.getCanonicalName() + "_" + id, EffectBrushViewModel.class);
        stickerViewModel.selectCategory(id, url);
        return stickerViewModel;
    }

    //播放器预览使用
    public EffectHolder getVideoPlayer() {
        // The preview fragment also serves as the effect holder.
        return previewFragment;
    }

    public final void showTextSticker() {
        // Creates the text fragment and its listener once. Every call hides the main panels,
        // resets the selection with null and shows the fragment. Tapping out restores the sticker
        // layer and the main controls and reapplies full screen.
        if (addTextFragment == null) {
            addTextFragment = new TextEffectAddFragment();
            addTextFragment.setVisibilityListener(new StickerFragment.VisibilityListener() {
                @Override
                public void onShown(StickerFragment fragment) {
                    hidePanels(getStickerOperateFragment(EditActivity.this));
                }

                @Override
                public void onTapped(StickerFragment fragment) {
                    getEffectContainerView(EditActivity.this).setVisibility(View.INVISIBLE);
                    showFragments(EditActivity.this, new Fragment[]{fragment});
                    showPanels(getStickerOperateFragment(EditActivity.this));
                    refreshSystemUi();
                    restoreMainControls(EditActivity.this);
                }

                @Override
                public void onDataChanged(StickerFragment fragment, Object data) {
                    getStickerOperateFragment(EditActivity.this).applyEffect(data);
                }
            });
        }
        hideAllPanels();
        addTextFragment.onSelected(null);
        showEffectAddingFragment(addTextFragment);
    }

    public void addTextSticker(TextStickerData data) {
        // The data is selected after showTextSticker's null reset, so it ends up as the current
        // selection.
        showTextSticker();
        addTextFragment.onSelected(data);
    }

    public void runAfterAnimation(final Runnable action) {
        // Acts only while isAnimating is true, and clears it first, so a second call does nothing.
        if (!isAnimating) {
            return;
        }
        isAnimating = false;
        // With no animator the action runs immediately, without pausing or restarting playback.
        if (panelAnimator == null) {
            action.run();
            return;
        }
        previewFragment.pause();
        // removeAllListeners leaves update listeners in place, so the one from animatePanelIn
        // stays. Reversing runs f from 1 back to 0, restoring the video's full size before the
        // action runs.
        panelAnimator.removeAllListeners();
        panelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (action != null) {
                    action.run();
                }
                updateTouchAreaSize();
                getPreviewFragment(EditActivity.this).start();
            }
        });
        panelAnimator.reverse();
    }

    /** Closes the music panel (slides it away and brings back the main controls). */
    public void closeMusicPanel() {
        exitMusicEdit();
    }

    public void exitMusicEdit() {
        // The music panel is hidden and the main controls return only after the reverse animation
        // ends.
        runAfterAnimation(this::showMusicEditPanel);
    }

    private void showMusicEditPanel() {
        hidePanels(musicFragment);
        showMainControls();
    }

    private void showEffectEditPanel() {
        // Also hides the save and discard buttons that the effect panel showed.
        hidePanels(effectEditFragment);
        showMainControls();
        effectDiscardButton.setVisibility(View.GONE);
        effectSaveButton.setVisibility(View.GONE);
    }

    public void changeMode(int mode, Object... params) {
        // Hides the soft keyboard first. Mode 1 opens the brush editor, mode 2 the music editor,
        // and mode 0 hides both and returns to the effect panel. Every mode, including unknown
        // ones, ends by hiding the left panel.
        MLog.info(TAG, "changeMode [mode:%d]", mode);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        switch (mode) {
            case 1:
                effectSaveButton.setVisibility(View.GONE);
                effectDiscardButton.setVisibility(View.GONE);
                // Mode 1 expects params[0] to be the uedUrl String and params[1] the int entrance
                // id.
                String uedUrl = (String) params[0];
                int id = (int) params[1];
                brushFragment = brushFragments.get(id);
                VideoFrameSeekBar seekBar = seekBars.get(id);
                // Without a prepared seek bar, an empty one is created so the brush still has a
                // progress bar.
                if (seekBar == null) {
                    MLog.error(TAG, "VideoFrameSeekBar get null uedUrl:" + uedUrl);
                    seekBar = new VideoFrameSeekBar(getActivityContext());
                }
                // A new brush fragment is tagged "brush" + uedUrl and cached by id. On later
                // visits the cached fragment is only shown.
                if (brushFragment == null) {
                    VideoEffectBrushFragment fragment = VideoEffectBrushFragment.newInstance(uedUrl, id);
                    fragment.setProgressSeekBar(seekBar);
                    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                    tx.add(R.id.edit_brush_container, fragment, "brush" + uedUrl);
                    tx.commitAllowingStateLoss();
                    brushFragments.put(id, fragment);
                    brushFragment = fragment;
                    BrushEffectStatisticHelper.onTypeChanged(id);
                } else {
                    showPanels(brushFragment);
                    BrushEffectStatisticHelper.onTypeChanged(id);
                }
                // The current capture shots are added to the seek bar each time, whether it is new
                // or reused.
                seekBar.addBitmapPaths((List) editViewModel.getCaptureShots().getValue());
                seekBar.setLastStartPointView(lastStartMarkView);
                effectEditFragment.onHiddenChanged(true);
                updateTouchAreaSize();
                resetFilter();
                // The brush fragment receives the shared touch area, undo button and delay
                // progress view every time it opens.
                brushFragment.setTouchArea(touchArea);
                brushFragment.setUndoButton(undoButton);
                brushFragment.setArcProgressView(delayProgress);
                break;
            case 2:
                hideBackButton();
                hideNextButton();
                hideFilterEntry();
                hidePanels(brushFragment);
                resetFilter();
                if (musicFragment == null) {
                    musicFragment = new MusicEditFragment();
                    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                    tx.replace(R.id.edit_music_container, musicFragment, "music");
                    // commitNow attaches the music fragment before showPanels runs on it.
                    tx.commitNowAllowingStateLoss();
                }
                showPanels(musicFragment);
                break;
            case 0: // recover panels
                effectSaveButton.setVisibility(View.VISIBLE);
                hidePanels(brushFragment, musicFragment);
                exitFilterEdit();
                hideLastStartMark();
                previewFragment.resume();
                // Mode 0 tells the effect panel it is visible again and reloads its frame
                // thumbnails.
                effectEditFragment.onHiddenChanged(false);
                effectEditFragment.addBitmapPaths();
                break;
            default:
                break;
        }

        hideLeftPanel();
    }


    public final void applyRectToView(@Nullable View touchArea, RectF srcRectF) {
        // Sizes and places the view to match the rect, truncating the size. For example, left
        // 10.7, top 100.2, right 730.9, bottom 1380.5 gives width 720, height 1280, x 10.7 and y
        // 100.2.
        if (touchArea == null || srcRectF == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = touchArea.getLayoutParams();
        layoutParams.height = (int) srcRectF.height();
        layoutParams.width = (int) srcRectF.width();
        touchArea.setLayoutParams(layoutParams);
        touchArea.setX(srcRectF.left);
        touchArea.setY(srcRectF.top);
    }

    public boolean closeCoverPanel() {
        // Undoes showCoverPanel when the cover fragment is visible: full-size video, playback, the
        // bottom, back and filter controls, and unlocked stickers. Returns false when no cover
        // panel is open.
        if (coverFragment != null && !coverFragment.isHidden()) {
            View v = previewFragment.getVideoView();
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // MATCH_PARENT returns the video to full size.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(lp);
            v.setTranslationY(0.0f);

            previewFragment.resume();
            showPanels(bottomFragment);
            showBackButton();
            showFilterEntry();
            exitFilterEdit();
            // Removed synchronously and the field cleared, so the next showCoverPanel builds a new
            // fragment.
            getSupportFragmentManager().beginTransaction().remove(coverFragment).commitNowAllowingStateLoss();
            coverFragment = null;
            hideStickerSample();
            stickerOperateFragment.setStickerLocked(false);
            effectDiscardButton.setVisibility(View.GONE);
            effectSaveButton.setVisibility(View.GONE);
            // The cover panel is opened from the publish panel, which comes back with the new cover.
            publishFragment.show();
            return true;
        }
        return false;
    }

    public final void showCoverPanel() {
        // The cover fragment is created on first use; later calls only show it.
        if (coverFragment == null) {
            coverFragment = new CoverSelectFragment();
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.edit_cover_container, coverFragment, "cover_selected");
            tx.commitNowAllowingStateLoss();
        } else {
            showPanels(coverFragment);
        }
        effectDiscardButton.setVisibility(View.VISIBLE);
        effectSaveButton.setVisibility(View.VISIBLE);

        previewFragment.pause();
        resetFilter();
        hideAllPanels();
        hidePanels(bottomFragment);
        hideBackButton();
        hideFilterEntry();
        // Stickers stay locked while a cover is being chosen.
        stickerOperateFragment.setStickerLocked(true);

        View v = previewFragment.getVideoView();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Shrinks the video to leave 68 dp above it and the cover strip below it. On a 1080×1920
        // view at 3× density with a 300 px strip, height = 1920 - 204 - 300 = 1416 and width =
        // 1080·1416/1920 = 796.
        int height = v.getHeight() - DimensUtils.dip2pixel(getActivityContext(), 68) - getResources().getDimensionPixelOffset(R.dimen.edit_cover_bottom_height);
        int width = v.getWidth() * height / v.getHeight();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
        v.setTranslationY(DimensUtils.dip2pixel(getActivityContext(), 68));

        updateStickerSample();
        ViewGroup.LayoutParams sp = stickerSampleView.getLayoutParams();
        sp.width = width;
        sp.height = height;
        stickerSampleView.setLayoutParams(sp);
        stickerSampleView.setTranslationY(v.getTranslationY());
        // getWidth still returns the old 1080 here because layout has not run yet, so (1080 -
        // 796)/2 = 142 centers the sample over the shrunk video.
        stickerSampleView.setTranslationX((v.getWidth() - width) / 2f);
        publishFragment.hide(false);
    }

    private void onBottomItemClicked(EditBottomFragment.BottomItem item) {
        // Fast repeated taps are dropped. Effect and music slide their panel in from below by
        // edit_bottom_height. Sticker creates a decal fragment with id 2 and no url the first time
        // it is used.
        if (ClickUtils.isFastDoubleClick()) {
            Logger.info(TAG, "InValid Click Skip!");
            return;
        }
        Logger.info(TAG, "Valid Click! " + item);
        switch (item) {
            case EFFECT:
                StatsReporter.getInstance().onEvent("editBottomEffectClick");
                int height = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_height);
                showPanels(effectEditFragment);
                effectSaveButton.setVisibility(View.VISIBLE);

                hideAllPanels();
                animatePanelIn(0, height, effectEditFragment.getView());
                effectEditFragment.addBitmapPaths();
                break;
            case STICKER:
                if (decalFragment == null) {
                    showDecalFragment(2, null);
                }
                decalFragment.onSelected(null);
                showEffectAddingFragment(decalFragment);
                StatsReporter.getInstance().onEvent("editBottomSticksClick");
                break;
            case TEXT:
                showTextSticker();
                StatsReporter.getInstance().onEvent("editEffectTextClick");
                break;
            case MUSIC:
                if (musicFragment == null) {
                    musicFragment = new MusicEditFragment();
                    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                    tx.replace(R.id.edit_music_container, musicFragment, "music");
                    tx.commitNowAllowingStateLoss();
                }
                int height1 = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_height);
                hideAllPanels();
                showPanels(musicFragment);
                animatePanelIn(0, height1, findViewById(R.id.edit_music_container));
                StatsReporter.getInstance().onEvent("editBottomMusicClick");
                break;
            default:
                break;
        }
    }

    public final void animatePanelIn(final int topY, final int offset, final View slidingUsView) {
        // Shrinks the video and slides the panel up together over 200 ms; a call made while an
        // animation is running returns early. With a 900×1600 video, topY 0 and offset 400, the
        // end size is 675×1200. At f = 0.5 the video is 788×1400 and the panel sits 200 px below
        // its final position.
        if (isAnimating) {
            return;
        } else {
            isAnimating = true;
        }

        hideNextButton();

        final View videoView = previewFragment.getVideoView();
        final int endHeight = videoView.getHeight() - topY - offset;
        final int endWidth = videoView.getWidth() * endHeight / videoView.getHeight();
        final int startHeight = videoView.getHeight();
        final int startWidth = videoView.getWidth();

        // Playback pauses during the resize and restarts when the animation ends.
        previewFragment.pause();

        panelAnimator = ValueAnimator.ofFloat(0, 1F);
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                float f = (Float) animation.getAnimatedValue();
                lp.width = (int) ((endWidth - startWidth) * f) + startWidth;
                lp.height = (int) ((endHeight - startHeight) * f) + startHeight;
                videoView.setLayoutParams(lp);
                slidingUsView.setTranslationY((1 - f) * offset);
                videoView.setTranslationY(f * topY);
            }
        });
        panelAnimator.setDuration(200);
        panelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateTouchAreaSize();
                getPreviewFragment(EditActivity.this).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        panelAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are ignored. Back closes the publish panel, otherwise the effect or
        // cover panel, and otherwise tries to leave the editor.
        if (ClickUtils.isFastDoubleClick()) {
            Logger.info(TAG, "onClick isFastDoubleClick viewId=" + v.getId());
            return;
        }
        Logger.debug(TAG, "onClick viewId=" + v.getId());
        if (v.getId() == R.id.edit_back) {
            if (publishFragment.isShowing()) {
                showNextButton();
                showMainControls();
                publishFragment.hide(true);
                stickerOperateFragment.setStickerLocked(false);
            } else {
                if (closeEffectPanel()) {
                    return;
                } else if (closeCoverPanel()) {
                    return;
                }
                exitEditor();
            }
        } else if (v.getId() == R.id.btn_next) {
            // Next opens the publish panel; its post button exports (the publish listener).
            hideAllPanels();
            publishFragment.show();
            stickerOperateFragment.setStickerLocked(true);
        } else if (v.getId() == R.id.btn_effect_discard) {
            if (closeEffectPanel())
                return;
            closeCoverPanel();
        } else if (v.getId() == R.id.btn_effect_save) {
            // The cover is captured before closeCoverPanel resumes playback, so the stored
            // timestamp is the frame chosen in the cover panel.
            if (coverFragment != null && coverFragment.isVisible()) {
                takeCoverScreenshot();
                closeCoverPanel();
                reportEvent("14108", "0001");
            } else {
                closeEffectPanel();
            }
        } else if (v.getId() == R.id.edit_filter_entry) {
            showFilterPanel();
        }
    }

    @Override
    public void onShown(StickerFragment instance) {

    }

    @Override
    public void onTapped(StickerFragment instance) {

    }

    @Override
    public void onDataChanged(StickerFragment instance, Object data) {

    }

    public final boolean closeEffectPanel() {
        // Shows the bottom panel at once. The effect panel is swapped for the main controls after
        // the reverse animation, which depends on isAnimating still being set by animatePanelIn.
        if (effectEditFragment != null && !effectEditFragment.isHidden()) {
            runAfterAnimation(this::showEffectEditPanel);
            showPanels(bottomFragment);
            return true;
        }
        return false;
    }

    public final void showDiscardDialog(String title, String cancel, String confirm) {
        // Confirm runs the same draft cleanup as an unedited exit and then closes the activity.
        // Dismiss reapplies full screen.
        ConfirmDialog dialog = new ConfirmDialog.Builder()
                .title(title)
                .cancelText(cancel)
                .confirmText(confirm)
                .canceledOnTouchOutside(false)
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        discardEditChanges(EditActivity.this);
                        finish();
                    }
                })
                .showFullScreen(true)
                .build();
        dialog.setDismissListener(this::onDialogDismissed);
        dialog.showInActivity(this);
    }

    public List<MentionEditText.MentionModel> parseMentionList(String json) {
        // Parses a JSON array of mention models with Gson; a null string gives null.
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<MentionEditText.MentionModel>>() {
        }.getType());
    }

    private void onDialogDismissed() {
        refreshSystemUi();
    }

    public void refreshSystemUi() {
        // Reapplies full screen after dialogs and text-sticker editing.
        setFullScreen();
    }

}
