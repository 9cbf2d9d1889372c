/*
 * Runs the camera recording screen and wires its pieces together. onCreate injects route extras
 * and sends the user to GuideRecordActivity when camera, microphone or storage permissions are
 * missing. It then builds a RecordPresenter, a RecordModel and a ComponentManager, registers the
 * RecordProcessComponent and starts the preview. When the presenter reports the preview ready,
 * delayInit runs once on the main thread to register the remaining components, apply music and
 * material extras and open the draft. Lifecycle and presenter callbacks are forwarded to
 * ComponentManager dispatch methods, components are found by string name, and bus events arrive
 * through the @MessageBinding handlers via the generated SlyBinder.
 */
package com.bi.minivideo.main.camera.record;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.baseapi.user.KickOffEvent;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.minivideo.laucher.InitializeManager;
import com.bi.minivideo.main.GuideRecordActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.component.capturebtn.CaptureBtnComponent;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.event.CameraOpenFailEvent;
import com.bi.minivideo.main.camera.record.event.OnRecordStartEvent;
import com.bi.minivideo.main.camera.record.event.SettingMenuShowEvent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowGameListEvent;
import com.bi.musicstore.music.beat.BeatInfo;
import com.bi.minivideo.main.camera.record.game.http.PcmInfo;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.recordhome.HideRecordHomeEvent;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.bi.minivideo.opt.DraftChangeEvent;
import com.bi.musicstore.music.MusicItem;
import com.dralavo.commonutil.system.RuntimeContext;
import com.zalsaza.ymrmodel.MediaSampleExtraInfo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rapidboot.RapidBoot;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import app.log.Logger;
import app.filecache.DensityUtils;
import f.s.layout.ScreenUtils;
import app.camera.filter.presenter.EditSessionManager;
import app.video.main.camera.record.capture.draft.DraftController;
import app.core.main.camera.record.component.home.RecordHomeFragment;
import app.core.main.camera.record.component.record.RecordPresenter;
import app.core.main.camera.record.component.record.RecordView;
import app.core.main.camera.record.component.setting.RecordNewSettingComponent;
import app.core.main.camera.record.component.setting.RecordSettingFragment;
import app.component.manager.ComponentManager;
import app.component.manager.RecordComponent;
import app.component.manager.filter.FilterComponent;
import app.component.manager.focus.FocusComponent;
import app.component.manager.guide.GuideComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.material.MaterialEntryComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.component.manager.progress.RecordProgressBar;
import app.component.manager.shadow.ShadowComponent;
import app.component.manager.speedbar.SpeedBarComponent;
import app.video.main.camera.record.module.component.topbar.TopBarComponent;
import app.debug.DebugClient;
import app.debug.OfDebugEvent;
import app.expose.upload.StickerManager;
import app.filter.settings.FromTypeHelper;
import app.game.model.GameDataRepository;
import app.wellato.RecordStatistics;
import app.media.config.SdkConfig;
import app.media.sdk.rhythm.RhythmCallback;
import app.video.main.camera.event.FinishRecordActivityEvent;
import app.nav.ActivityNavigator;
import app.nav.NavigationIntentParser;
import app.ui.util.RecordFileUtils;
import app.video.ui.widget.SafeClickListener;
import app.video2.VideoMediaInitializer;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

@Route(path = "/Record/Activity/")
public class RecordActivity extends BaseActivity implements RecordView, RecordProcessComponent.RecordViewCallback {

    private static final String TAG = "RecordActivity";

    /**
     * Extra key carrying the draft id. It is read from the intent in onCreate and onNewIntent and
     * written to the saved state in onSaveInstanceState.
     */
    private static final String KEY_DATA_DRAFT_ID = "KEY_DATA_DRAFT_ID";
    /**
     * -1 means no draft chosen. onNewIntent treats any id of zero or less as no target, and
     * onSaveInstanceState stores only positive ids. initDraft hands the value to
     * DraftController.prepareDraft.
     */
    public long draftId = -1;

    /**
     * Checked by onResume, initDraft and the draft visibility flag. hideHomeFragment removes the
     * fragment and sets this to null, and null is read as the home screen not being shown.
     */
    public RecordHomeFragment homeFragment;
    public DraftController draftController;
    public View recordContainerView;

    /**
     * Lets onResume skip cameraController.onResume2 on the first resume, which directly follows
     * the preview set-up in onCreate; every later resume calls it.
     */
    public boolean firstResume = true;
    /**
     * Guards delayInit so that repeated preview-ready callbacks register components and open the
     * draft only once.
     */
    public boolean delayInitPending = true;
    /**
     * Read from preferences when the activity is constructed, defaulting to the front camera.
     * initPreview uses it to choose the camera and the initial filter name.
     */
    public boolean frontCameraState = CommonPref.instance().getBoolean("pref_camera_front_state", true);

    /**
     * 录制组件
     */
    public RecordProcessComponent recordProcessComponent;
    /**
     * Shared mutable state for the screen: views, recording limits, music and draft fields. The
     * same instance is handed to ComponentManager and DraftController, so components read and
     * write it directly.
     */
    public RecordModel recordModel;

    /**
     * Created in onCreate before the model so that the ComponentManager, and later each
     * DraftController, can receive it.
     */
    public RecordPresenter cameraController;

    /**
     * 设置音乐信息
     */
    public boolean hasMusicInfo = false;

    /*
     * ------------------------------------------------------------------------
     * | ARouter field injection
     * ------------------------------------------------------------------------
     */
    @Autowired(name = "materialId")
    public String materialId;
    @Autowired(name = "materialType")
    public String materialType;
    @Autowired(name = "materialIds")
    public String materialIds;
    /**
     * Stays 0 when the extra is absent. readIntentExtras reads the same key straight from the
     * intent into recordModel.materialHashTag.
     */
    @Autowired(name = "hashTag")
    public long hashTag = 0;
    @Autowired(name = "musicTagId")
    public String musicTagId;

    @Autowired(name = "musicTagLocalPath")
    public String musicTagLocalPath;

    @Autowired(name = "musicTagLocalName")
    public String musicTagLocalName;

    /**
     * Defaults to "99". initFromIntent also accepts an int extra under this key, and replaces the
     * value with "33" whenever extPushId is positive.
     */
    @Autowired(name = "source_from")
    public String sourceFrom = "99";

    /**
     * A positive value forces sourceFrom to "33" and lets preloadFailShowGameList restore the game
     * panel.
     */
    @Autowired(name = "ext_push_id")
    public long extPushId = 0;

    /**
     * Result of the permission check in onCreate; false triggers the redirect to the guide screen.
     */
    public boolean permissionsGranted;


    /**
     * Resetting only saves the current draft through refreshTopicState; nothing else is cleared
     * here.
     */
    @Override
    public void resetRecord() {
        refreshTopicState();
    }

    @Override
    public void refreshTopicState() {
        if (draftController != null) {
            draftController.saveDraft();
        }
    }

    /**
     * Static accessors used by the anonymous RhythmCallback and SafeClickListener below to reach
     * this activity's fields and methods.
     */
    public static RecordPresenter getCameraController(RecordActivity record) {
        return record.cameraController;
    }

    public static RecordModel getRecordModelOf(RecordActivity record) {
        return record.recordModel;
    }

    public static void forwardRhythmData(RecordActivity record, MediaSampleExtraInfo interestSample) {
        record.updateRhythmFrequency(interestSample);
    }

    public static RecordProcessComponent getRecordProcessComponentOf(RecordActivity recordActivity) {
        return recordActivity.recordProcessComponent;
    }

    public static DraftController getDraftControllerOf(RecordActivity recordActivity) {
        return recordActivity.draftController;
    }

    /**
     * Delivered on scheduler 2. Applies the auto-downloaded music from position 0 for the event's
     * duration. The component is looked up by name and cast directly, so MusicEntryComponent must
     * already have been registered by initComponents.
     */
    @MessageBinding(scheduler = 2)
    public void onAutoDownloadMusicReady(OnMusicReadyEvent onMusicReadyEvent) {
        if (null != onMusicReadyEvent && null != onMusicReadyEvent.musicStoreInfoData) {
            MusicEntryComponent musicEntryComponent = (MusicEntryComponent) recordModel.recordComponentManager.findComponent("MusicEntryComponent");
            musicEntryComponent.applyMusicItem(onMusicReadyEvent.musicStoreInfoData, 0, onMusicReadyEvent.during);
        }


    }

    /**
     * Event code 1 shows a connected toast. Code 0 shows a failure toast and turns off
     * conf_auto_connect, so later calls to setupDebugConnection no longer connect. Other codes are
     * ignored.
     */
    private void handleOfDebugConnect(OfDebugEvent event) {
        if (event == null) {
            return;
        }
        if (event.getEvent() == 1) {
            showToast("OF debug 已连接");
        }
        if (event.getEvent() == 0) {
            showToast("OF debug 连接失败，关闭自动连接");
            CommonPref.instance().putBoolean("conf_auto_connect", false);
        }
    }


    public final void setupDebugConnection() {

        // Connecting needs all four conditions: the debug switch, auto-connect, a non-empty stored
        // address and a client state of 0. The observer is attached before connect is scheduled so
        // the result event is caught, and LiveData removes it when the activity is destroyed.
        boolean state = CommonPref.instance().getBoolean("conf_key_switch", false);
        if (state) {
            String ipPort = CommonPref.instance().getString("conf_key_ip");

            boolean autoConnect = CommonPref.instance().getBoolean("conf_auto_connect", false);
            if (autoConnect && !"".equals(ipPort) && DebugClient.INSTANCE.getState() == 0) {
                OfDebugCmdLiveData.INSTANCE.observe(this, debugEvent -> {
                    handleOfDebugConnect(debugEvent);
                });
                runOnUiThread(() -> DebugClient.INSTANCE.connect(ipPort));
            }

        }
    }

    /**
     * Posts to the main handler, so delayInit runs on the UI thread in a later message rather than
     * inside the presenter's preview-ready callback.
     */
    private void postDelayedInit() {
        getMainHandler().post(delayRunnable);
    }

    /**
     * Held in a field so that the same Runnable instance is passed to removeCallbacks in
     * onDestroy.
     */
    public Runnable delayRunnable = () -> runDelayedInit2();

    /**
     * The surface background is hidden on every run, since onStop makes it visible again;
     * delayInit itself runs only the first time.
     */
    private void runDelayedInit2() {
        recordModel.mSurfaceBgView.setVisibility(View.GONE);
        if (delayInitPending) {
            delayInit();
            delayInitPending = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        VideoMediaInitializer.init(RuntimeContext.getContext());
        MLog.info(TAG, this + " onCreate() " + savedInstanceState);
        MLog.info(TAG, "isTask %s, taskid %s", isTaskRoot(), getTaskId());
        ScreenUtils.INSTANCE.applyForActivity(this);

        try {
            // Injection must come before fillMaterialBundle, which reads materialId, materialIds
            // and materialType from the injected fields.
            ARouter.getInstance().inject(this);
        } catch (InitException e) {

            // On InitException, ARouter is initialised with the application and injection is
            // retried once. A second failure is not caught and propagates out of onCreate.
            Logger.debug(TAG, "ARouter inject error, cause=%s, message=%s", e, e.getCause(), e.getMessage());
            //重新初始化一下即可
            ARouter.init(getApplication());
            ARouter.getInstance().inject(this);
        }

        // 判断是否有权限，否跳转到权限引导页面
        permissionsGranted = hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The intent's extras are copied to the guide screen so the route parameters survive.
        // finish() does not end onCreate, so the layout, presenter and model below are still built
        // for this finishing instance.
        if (!permissionsGranted) {
            Intent intent = new Intent(this, GuideRecordActivity.class);
            intent.replaceExtras(getIntent());
            startActivity(intent);
            finish();
        }
        //设置状态栏透明
        setFullScreen();
        // Full-screen mode and the transparent status bar are set before super.onCreate and
        // setContentView.
        setStatusBarColor(R.color.transparent);
        super.onCreate(savedInstanceState);

        fillMaterialBundle();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View rootView = getLayoutInflater().inflate(R.layout.activity_record1, null, false);
        setContentView(rootView);
        recordContainerView = rootView.findViewById(R.id.record_container_lay);
        //cameraController
        cameraController = new RecordPresenter(this, this);
        //recordModel
        recordModel = new RecordModel();
        // ComponentManager receives the model, the presenter, the root view and this activity;
        // components registered later reach the shared state through it.
        recordModel.recordComponentManager = new ComponentManager(
                recordModel,
                cameraController,
                rootView,
                this);
        // The record-process component is registered here, ahead of those initComponents adds in
        // delayInit, so recordProcessComponent is non-null before presenter callbacks such as
        // onRecordStart use it.
        initRecordProcess();
        initPreview();
        //init draftID
        if (getIntent().getExtras() != null) {
            // An id in the launch intent takes priority. The saved-state value below is consulted
            // only when the intent gave none, leaving draftId negative. Example: intent id 12 and
            // saved id 30 gives 12; no intent id and saved id 30 gives 30.
            draftId = getIntent().getExtras().getLong(KEY_DATA_DRAFT_ID, -1);
            MLog.info(TAG, "onCreate extras != null" + draftId);
        }

        if (savedInstanceState != null && draftId < 0) {
            draftId = savedInstanceState.getLong(KEY_DATA_DRAFT_ID, -1); //防止切换到后台，恢复后需要做判空
            MLog.info(TAG, "getdraftid from savetanceStates==" + draftId);
        }

        setupDebugConnection();

        GameDataRepository.initGameData();

        // 有音乐信息的传入，故设置标记
        MusicItem musicItem = getIntent().getParcelableExtra("music_info");
        // Only the flag is set here, for the statistics state in onResume. The music itself is
        // applied later by applyMusicInfo, once components exist.
        if (musicItem != null) {
            hasMusicInfo = true;
        }
        RecordSettingFragment.sFirstShow = false;

        initFromIntent(getIntent());

        RapidBoot.sTicker.stop("RecordActivity onCreate");
    }

    @Override
    public void onDelayedInit() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        MLog.info(TAG, "onUIReady");
        //ui线程，
        if (isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        super.onDelayedInit();
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.dispatchError();
        }

        if (BasicConfig.getInstance().isDebuggable()) {
            InitializeManager.INSTANCE.prepareBlockCanary();
        }

        if (!isExternalStorageReady()) {
            showLowSpaceDialog();
        }

        // applyMusicInfo is also reached from delayInit through handleMusicIntent. Each call
        // applies the same music_info extra to the MusicEntryComponent if it is registered by
        // then.
        applyMusicInfo(getIntent());

    }

    /**
     * 打开本地视频/MV
     */
    public void openLocalVideo(boolean fromMv) {

        // Started with request code 3. onActivityResult answers that code by releasing and
        // re-creating the draft, whatever the result code. Opening for an MV also selects tab 1.
        Intent intent = new Intent(this, VideoLocalActivity.class);
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("key_from_mv", fromMv);
        if (fromMv) {
            bundle1.putInt("tab", 1);
        }
        intent.putExtra("key_record_extras", bundle1);
        startActivityForResult(intent, 3);
    }

    /**
     * 重置topbar
     */
    public final void refreshTopBar() {
        // Does nothing until TopBarComponent has been registered, because the instanceof check
        // also rejects null.
        RecordComponent topBarCompent = recordModel.recordComponentManager.findComponent("TopBarComponent");
        if (topBarCompent != null && topBarCompent instanceof TopBarComponent) {
            ((TopBarComponent) topBarCompent).resetBeautyParams();
        }
    }

    @Override
    public void onRecordStart() {

        MLog.info(TAG, "onRecordStart ; captureState =" + cameraController.getCaptureState());
        recordProcessComponent.prepareCountdownUi();
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchRecordResume();
        }

    }

    @Override
    public void onRecordStop() {
        MLog.debug(TAG, "onRecordStop");
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchRecordStop();
        }
    }

    /**
     * 新增音乐选择，使用传入的音乐tag作为默认值
     */
    public final void applyMusicTagExtras(Intent intent) {
        // A null intent falls back to the current one. Music is applied only when both the tag id
        // and the local path are non-empty; the name may be null. Any exception is caught and
        // printed, including one rethrown by updateMusicDuration for a missing or non-numeric
        // duration, so the capture limits are not changed in that case.
        try {
            if (intent == null) {
                intent = getIntent();
            }
            String musicLocalPath = intent.getStringExtra("musicTagLocalPath");
            String musicId = intent.getStringExtra("musicTagId");
            String musicName = intent.getStringExtra("musicTagLocalName");
            if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(musicLocalPath)) {
                RecordComponent musicEntryComponent = recordModel.recordComponentManager.findComponent("MusicEntryComponent");
                if (musicEntryComponent != null && musicEntryComponent instanceof MusicEntryComponent) {
                    ((MusicEntryComponent) musicEntryComponent).setSelectedMusic(musicLocalPath, musicName);
                }
                updateMusicDuration(musicLocalPath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateMusicDuration(String path) {
        try {
            // The retriever is released in finally, so it is freed even when setDataSource throws.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String duration;
            try {
                mmr.setDataSource(path);
                duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                mmr.release();
            }
            // parseInt throws when extractMetadata returned null or a non-number, and the
            // Throwable handler rethrows that exception unchanged.
            int musicDuration = Integer.parseInt(duration);
            recordModel.mMusicDuration = musicDuration;
            recordModel.musicInfoDuration = musicDuration / 1000;
            // The capture limit follows the music only when the track is longer than 2000 ms and
            // shorter than the mode limit. Example with a mode limit of 60000: a 15000 ms track
            // gives mCaptureMaxTime 15000 and musicInfoDuration 15, while a 1500 ms or 90000 ms
            // track falls back to 60000.
            if (recordModel.mMusicDuration > 2000 && recordModel.mMusicDuration < recordModel.mCaptureMaxTimeMode) {
                recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }

            // The progress bar is refreshed after the limit changes. It is skipped when not yet
            // registered, since findComponent then yields null.
            RecordProgressBar progressBar = (RecordProgressBar) recordModel.recordComponentManager.findComponent("RecordProgressBar");
            if (null != progressBar) {
                progressBar.setProgressAndLeastPoint();
            }
        } catch (Throwable e) {
            // sneakyThrow rethrows the original throwable, checked or not, without wrapping it;
            // the throw keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * 如果有音乐传入，则直接设置音乐
     */
    public final void applyMusicInfo(Intent intent) {
        // Without a music_info extra this is a no-op. Start time and record duration default to 0
        // when missing.
        MusicItem musicItem = intent.getParcelableExtra("music_info");

        if (musicItem == null) {
            return;
        }
        recordModel.musicInfo = musicItem;

        int startTime = intent.getIntExtra("music_start_time", 0);
        int recordDuration = intent.getIntExtra("music_record_duration", 0);

        RecordComponent recordComponent = recordModel.recordComponentManager.findComponent("MusicEntryComponent");
        if (recordComponent instanceof MusicEntryComponent) {
            ((MusicEntryComponent) recordComponent).applyMusicItem(musicItem, startTime, recordDuration);
        }

        // Sets the same flag onCreate sets, so later onResume calls report the music entry state.
        hasMusicInfo = true;
    }

    public final void applyMaterialBundle() {
        // Builds a bundle from the route fields only when the intent has none and both materialId
        // and materialType are non-empty. materialType is checked only for presence, and the
        // stored type is always "expression". The bundle is written back into the intent so later
        // getBundleExtra calls, such as the one in onResume, see it.
        Bundle materialExtras = getIntent().getBundleExtra("bundle");
        if (materialExtras == null && !TextUtils.isEmpty(materialId) && !TextUtils.isEmpty(this.materialType)) {
            materialExtras = new Bundle();
            materialExtras.putString("materialId", materialId);
            materialExtras.putString("materialIds", materialIds);
            materialExtras.putString("materialType", "expression");
            materialExtras.putString("resourceType", "0");

            getIntent().putExtra("bundle", materialExtras);
        }

        // The source type comes from the bundle's "from" key; a bundle built above has no such
        // key, so null is passed.
        if (materialExtras != null) {
            FromTypeHelper.initFromType(materialExtras.getString("from"));
        }
    }

    public final void fillMaterialBundle() {
        Logger.info(TAG, "mMaterialId==" + materialId + " materialIds=" + materialIds);
        // Same bundle synthesis as applyMaterialBundle, without the from-type step. It runs in
        // onCreate, so when the route fields qualify, applyMaterialBundle later finds the bundle
        // already present and only sets the from-type.
        Bundle materialExtras = getIntent().getBundleExtra("bundle");
        if (materialExtras == null) {
            if (!TextUtils.isEmpty(materialId) && !TextUtils.isEmpty(this.materialType)) {
                materialExtras = new Bundle();

                materialExtras.putString("materialId", materialId);
                materialExtras.putString("materialType", "expression");
                materialExtras.putString("materialIds", materialIds);
                materialExtras.putString("resourceType", "0");
                getIntent().putExtra("bundle", materialExtras);
            }
        }

    }

    @Override
    public void onDestroy() {
        MLog.info(TAG, "onDestroy()");
        if (delayRunnable != null && recordContainerView != null) {
            Logger.warn(TAG, "remove delayRunnable");
            recordContainerView.removeCallbacks(delayRunnable);
        }

        // When the activity was finishing, deInit has already run in onPause, so draft release and
        // dispatchDestroy are called a second time here.
        deInit();

        super.onDestroy();
        // The edit session callback is cleared after super.onDestroy; onRestart reattaches it to
        // the recorder only while it is non-null.
        EditSessionManager.getInstance().setCallback(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first so the re-injection and every later getIntent call read the new
        // intent. Re-injection keeps old field values for keys the new intent lacks, so route
        // fields from an earlier launch can persist.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        MLog.info(TAG, this + " onNewIntent()  intent = " + intent);
        super.onNewIntent(intent);
        // Filter, top bar, music and game state are reset before the new intent's extras are
        // applied.
        refreshAllComponents();
        NavigationIntentParser.INSTANCE.handlePushEvent(this, intent);
        // A music_info extra wins. Draft switching below is considered only when there is none and
        // record_from is FROM_EDIT_DRAFT.
        if (intent.getParcelableExtra("music_info") != null) {
            applyMusicInfo(intent);
        } else if ("FROM_EDIT_DRAFT".equals(intent.getStringExtra("record_from"))) {
            long tarDraftId = intent.getLongExtra(KEY_DATA_DRAFT_ID, -1);
            // Example with current draft 5: a target of 5 or 0 keeps draft 5. A target of 8 with
            // no controller yet just stores 8 for the later initDraft. With a controller, 8
            // replaces 5 only if draft 5 is empty; otherwise the current draft is kept.
            if (draftId == tarDraftId || tarDraftId <= 0) {
                MLog.info(TAG, "Draft NO Changed %s", draftId);
            } else {
                if (draftController == null) {
                    MLog.info(TAG, "Had Not init, Draft Changed %s -> %s, Draft", draftId, tarDraftId);
                    draftId = tarDraftId;
                } else {
                    if (draftController.isEmptyDraft(draftId)) {
                        MLog.info(TAG, "remove pre empty draft, reinit ", draftId, tarDraftId);
                        draftController.release();
                        draftId = tarDraftId;
                        initDraft();
                    } else {
                        MLog.info(TAG, "Cur Draft valid, Skip recover draft: %s", tarDraftId);
                    }
                }
            }
        }
        // readIntentExtras runs after any draft re-init above, so draftController.updateFromIntent
        // reaches the current controller.
        initFromIntent(intent);
        applyMusicTagExtras(intent);
        readIntentExtras();
        applyGameExpression(intent);
    }

    /**
     * 重置所有的compoent
     */
    public final void refreshAllComponents() {
        // Each step looks its component up by name and does nothing when it is not registered,
        // except applyFilter, which sets the filter name first in every case.
        applyFilter();
        refreshTopBar();
        clearMusicEntry();
        resetGameComponent();
    }

    /**
     * 恢复滤镜状态
     */
    public final void applyFilter() {
        // isFacing 1 selects the front-camera filter tag, and any other value selects the
        // back-camera tag. Both tags are the strings loaded in initPreview.
        recordModel.mFilterName = recordModel.isFacing == 1 ? VideoRecordConstants.sampleTag : VideoRecordConstants.outputTag;

        //重置滤镜
        RecordComponent recordProcessComponent = recordModel.recordComponentManager.findComponent("RecordFilterComponent");
        if (recordProcessComponent != null && recordProcessComponent instanceof FilterComponent) {
            ((FilterComponent) recordProcessComponent).restoreFilterRecorded();
        }
    }

    /**
     * 应用表情，从材料包中设置过来的表情
     */
    public final void applyGameExpression(Intent intent) {

        // Runs when either the single material id or the id list is non-empty. Both values passed
        // on come from the injected fields.
        if (!TextUtils.isEmpty(materialIds) || !TextUtils.isEmpty(materialId)) {
            RecordComponent recordProcessComponent = recordModel.recordComponentManager.findComponent("RecordGameComponent");
            if (recordProcessComponent != null && recordProcessComponent instanceof RecordGameComponent) {
                ((RecordGameComponent) recordProcessComponent).applyMaterial(materialId, materialIds);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.info(TAG, "onPause");
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchPause();
        }

        // When the activity is finishing, resources are released here rather than only in
        // onDestroy.
        if (isFinishing()) {
            MLog.info(TAG, "isFinishing()");
            deInit();
        }
    }

    @Override
    public void onStop() {
        MLog.info(TAG, "onStop");
        super.onStop();
        // The surface background covers the preview while stopped; runDelayedInit2 hides it again
        // on the next preview-ready.
        if (recordModel != null) {
            View view = recordModel.mSurfaceBgView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.dispatchPreviewReady();
        }
    }

    /**
     * Releases the draft, tells every component to destroy, then resets the expression service and
     * the from-type. It runs from onPause when finishing and from onDestroy.
     */
    public final void deInit() {
        MLog.info(TAG, "deInit");
        if (draftController != null) {
            draftController.release();
        }
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchDestroy();
        }
        Axis.Companion.getService(IExpressionCore.class).reset();
        FromTypeHelper.resetFromType();
    }

    public final void delayInit() {
        MLog.info(TAG, "Start delay Init");
        // The preview-ready post can arrive after the screen has started finishing; nothing is
        // registered in that case.
        if (isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            Logger.info(TAG, "delayInit activity is finish");
            return;
        }

        // Order matters. Components are registered first because the music, material and draft
        // steps look them up by name. initDraft precedes readIntentExtras, which forwards to the
        // draft controller, and applyMusicTagExtras runs last and may change the capture limit.
        initComponents();
        handleMusicIntent();
        applyMaterialBundle();
        initDraft();
        readIntentExtras();
        // The material(s) the screen was opened with (route materialId/materialIds) are preloaded, as on a new intent.
        applyGameExpression(getIntent());
        handlePushMusicStore();
        applyMusicTagExtras(null);
        MLog.info(TAG, "Finish delay Init");
    }

    @Override
    public void uiBeforeInitializeService() {
        super.uiBeforeInitializeService();
        MLog.debug(TAG, "uiBeforeInitializeService");
    }

    /**
     * Synchronized on the activity; it is reached from a bus handler and from onActivityResult. It
     * returns unless the field is set and a fragment is still attached under tag_home_fragment.
     */
    public final synchronized void hideHomeFragment() {
        if (!isActivityAlive()) {
            return;
        }
        if (homeFragment == null || getSupportFragmentManager().findFragmentByTag("tag_home_fragment") == null) {
            return;
        }
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // which a plain commit would reject with an exception.
        getSupportFragmentManager().beginTransaction().remove(homeFragment).commitAllowingStateLoss();

        if (recordModel != null) {
            ComponentManager recordComponentManager = recordModel.recordComponentManager;
            if (recordComponentManager != null) {
                // Components receive dispatchCreate only once the home fragment is gone; the
                // container is then shown and the entrance animation plays.
                recordComponentManager.dispatchCreate();
            }
        }

        homeFragment = null;

        findViewById(R.id.record_home_fragment).setVisibility(View.GONE);
        recordContainerView.setVisibility(View.VISIBLE);
        animateEntrance();
    }

    public final void initComponents() {
        // RecordProcessComponent is not in this list; it was registered in onCreate. dispatchStart
        // is sent once, after all fifteen registrations.
        recordModel.recordComponentManager.register(new MusicEntryComponent());
        recordModel.recordComponentManager.register(new RecordGameComponent());
        recordModel.recordComponentManager.register(new SpeedBarComponent());
        recordModel.recordComponentManager.register(new RecordProgressBar());
        recordModel.recordComponentManager.register(new TopBarComponent());
        recordModel.recordComponentManager.register(new FilterComponent());
        recordModel.recordComponentManager.register(new RecordPreviewComponent());
        recordModel.recordComponentManager.register(new FocusComponent());
        recordModel.recordComponentManager.register(new GuideComponent());
        recordModel.recordComponentManager.register(new CaptureBtnComponent());
        recordModel.recordComponentManager.register(new ShadowComponent());
        recordModel.recordComponentManager.register(new LocalVideoComponent());
        recordModel.recordComponentManager.register(new MaterialEntryComponent());
        recordModel.recordComponentManager.register(new MaterialMvEntryComponent());
        recordModel.recordComponentManager.register(new RecordNewSettingComponent());
        recordModel.recordComponentManager.dispatchStart();
    }

    @Override
    public void onBreakPointChanged() {
        // A break-point change is passed to the components as a resume.
        ComponentManager component = recordModel.recordComponentManager;
        if (component != null) {
            component.dispatchResume();
        }
    }

    @Override
    public void onRecordFinish() {
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reattaches the edit session callback to the recorder when one is still set; onDestroy
        // clears it.
        if (EditSessionManager.getInstance().getCallback() != null) {
            cameraController.getVideoRecord().setCallback(EditSessionManager.getInstance().getCallback());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.info(TAG, "onResume");
        SdkConfig.enableMemoryMode();
        // Skips the presenter resume on the first call; see firstResume.
        if (!firstResume && cameraController != null) {
            cameraController.onResume2();
        }
        firstResume = false;

        if (recordModel != null && recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.dispatchCapture();
        }
        if (draftController != null) {
            // The draft controller is told whether the home fragment is currently visible, and
            // false when there is none.
            draftController.setFragmentVisible(homeFragment != null ? homeFragment.isVisible() : false);
        }

        // The show statistic is reported only when the recording view is what the user sees. That
        // is the case when there is no home fragment, none is attached under its tag, or it is
        // hidden.
        if ((homeFragment == null || getSupportFragmentManager().findFragmentByTag("tag_home_fragment") == null ||
                getSupportFragmentManager().findFragmentByTag("tag_home_fragment").isHidden())) {
            String state;
            String from = getIntent().getStringExtra("jump_command_from");
            // jump_command_from maps to a state code: "2" or "3" gives "4", "1" gives "3", "4"
            // gives "5", and anything else, including null, gives "2". Incoming music overrides
            // all of these with "1". Example: from "3" without music reports "4", and the same
            // launch with music_info reports "1".
            if ("2".equals(from) || "3".equals(from)) {
                state = "4";
            } else if ("1".equals(from)) {
                state = "3";
            } else if ("4".equals(from)){
                state = "5";
            } else {
                state = "2";
            }
            // 如果有音乐传入，则录制页进入
            if (hasMusicInfo) {
                state = "1";
            }

            Bundle bundle = getIntent().getBundleExtra("bundle");
            // The topic comes from the material bundle and is null when the intent carries none.
            RecordStatistics.reportRecordShow(state, bundle == null ? null : bundle.getString("topic"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG, "onSaveInstanceStatue=====");
        // Only a positive draft id is saved, and onCreate reads it back only if the intent carries
        // no id.
        if (draftController != null && draftController.getDraftId() > 0) {
            outState.putLong(KEY_DATA_DRAFT_ID, draftController.getDraftId());
            Logger.info(TAG, " save draftID=" + draftController.getDraftId() + " into bundle");
        }
    }

    /**
     * 为每个组件显示录像相关UI
     */
    public final void animateEntrance() {
        // Nine animators play together. The progress area fades in, and the setting area slides
        // down from 120 dp above while fading in. The music and expression areas rise 50 dp, and
        // the capture area rises 175 dp. All take 300 ms except the capture pair at 260 ms, and
        // the slides accelerate.
        if (recordModel != null) {
            ObjectAnimator topBarAnimation = ObjectAnimator.ofFloat(recordModel.mRecordProgressbarArea, "alpha", 0, 1);
            //组合后的属性动画
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator topBarTransAnimator = ObjectAnimator.ofFloat(recordModel.mRecordSettingArea, "translationY",
                    -DensityUtils.dp2px(120, this), 0);
            ObjectAnimator musicTopBarAlphaAnimator = ObjectAnimator.ofFloat(recordModel.mRecordSettingArea, "alpha", 0, 1);
            ObjectAnimator musicAnimator = ObjectAnimator.ofFloat(recordModel.mRecordMusicArea, "translationY",
                    DensityUtils.dp2px(50, this), 0);
            ObjectAnimator musicAlphaAnimator = ObjectAnimator.ofFloat(recordModel.mRecordMusicArea, "alpha", 0, 1);
            ObjectAnimator expressionAnimator = ObjectAnimator.ofFloat(recordModel.mRecordExpressionArea, "translationY",
                    DensityUtils.dp2px(50, this), 0);
            ObjectAnimator expressionAlphaAnimator = ObjectAnimator.ofFloat(recordModel.mRecordExpressionArea, "alpha", 0, 1);
            ObjectAnimator captureBtnAnimator = ObjectAnimator.ofFloat(recordModel.mRecordCaptureArea, "translationY",
                    DensityUtils.dp2px(175, this), 0);
            ObjectAnimator captureBtnAlphaAnimator = ObjectAnimator.ofFloat(recordModel.mRecordCaptureArea, "alpha", 0, 1);

            topBarTransAnimator.setDuration(300L);
            musicTopBarAlphaAnimator.setDuration(300L);
            musicAlphaAnimator.setDuration(300L);
            musicAnimator.setDuration(300L);
            expressionAnimator.setDuration(300L);
            expressionAlphaAnimator.setDuration(300L);
            captureBtnAnimator.setDuration(260L);
            captureBtnAlphaAnimator.setDuration(260L);

            topBarAnimation.setDuration(300L);
            topBarTransAnimator.setInterpolator(new AccelerateInterpolator());
            musicAnimator.setInterpolator(new AccelerateInterpolator());
            expressionAnimator.setInterpolator(new AccelerateInterpolator());
            captureBtnAnimator.setInterpolator(new AccelerateInterpolator());


            animatorSet.playTogether(topBarAnimation, topBarTransAnimator, musicTopBarAlphaAnimator,
                    musicAnimator, musicAlphaAnimator, expressionAnimator, expressionAlphaAnimator,
                    captureBtnAnimator, captureBtnAlphaAnimator);
            animatorSet.start();

        }
    }

    @MessageBinding
    public void onDBChange(DraftChangeEvent event) {
        // The id from the event's new draft state is forwarded; without a controller the change is
        // ignored.
        if (event != null) {
            long _draftId = event.now.id;
            if (null != draftController) {
                draftController.onDraftChanged(_draftId);
            }
        }
    }

    public final void initFromIntent(Intent intent) {
        // source_from can arrive as a String or an int. getStringExtra gives null when the stored
        // value is an int, so the int is read instead, defaulting to 99. Example: an int 12
        // becomes "12".
        if (null != intent && intent.hasExtra("source_from")) {
            try {
                sourceFrom = intent.getStringExtra("source_from");
                if (sourceFrom == null) {
                    sourceFrom = "" + intent.getIntExtra("source_from", 99);
                }
            } catch (Exception e) {
                // If the string read throws, the int read is tried; a failure there is only
                // logged, and sourceFrom keeps its previous value.
                try {
                    sourceFrom = "" + intent.getIntExtra("source_from", 99);
                } catch (Exception e1) {
                    Logger.debug(TAG, "intent ", e1);
                }
            }
        }

        Logger.info("morgan", "initFromIntent===" + sourceFrom + " " + hashTag + " " + musicTagId + " " + materialIds + "  " + musicTagLocalPath);
        // Null falls back to "99", and any positive extPushId overrides the result with "33"
        // before stickers are cleared for that source.
        sourceFrom = sourceFrom == null ? "99" : sourceFrom;
        sourceFrom = extPushId > 0 ? "33" : sourceFrom;
        StickerManager.INSTANCE.clearStickers(sourceFrom);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen mode and the status bar colour are reapplied whenever the window regains
        // focus.
        if (hasFocus) {
            setFullScreen();
            setStatusBarColor(R.color.transparent);
        }
    }

    @Override
    public void onCaptureStart() {
        // When capture starts, components get dispatchStop before OnRecordStartEvent goes onto the
        // bus.
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchStop();
        }
        Sly.Companion.postMessage(new OnRecordStartEvent());
    }

    @Override
    public void onCaptureStop() {
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            // A capture stop reaches the components as a record pause.
            manager.dispatchRecordPause();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is consumed, in this order, by an open game panel, a showing filter
        // panel, or the setting component when showPanel returns true. The screen starts to close
        // only when none of these applies.
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            RecordComponent component = manager.findComponent("RecordGameComponent");
            if (component instanceof RecordGameComponent && ((RecordGameComponent) component).dismissGameIfShowing()) {
                return;
            }

            RecordComponent filterComponent = manager.findComponent("RecordFilterComponent");
            if (filterComponent instanceof FilterComponent && ((FilterComponent) filterComponent).isFilterShowing()) {
                return;
            }
            RecordComponent settingComponent = manager.findComponent("RecordNewSettingComponent");
            if (settingComponent instanceof RecordNewSettingComponent) {
                if (((RecordNewSettingComponent) settingComponent).showPanel()) {
                    return;
                }
            }
        }

        // On close, the music flag is cleared and the draft saved, then the controller decides
        // whether the draft is discarded; requestStopRecord receives that decision.
        // super.onBackPressed is not called, so the screen is not finished here directly.
        hasMusicInfo = false;
        MLog.info(TAG, "onBackPressed mRecordProcessComponent=" + recordProcessComponent + " recordModel.mBreakPoints=" + recordModel.mBreakPoints);
        boolean discardDraft = false;
        if (draftController != null) {
            draftController.saveDraft();
            discardDraft = draftController.shouldDiscardDraft();
        }

        if (recordProcessComponent != null) {
            recordProcessComponent.requestStopRecord(discardDraft);
        }
    }

    @Override
    public void setMirror(boolean openCameraSucceed) {
        // The value stored is whether the camera opened; no mirroring is applied here.
        recordModel.openCameraSucceed = openCameraSucceed;
    }

    @Override
    public void setZoom(float zoom) {
        MLog.debug(TAG, "onRecordProgress :" + zoom);
        // The float is forwarded as recording progress. The direct cast relies on
        // RecordProgressBar being registered under that name.
        RecordProgressBar manager = (RecordProgressBar) recordModel.recordComponentManager.findComponent("RecordProgressBar");
        manager.updateProgressFromSdk(zoom);
    }

    public final void initPreview() {
        // Filter tags are loaded from resources into static fields that applyFilter also uses. The
        // preview-ready listener set at the end of this method is what calls postDelayedInit, and
        // so delayInit.
        VideoRecordConstants.sampleTag = BasicConfig.getInstance().getAppContext().getString(R.string.fillter_front);
        VideoRecordConstants.outputTag = BasicConfig.getInstance().getAppContext().getString(R.string.fillter_back);
        recordModel.mFilterName = (frontCameraState ? VideoRecordConstants.sampleTag : VideoRecordConstants.outputTag);

        /*
         * 初始化预览框
         */
        cameraController.initVideoRecord(
                recordModel.mPreviewGLSurfaceView,
                24000000,
                30,
                VideoRecordConstants.getVideoWidth(),
                VideoRecordConstants.getVideoHeight(),
                frontCameraState
        );
        //设置倍速效果
        cameraController.setSpeed(recordModel.mSpeed);

        // The recorder starts with recording paused while the preview runs.
        cameraController.setRecordPaused(true);

        //设置自定义流回调，节拍数据回调
        cameraController.setPreviewCallback(new RhythmCallback() {
            @Override
            public void onSample(MediaSampleExtraInfo interestSample) {
                // onSample carries no timestamp of its own, so the presenter's recorded duration
                // is used as the time.
                onSampleTimed(interestSample, RecordActivity.getCameraController(RecordActivity.this).getRecordedDuration());
            }

            @Override
            public void onSampleTimed(MediaSampleExtraInfo interestSample, long timeMs) {
                // Beat and PCM data are looked up only when a beat config is loaded and the time
                // is positive, at music position mMusicStartTime + timeMs. Example: music started
                // at 5000 ms with 1200 ms recorded gives a lookup at 6200 ms. The spectrum below
                // is attached to every sample regardless.
                if (RecordActivity.getRecordModelOf(RecordActivity.this).mMusicBeatConfig != null && timeMs > 0) {

                    BeatInfo beatInfo = RecordActivity.getRecordModelOf(RecordActivity.this).mMusicBeatConfig.findRhythmInfoBeat(
                            RecordActivity.getRecordModelOf(RecordActivity.this).mMusicStartTime + timeMs);

                    if (beatInfo != null) {
                        MLog.debug(TAG, "[audioTime:%d][quality:%f]", timeMs, beatInfo.getQuality());
                        interestSample.setRhythmQuality(beatInfo.getQuality());
                    }

                    PcmInfo pcmInfo = RecordActivity.getRecordModelOf(RecordActivity.this).mMusicBeatConfig.findRhythmInfoPcm(
                            RecordActivity.getRecordModelOf(RecordActivity.this).mMusicStartTime + timeMs);

                    if (pcmInfo != null) {
                        MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]", timeMs, pcmInfo.strengthRatio, pcmInfo.smoothStrengthRatio);
                        interestSample.setRhythmStrengthRatio(pcmInfo.strengthRatio);
                        interestSample.setRhythmSmoothRatio(pcmInfo.smoothStrengthRatio);
                    }
                }

                //语音频谱，时时显示
                RecordActivity.forwardRhythmData(RecordActivity.this, interestSample);
            }
        });

        /*
         * 预览生成完成后、回调
         */
        cameraController.setPreviewReadyListener(() -> postDelayedInit());
    }

    @Override
    public void setRecordState(int captureState) {
        if (draftController != null) {
            draftController.setRecordState(captureState);
        }
    }

    @Override
    public void showPreviewFrame(Bitmap bitmap) {
        recordModel.mCurrentShadowBitmap = bitmap;
    }

    public final void updateRhythmFrequency(MediaSampleExtraInfo extraInfo) {
        // Returns without touching the sample when the presenter or the sample is missing.
        if (null == cameraController) {
            return;
        }
        if (null == extraInfo) {
            return;
        }

        // The presenter fills 512 float values. Each is scaled by 255 and narrowed to a byte,
        // which keeps only the low 8 bits. Example: 0.5 gives 127, while 0.6 gives 153, stored as
        // -103.
        float[] fft = new float[512];
        byte[] fftResult = new byte[512];
        cameraController.getFrameData(fft, 512);
        for (int i = 0; i < 512; i++) {
            byte temp = (byte) (fft[i] * 255);
            if (temp >= Byte.MIN_VALUE && temp <= Byte.MAX_VALUE) {
                fftResult[i] = temp;
            }
        }
        extraInfo.setRhythmFrequencyData(fftResult);
    }

    @Override
    public RecordModel getRecordModel() {
        return recordModel;
    }

    /**
     * 初始化录制流程
     */
    public final void initRecordProcess() {
        // Called from onCreate before initPreview, so the component exists before delayInit
        // registers the rest. It reports back through this activity as its RecordViewCallback.
        recordProcessComponent = new RecordProcessComponent();
        recordModel.recordComponentManager.register(recordProcessComponent);
        recordProcessComponent.adjustPreviewSize();

        recordProcessComponent.setRecordView(this);
        initCloseButton();
    }


    public final void initDraft() {
        MLog.info(TAG, "initDraft begin");
        // A fresh file name is generated on every call, including re-inits from onNewIntent and
        // onActivityResult.
        recordModel.mSaveVideoFileName = RecordFileUtils.newRecordFileName();
        draftController = new DraftController(recordModel, cameraController);
        int status = draftController.prepareDraft(draftId, recordModel.mSaveVideoFileName);
        MLog.info(TAG, "initDraft DraftID: %s SaveFileName: %s Status: %s", draftId, recordModel.mSaveVideoFileName, status);

        // prepareDraft status 0 finishes the screen, and 2 resolves a save path under the camera
        // video directory. Status 1 marks beauty settings for recovery, restores topics and sends
        // dispatchClipEnd. Any other status takes none of these branches.
        if (status == 0) {
            finish();
        } else if (status == 2) {
            recordModel.mSaveVideoPath = draftController.resolveSavePath(CameraModel.getInstance().getVideoDir());
        } else if (status == 1) {
            recordModel.shouldRecoverBeauty = true;
            TopicDataManager.INSTANCE.restoreTopicState(recordModel.mTopicNames);
            ComponentManager mRecordComponentManager = recordModel.recordComponentManager;
            if (mRecordComponentManager != null) {
                mRecordComponentManager.dispatchClipEnd();
            }
        }

        // Components are marked ready and the container is shown in every case, including status
        // 0, unless a visible home fragment covers the screen.
        if (recordModel.recordComponentManager != null) {
            MLog.info(TAG, "initDraft end, show all component");
            recordModel.recordComponentManager.setReady(true);
        }

        if (homeFragment == null || !homeFragment.isVisible()) {
            MLog.info(TAG, "recordContainer visible");
            recordContainerView.setVisibility(View.VISIBLE);
        }
        MLog.info(TAG, "initDraft end");
    }

    @MessageBinding(scheduler = 2)
    public void onRecordDialogsShow(RecordDialogsShow_EventArgs args) {
        boolean show = args.getShow();
        MLog.info(TAG, "[onExpressionShow] showWithAnim = " + show);
        // Only a hide event acts by restoring the record UI; a show event is just logged.
        if (!show) {
            recordProcessComponent.restoreRecordUi();
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();

        // Values are read straight from the current intent, not from the injected fields. hashTag
        // defaults to 0 and a missing musicTagId becomes an empty string. The draft controller, if
        // present, is then updated from the intent.
        if (intent.getExtras() != null) {
            recordModel.materialHashTag = intent.getLongExtra("hashTag", 0);
            if (intent.hasExtra("musicTagId")) {
                recordModel.musicHashTag = intent.getStringExtra("musicTagId");
            } else {
                recordModel.musicHashTag = "";
            }
            if (null != draftController) {
                draftController.updateFromIntent();
            }
        }
    }

    @Override
    public void onKickOffHandled(KickOffEvent event) {
        super.onKickOffHandled(event);

        // After a kick-off, any running capture is paused.
        if (null != recordProcessComponent) {
            recordProcessComponent.pauseCaptureVideo();
        }
    }

    @Override
    public void onPrepareRecord() {
        // With a game expression in use, the temporary tab choice is copied when positive. The
        // temporary music path and volumes are copied only on the first prepare;
        // mHasGameExpression then stays true, so later prepares keep the copied values.
        boolean usingGameExpression = Axis.Companion.getService(IExpressionCore.class).isUsingGameExpression();
        if (usingGameExpression) {
            if (recordModel.tempSelectedTabInEP > 0) {
                recordModel.selectedTabInEP = recordModel.tempSelectedTabInEP;
            }
            if (!recordModel.mHasGameExpression) {
                recordModel.mBackMusicPath = recordModel.mTempBackMusicPath;
                recordModel.mVoiceVolume = recordModel.mTempVoiceVolume;
                recordModel.mAudioVolume = recordModel.mTempAudioVolume;
                recordModel.mMusicVolume = recordModel.mTempMusicVolume;
                recordModel.mHasGameExpression = true;
            }
        }
        ComponentManager manager = recordModel.recordComponentManager;
        if (manager != null) {
            manager.dispatchRecordStart();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set on every finish path, including finish calls from bus events,
        // initDraft and onRecordFinish.
        overridePendingTransition(0, R.anim.slide_exit_from_top);
        MLog.info(TAG, "by finished ??");
    }

    public final void initCloseButton() {
        recordModel.mCloseRecordBtn.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Clicks within 800 ms of the previous one are ignored.
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                MLog.info("RecordHomeFragment", "closeclick mRecordProcessComponent = " + getRecordProcessComponentOf(RecordActivity.this) + " mRecordDraftController = " + getDraftControllerOf(RecordActivity.this) + " recordModel.mBreakPoints=" + getRecordModelOf(RecordActivity.this).mBreakPoints);
                // Same close path as the back press, without the panel checks: save the draft, ask
                // the controller whether to discard it, request the stop, then report the click.
                boolean discardDraft = false;
                if (getDraftControllerOf(RecordActivity.this) != null) {
                    getDraftControllerOf(RecordActivity.this).saveDraft();
                }
                if (getRecordProcessComponentOf(RecordActivity.this) != null) {
                    if (getDraftControllerOf(RecordActivity.this) != null) {
                        discardDraft = getDraftControllerOf(RecordActivity.this).shouldDiscardDraft();
                    }
                    getRecordProcessComponentOf(RecordActivity.this).requestStopRecord(discardDraft);
                }
                RecordStatistics.reportCloseClick();
            }

            @Override
            public void onDisabled() {

            }
        });
    }

    /**
     * 处理打开 相机失败的事件，一般都是权限事件问题
     */
    @MessageBinding
    public void openCameraFail(CameraOpenFailEvent event) {
        Logger.info(TAG, " openCameraFail " + event);
        // Handling covers only versions below API 23 (Android M); on newer versions this event is
        // just logged. There, when the camera permission check fails, a dialog is shown whose
        // confirm action finishes the screen and opens the app's system settings page in a new
        // task.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (!hasCameraPermission(true)) {
                checkCameraAndMicPermissionWithListener(true, new ConfirmDialog.Builder.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        finish();
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 comes from openLocalVideo, and the draft is released and rebuilt whatever
        // the result. Request code 5 is the music store started by handlePushMusicStore. Returned
        // music is applied and the home fragment dismissed, while a null result does nothing.
        if (requestCode == 3) {
            if (draftController != null) {
                draftController.release();
            }
            initDraft();
        } else if (requestCode == 5) {
            MLog.info(TAG, "onActivityResult RESULT_CODE_TO_MUSICSTORE");
            if (data != null) {
                applyMusicInfo(data);
                hideHomeFragment();
            }

        }
    }

    @MessageBinding
    public void onResetImmersiveStickyEvent(HideRecordHomeEvent event) {
        // The event only dismisses the home fragment.
        hideHomeFragment();
    }

    public final void handleMusicIntent() {
        Intent intent = getIntent();
        if (intent.getParcelableExtra("music_info") != null) {
            applyMusicInfo(intent);
        }
    }

    public final void handlePushMusicStore() {
        Intent intent = getIntent();

        // Opens the music store only for launches carrying the push flag. The target id defaults
        // to -1, and request code 5 routes the result to onActivityResult.
        boolean isFromPush = intent.getBooleanExtra("start_from_push_notification_to_music_srore", false);
        if (!isFromPush) {
            return;
        }
        ActivityNavigator.startMusicStoreWithExtra(RecordActivity.this, 5, 15, "music_from_push", intent.getIntExtra("to_music_srore_id_extra", -1));
    }

    public final void clearMusicEntry() {
        RecordComponent musicEntryComponent = recordModel.recordComponentManager.findComponent("MusicEntryComponent");
        if (null != musicEntryComponent && musicEntryComponent instanceof MusicEntryComponent) {
            ((MusicEntryComponent) musicEntryComponent).clearMusic();
        }
    }

    public final void resetGameComponent() {
        RecordComponent recordGameComponent = recordModel.recordComponentManager.findComponent("RecordGameComponent");
        if (recordGameComponent != null && recordGameComponent instanceof RecordGameComponent) {
            ((RecordGameComponent) recordGameComponent).cancelGame();
        }
    }

    @MessageBinding
    public void onSetingNewShowEvent(SettingMenuShowEvent event) {
        Logger.info("morgan", "onNewSettingMenuShow");
        // Reapplies full-screen mode and the transparent status bar when the setting menu appears.
        setFullScreen();
        setStatusBarColor(R.color.transparent);
    }

    /**
     * 显示游戏列表
     *
     * @param event 对应的事件数据
     */
    @MessageBinding
    public void preloadFailShowGameList(OnShowGameListEvent event) {
        // The game panel is restored only when extPushId is positive; otherwise the event is
        // ignored.
        if (extPushId > 0) {
            RecordComponent recordGameComponent = recordModel.recordComponentManager.findComponent("RecordGameComponent");
            if (recordGameComponent instanceof RecordGameComponent) {
                ((RecordGameComponent) recordGameComponent).restoreGame();
            }
        }
    }

    @MessageBinding
    public void onFinishAcitivty(FinishRecordActivityEvent finishEvent) {
        MLog.info(TAG, "Finish Record Activity!");
        finish();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at runtime. Callers write throw
        // sneakyThrow(e) so the compiler sees the statement end there.
        throw (T) thrown;
    }
}
