/*
 * Drives the screen where the user reviews the local videos and pictures already picked, previews
 * one at a time, trims one item in a separate clip mode and then saves all of them. The
 * activity-scoped MultiClipViewModel holds the shared state: the selected list, the maximum
 * duration, the pending item handed over by another screen and the save and snapshot work.
 * currentInfo is the item shown and highlighted. clipVideoInfo is the working trim state: entering
 * clip mode copies the item's saved range into it, and Done writes it back. Choosing an item posts
 * a message to the handler, which loads that path into the BaseVideoPreviewFragment child.
 * Thumbnails for the trim bar arrive in chunks that chain through requestSnapshot,
 * onSnapshotResponse and continueSnapshot until the chain is cancelled or the video is covered.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseapi.service.image.IImageService;
import app.ui.dialog.AppBaseFragment;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import app.util.permission.ToastUtil;
import app.filecache.DensityUtils;
import f.s.layout.ScreenUtils;
import app.glide.api.CacheOptions;
import com.bi.media.ImageBitmapConverter;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.http.repository.IsodaConfigRepository;
import com.bi.minivideo.main.R;
import app.filter.settings.FrameSize;
import app.video.local.SnapshotProgress;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;
import app.video.clip.ClipVideoInfo;
import app.media.ffmpeg.ClipCounter;
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo;
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo;
import app.media.ffmpeg.MultiClipViewModel;
import app.publish.PlayerListener;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.clip.AdjustFrameLayout;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import app.wellato.RecordStatistics;
import app.nav.ActivityNavigator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralavo.commonutil.system.RuntimeContext;
import app.media.config.SdkConfig;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.core.axis.Axis;
import app.log.Logger;

/**
 * 本地视频多选编辑
 */
public class LocalVideoEditFragment extends AppBaseFragment {

    private static final String TAG = "LocalVideoEditFragment";
    /**
     * threshold used to compare if editor clip time reach to the max duration(unit ms)
     */
    private final static int EXCEED_THRESHOLD = 50;
    /**
     * Stops the snapshot chain in continueSnapshot. startSave and finishFragment set it; onResume
     * clears it and restarts the chain, unless the save progress dialog is showing.
     */
    public boolean isCancelSnapshot;
    /**
     * Set by the preview's onPrepared callback. Taps on the video area do nothing until it is
     * true.
     */
    public AtomicBoolean isPrepared = new AtomicBoolean(false);

    public static LocalVideoEditFragment newInstance() {
        return new LocalVideoEditFragment();
    }

    /**
     * Holds the snapshot subscriptions so onDestroyView can dispose them in one call.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public TextView emptyView;
    public RecyclerView recyclerView;

    public TextView tipsText;
    public View durationTipsView;
    public ViewFlipper viewFlipper;
    /**
     * 0: normal mode
     * 1: clip video mode
     */
    public int editState = 0;

    /**
     * Child fragment added under the tag "preview_view_fragment". initPreview reuses an existing
     * one found by that tag, so a recreated view does not add a second player.
     */
    public BaseVideoPreviewFragment previewFragment;

    private static final int STATE_NORMAL = 0x00;
    private static final int STATE_CLIP_VIDEO = 0x01;

    public View finishButton;

    public BothClipVideoSeekBar seekBar;

    public ImageView cancelButton;
    public ImageView doneButton;
    public ImageView playButton;
    public ImageView rotateButton;
    /**
     * Taken from ViewModelProviders.of(getActivity()), so every fragment of the same activity
     * shares this instance and its lists.
     */
    public MultiClipViewModel viewModel;
    /**
     * The item the preview plays and the list highlights. It is null while the list is empty, and
     * selectVideo briefly nulls it while switching items.
     */
    public LocalInfo currentInfo;
    public TextView clipTimeView;
    public TextView clipTipsView;
    public RadioGroup timeModeGroup;
    public ImageView cancelClipButton;
    public RadioButton timeMode15Button;
    public RadioButton timeMode60Button;
    public View timeModeDivider;
    /**
     * Working trim range for clip mode. After setEditState(STATE_CLIP_VIDEO) it is the very object
     * returned by currentInfo.getClipInfo().getClipVideoInfo(), so edits made through the seek bar
     * land in the item's clip info.
     */
    public ClipVideoInfo clipVideoInfo;
    public SelectedVideoAdapter adapter;


    /**
     * Built on first use by showProgressDialog and reused for each later save.
     */
    public ProgressLoadingDialog progressDialog;
    /**
     * Keeps a second tap on save from starting another save. The save's success or error callback
     * clears it.
     */
    public boolean isSaving;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the activity has gone away, so it is dropped then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    LocalInfo info = (LocalInfo) msg.obj;
                    // Drops stale messages: if the user has chosen another item since the message
                    // was sent, its id no longer matches currentInfo.
                    if (currentInfo == null || info == null || info.getId() != currentInfo.getId()) {
                        break;
                    }
                    if (previewFragment == null) {
                        break;
                    }
                    // A picked file that has since vanished from disk is removed from the
                    // selection instead of being played.
                    if (!FileUtil.isFileExist(info.getVideoPath())) {
                        deleteClip(info);
                    } else {
                        // Pausing before the path changes stops the old clip. Rotation and cover
                        // are set before start so the first frame shows with the item's saved
                        // rotation.
                        previewFragment.pause();
                        previewFragment.setLastRotation((int) info.getClipInfo().getRotate());
                        previewFragment.loadCover(info.getVideoPath(), (int) info.getClipInfo().getRotate());
                        previewFragment.setVideoPath(info.getVideoPath());
                        previewFragment.start();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_local_edit, container, false);
    }

    /**
     * Looked up through Axis. The adapter skips thumbnail loading when this is null.
     */
    public IImageService imageService;
    /**
     * Source code passed to every RecordStatistics call. It starts at 1, and onSaveSuccess changes
     * it to 2.
     */
    public int fromType = 1;
    /**
     * The latest snapshot subscription. Entering clip mode disposes it so a running request does
     * not feed the seek bar that is being reset.
     */
    public Disposable snapshotDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageService = Axis.Companion.getService(IImageService.class);
        fromType = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the snapshot chain run again when the fragment's activity is created anew.
        isCancelSnapshot = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first. It sets viewModel, currentInfo and clipVideoInfo, which initPreview,
        // updateDurationHint and seekBar.initData all read below.
        initFromArguments(savedInstanceState);
        cancelClipButton = view.findViewById(R.id.clip_cancel);
        cancelClipButton.setOnClickListener(this::onCancelClick);

        finishButton = view.findViewById(R.id.clip_finish);
        finishButton.setOnClickListener(this::onSaveClick);

        doneButton = view.findViewById(R.id.done);
        doneButton.setOnClickListener(this::onDoneClick);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelEditClick);

        clipTimeView = (TextView) view.findViewById(R.id.clip_time);
        rotateButton = (ImageView) view.findViewById(R.id.clip_rotate);

        rotateButton.setVisibility(View.INVISIBLE);
        // Rotation applies to the preview only. syncClipInfo later reads the preview's current
        // angle when Done is tapped.
        rotateButton.setOnClickListener(new RecordProcessComponent.GuardedClickListener() {
            @Override
            public void onGuardedClick(View v) {
                previewFragment.rotateVideo();
                RecordStatistics.reportRotate();
            }
        });
        timeModeGroup = view.findViewById(R.id.rg_time_mode);
        timeMode15Button = view.findViewById(R.id.rb_time_mode_15);
        timeMode60Button = view.findViewById(R.id.rb_time_mode_60);
        timeModeDivider = view.findViewById(R.id.time_mode_divider);

        // Runs after the time-mode views are found but before the seek bar exists. It needs
        // getView(), which is already set when onViewCreated is called.
        initPreview();
        AdjustFrameLayout adjustFrameLayout = view.findViewById(R.id.video_preview_in_clip_video);
        // Each layout size change of the preview box is passed on to applyTrimSize.
        adjustFrameLayout.setOnSizeChangedListener(this::onPreviewSizeChanged);

        // Shared by three callbacks. A clip-range change sets it, a seek-bar scrub clears it, and
        // a tap that resumes playback first seeks to clipStart while it is set.
        AtomicBoolean isNeedSeek = new AtomicBoolean(false);
        videoLayout = view.findViewById(R.id.video_layout);
        videoLayout.setOnClickListener((v) -> onVideoLayoutClick(isNeedSeek, v));

        seekBar = (BothClipVideoSeekBar) view.findViewById(R.id.clip_panel);

        seekBar.setOnPtsChangedListener(pts -> onSeekPtsChanged(isNeedSeek, pts));

        clipTipsView = (TextView) view.findViewById(R.id.clip_tips);

        // editState is still STATE_NORMAL here, so the hint shows the total of all selected clips.
        updateDurationHint(getClipDuration());

        seekBar.setOnClipListener((start, end) -> onClipRangeChanged(isNeedSeek, start, end));
        View container = view.findViewById(R.id.clip_container);
        // Returns false so the touch still reaches the seek bar; it only hides the duration tip.
        container.setOnTouchListener((v, e) -> onClipContainerTouch(v, e));
        // Posted so the seek bar has been laid out before its hit rectangle is read.
        container.post(() -> setTouchArea(container));

        seekBar.setSnapshotListener((startPts, duration, seconds) -> onSnapshotRequested(startPts, duration, seconds));

        // clipVideoInfo can still be null here when there was no pending item.
        seekBar.initData(clipVideoInfo);

        initTimeMode();
        initRecycler(view);
        ScreenUtils.INSTANCE.register(getActivity());
        viewFlipper = view.findViewById(R.id.view_flipper);
        durationTipsView = view.findViewById(R.id.video_duration_tips);
        // This touch handler returns true, so a touch on the tip is consumed and also hides it.
        durationTipsView.setOnTouchListener((v, e) -> onDurationTipsTouch(v, e));
        tipsText = (TextView) view.findViewById(R.id.tips_text);
        MLog.info(TAG, "onViewCreated end");
    }

    private boolean onClipContainerTouch(View v, MotionEvent event) {
        hideDurationTips();
        return false;
    }

    /**
     * Widens the seek bar's touch area to the right screen edge, using its current hit rectangle
     * for the other three sides, and gives that area to the container as a TouchDelegate.
     */
    private void setTouchArea(View container) {
        Rect r = new Rect();
        seekBar.getHitRect(r);
        r.right = ScreenUtils.INSTANCE.getWidth();
        container.setTouchDelegate(new TouchDelegate(r, seekBar));
    }

    private void onSnapshotRequested(int startPts, int duration, int seconds) {
        requestSnapshot(startPts, duration, seconds);
    }

    /**
     * Cache key and output folder are snapshot dir / item id / window length in seconds / start
     * second. For example, id 7, clipPattern 15000 and start 30 give ".../7/15/30". A folder that
     * already holds .jpg files is used directly. Otherwise the view model extracts frames on the
     * single scheduler, so requests run one after another, and the results come back on the main
     * thread.
     */
    public final void requestSnapshot(int startPts, int duration, int seconds) {
        if (currentInfo==null) {
            return;
        }

        if (clipVideoInfo == null) {
            return;
        }

        // clipPattern is in milliseconds; folders and snapshot starts use whole seconds, e.g.
        // 60000 becomes 60.
        int durationInS = clipVideoInfo.clipPattern / 1000;
        String savePath = VideoInfo.getRecordSnapshotDir() + File.separator +
                currentInfo.getId() + File.separator +
                durationInS +
                File.separator + startPts;

        MLog.info(TAG, "requestSnapshot startTime = %s, duration = %s, count = %s outputPath = %s", startPts, duration, seconds, savePath);
        if (hasSnapshotCache(savePath)) {
            MLog.debug(TAG, "requestSnapshot hasCache " + savePath);
            onSnapshotResponse(savePath, startPts, duration);
        } else {
            snapshotDisposable = viewModel.getSnapshot(clipVideoInfo, currentInfo.getVideoPath(),
                    savePath, startPts, duration, seconds).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(progressChange -> {
                onSnapshotResult(startPts, duration, progressChange);
            }, e -> {
                MLog.error(TAG, e);
            });
            disposables.add(snapshotDisposable);
        }
    }

    /**
     * Progress events arrive as frames are written. Only the final one, when current equals total,
     * hands the folder on.
     */
    private void onSnapshotResult(int startTime, int duration, SnapshotProgress progressChange) throws Exception {
        if (progressChange.current == progressChange.total) {
            onSnapshotResponse(progressChange.outputPath, startTime, duration);
        }
    }

    private boolean onDurationTipsTouch(View v, MotionEvent event) {
        hideDurationTips();
        return true;
    }

    public final void hideDurationTips() {
        durationTipsView.setVisibility(View.GONE);
    }

    /**
     * maxLength is in seconds and fills the format argument of the tip text.
     */
    public final void showMaxLengthTips(int maxLength) {
        durationTipsView.setVisibility(View.VISIBLE);
        tipsText.setText(getString(R.string.str_max_clip_length, maxLength));
    }

    /**
     * If the fragment is detached, the new folder is deleted instead. Files are added to the seek
     * bar only when the folder holds .jpg files and the result matches the window still being
     * asked for. Each accepted result starts the next request through continueSnapshot, which
     * forms the chain.
     */
    public final void onSnapshotResponse(String snapshotPath, int startPts, int duration) {
        if (isDetached()) {
            FileUtil.deleteDir(snapshotPath);
            return;
        }

        File[] files = new File(snapshotPath).listFiles((dir, name) -> name.endsWith(".jpg"));

        MLog.debug(TAG, "onSnapshotResponse path %s, files %s, ScreenSnapshotCount %s, startTime = %s, duration = %s",
                snapshotPath,
                Arrays.toString(files), clipVideoInfo.screenSnapshotCount, startPts, duration);

        if (files == null || files.length == 0) {
            return;
        }

        // Drops stale results. After the time mode or the item changes, the currentSnapshotStart
        // or clipPattern of a late result no longer match, e.g. a result for start 15 arrives
        // after the start has moved to 30.
        if (startPts != clipVideoInfo.currentSnapshotStart || duration != clipVideoInfo.clipPattern / 1000) {
            return;

        }

        // Passes screenSnapshotCount along with the frames before they reach the seek bar.
        File[] filesOld = ImageBitmapConverter.convertFiles(files, clipVideoInfo.screenSnapshotCount);
        seekBar.addSnapshots(filesOld);

        continueSnapshot();
    }

    /**
     * A folder counts as cached only if it is not empty and holds at least one .jpg file. A folder
     * with other files still gets a new request.
     */
    public final boolean hasSnapshotCache(String outputPath) {
        File[] files = new File(outputPath).listFiles((dir, filename) -> filename.endsWith(".jpg"));
        return !FileUtil.isDirEmpty(outputPath) && files != null && files.length > 0;
    }

    /**
     * Advances the window one step and requests it. With clipPattern 15000, screenSnapshotCount 10
     * and videoLength 40000, starting at 0 it asks for starts 15, 30 and 45 (10 frames each). The
     * next call sees 45 >= 40 and stops. It also stops when cancelled or when
     * requestedSnapshotCount reaches snapshotCount.
     */
    public final void continueSnapshot() {
        if (clipVideoInfo == null) {
            MLog.error(TAG, "continueSnapshot mClipVideoInfo == null");
            return;
        } else {
            MLog.info(TAG, "continueSnapshot info=%s, cancelSnapshot = %s, ", clipVideoInfo.toString(), isCancelSnapshot);
        }

        if (isCancelSnapshot) {
            return;
        }

        if (clipVideoInfo.requestedSnapshotCount >= clipVideoInfo.snapshotCount) {
            return;
        }

        // videoLength is in milliseconds while currentSnapshotStart is in seconds, hence the
        // division.
        if (clipVideoInfo.currentSnapshotStart >= clipVideoInfo.videoLength / 1000) {
            return;
        }

        // seconds
        int duration = clipVideoInfo.clipPattern / 1000;
        int seconds = clipVideoInfo.screenSnapshotCount;

        // The count is raised before the request, so a request that fails still counts toward
        // snapshotCount.
        clipVideoInfo.requestedSnapshotCount = clipVideoInfo.requestedSnapshotCount + seconds;
        int startPts = clipVideoInfo.currentSnapshotStart + duration;
        clipVideoInfo.currentSnapshotStart = startPts;
        requestSnapshot(startPts, duration, seconds);
    }

    /**
     * Pauses playback while the user scrubs. With clipStart 2000, clipEnd 9000 and pts 12000 the
     * preview seeks to 9000. The preview is already where the user pointed, so the pending
     * resume-from-start seek is cleared.
     */
    private void onSeekPtsChanged(AtomicBoolean isNeedSeek, long pts) {
        if (previewFragment.isPlaying()) {
            previewFragment.pause();
        }
        MLog.debug("marlow", "setOnPtsChangedListener pts = %s, clipInfo = %s", pts, clipVideoInfo.toString());
        // keep the seek position inside the clip range
        long adjust =
                Math.min(pts, clipVideoInfo.clipEnd);
        adjust =
                Math.max(adjust, clipVideoInfo.clipStart);
        previewFragment.seekTo(adjust);
        isNeedSeek.set(false);
    }

    public View videoLayout;
    public View addButton;

    /**
     * 加载item
     */
    public final void initRecycler(View view) {

        recyclerView = view.findViewById(R.id.video_selected);
        emptyView = view.findViewById(R.id.local_video_empty_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SelectedVideoAdapter();
        recyclerView.setAdapter(adapter);
        // viewModel stays null when initFromArguments returned early because there was no
        // activity; the list then starts empty.
        if (viewModel != null) {
            adapter.setItems(viewModel.getSelectedList().getValue());
        }
        // Returns false so the list still scrolls; touching it only hides the duration tip.
        recyclerView.setOnTouchListener((v, e) -> onRecyclerTouch(v, e));

        updateEmptyView();

        addButton = view.findViewById(R.id.video_add);
        addButton.setOnClickListener(v -> onAddClick(v));
    }

    private boolean onRecyclerTouch(View v, MotionEvent event) {
        hideDurationTips();
        return false;
    }

    private void onAddClick(View v) {
        onAddVideo();
    }

    /**
     * Confirm checks the given button. The RadioGroup listener then runs onTimeModeChanged, which
     * trims the clips. Cancel leaves the mode as it was.
     */
    public final void showAutoClipDialog(final int checkId) {
        new ConfirmDialog.Builder() //
                .canceledOnTouchOutside(false) //
                .title(getString(R.string.local_video_auto_clip_msg, 15, 15)) //
                .confirmText(getString(R.string.btn_confirm)) //
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (checkId == R.id.rb_time_mode_15) {
                            timeMode15Button.setChecked(true);
                        } else if (checkId == R.id.rb_time_mode_60) {
                            timeMode60Button.setChecked(true);
                        }
                    }
                }) //
                .cancelText(getString(R.string.btn_cancel)) //
                .cancelListener(new ConfirmDialog.Builder.CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }).build().showInFragment(this);
    }

    /**
     * Adds or reuses the preview child fragment, sets its looping and its start arguments, and
     * attaches a player listener. The listener keeps playback inside the trim range and swaps the
     * play icon.
     */
    public final void initPreview() {
        View rootView = getView();
        MLog.info(TAG, "onViewCreated end");
        previewFragment = (BaseVideoPreviewFragment) getChildFragmentManager().findFragmentByTag("preview_view_fragment");
        if (previewFragment == null) {
            previewFragment = (BaseVideoPreviewFragment) Fragment.instantiate(getContext(),
                    "com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment");
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.video_preview_in_clip_video, previewFragment, "preview_view_fragment");
        // commitAllowingStateLoss lets this run even after state was saved, accepting that the
        // transaction may be lost.
        fragmentTransaction.commitAllowingStateLoss();
        previewFragment.setLoopPlay(true);

        SdkConfig.disableMemoryMode();

        // When arguments exist, this is this fragment's own Bundle object, so the keys below are
        // written into it too before it is handed to the preview.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // With no current item the preview gets no start path; the handler supplies one later.
        if (currentInfo != null) {
            bundle.putString("data_init_video_path", currentInfo.getVideoPath());
            bundle.putString("data_init_cover_path", "");
            bundle.putInt("DATA_INIT_VIDEO_BEHAVIOR", 1);
        }
        bundle.putFloat("data_init_video_rate", 1.0f);
        bundle.putInt("data_init_music_layout_mode", 1);
        previewFragment.setArguments(bundle);

        playButton = rootView.findViewById(R.id.clip_play);
        previewFragment.setRotateEnabled(true);
        previewFragment.addListener(new PlayerListener() {
            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onProgress(long pts, long duration) {
                // Picks the loop range by state: the working range while trimming, otherwise the
                // item's saved range. With end 9000, a tick at pts 9020 seeks back to start. A
                // tick equal to a non-zero duration also loops, which covers a range that ends at
                // the last frame.
                LocalInfo localInfo = currentInfo;
                if (localInfo == null) {
                    return;
                }
                long start = 0;
                long end = 0;
                if (editState == STATE_CLIP_VIDEO) {
                    start = clipVideoInfo.clipStart;
                    end = clipVideoInfo.clipEnd;
                } else {
                    start = currentInfo.getClipInfo().getClipStart();
                    end = currentInfo.getClipInfo().getClipEnd();
                }
                // loop back to the clip start when the clip end or the video end is reached
                if ((pts >= end || (duration != 0 && pts == duration))) {
                    previewFragment.seekTo(start);
                }

                // The seek bar's play marker follows every tick, including the one that just
                // looped.
                seekBar.setProgress((int) pts);
            }


            private void showPlayIcon() {
                playButton.setImageResource(R.drawable.edit_play);
            }

            @Override
            public void onComplete2() {
                // Posted to the root view so the icon change runs on the UI thread.
                rootView.post(() -> {
                    showPlayIcon();
                });
            }

            private void showPauseIcon() {
                playButton.setImageResource(R.drawable.edit_pause);
            }

            @Override
            public void onPlayStopped() {
                rootView.post(() -> {
                    showPauseIcon();
                });
            }

            @Override
            public void onPrepared() {
                // Opens the gate that onVideoLayoutClick checks.
                isPrepared.set(true);
            }
        });
    }

    /**
     * Toggles play and pause on a tap. When the trim range moved since the last scrub, it resumes
     * from the new clipStart rather than from the old position.
     */
    private void onVideoLayoutClick(AtomicBoolean isNeedSeek, View v) {
        RecordStatistics.reportEditEvent(fromType,7);
        if (previewFragment == null) {
            return;
        }
        if (!isPrepared.get()) {
            return;
        }
        if (previewFragment.isPlaying()) {
            previewFragment.pause();
        } else {
            // after a seek bar change, resume from the clip start
            if (isNeedSeek.get()) {
                previewFragment.seekTo(clipVideoInfo.clipStart);
                isNeedSeek.set(false);
            }

            previewFragment.resume();
        }
    }

    private void onCancelClick(View v) {
        onBackPressed();
    }

    private void onCancelEditClick(View v) {
        onBackPressed();
    }

    /**
     * Copies the working trim and the preview's rotation back into the current item, then returns
     * to normal mode. setEditState(STATE_NORMAL) then seeks the preview to the saved start.
     */
    private void onDoneClick(View v) {
        RecordStatistics.reportClipEvent(fromType,2);
        syncClipInfo(currentInfo.getClipInfo());
        setEditState(STATE_NORMAL);
    }

    /**
     * The statistic is reported on every tap, even while a save is already running.
     */
    private void onSaveClick(View v) {
        MLog.info(TAG, "click save");
        if (!isSaving) {
            if (!canSave()) {
                return;
            }
            isSaving = true;
            startSave();
        }
        RecordStatistics.reportEditEvent(fromType, 2);
    }

    /**
     * Total trimmed length must be at least 1950 ms and at most max + 500 ms. With max 15000,
     * 15400 passes, 15600 shows the max-length tip with "15" and 1900 shows the 2-second minimum
     * toast.
     */
    public final boolean canSave() {
        long clipDuration = viewModel.calculateTotalClipDuration();
        MLog.info(TAG, "canSave %s", clipDuration);
        if (clipDuration < 1950) {
            ToastUtil.showToastWithDuration(getString(R.string.str_min_clip_length, 2),
                    Toast.LENGTH_SHORT);
            return false;
        }

        if (clipDuration > viewModel.getMaxDuration() + 500) {
            showMaxLengthTips(viewModel.getMaxDuration() / 1000);
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    public final void startSave() {
        if (previewFragment != null && previewFragment.isPlaying()) {
            previewFragment.pause();
        }
        // Because the progress dialog is visible, onResume will not restart the chain while the
        // save is running.
        isCancelSnapshot = true;

        showProgressDialog();
        long startTime = System.currentTimeMillis();// 开始调用合成的时间
        MLog.info(TAG, "onSavePressed start------");
        // 上报数据选择视频数量。
        RecordStatistics.recordStats.selectedCount = String.valueOf(viewModel.getSelectedCount());
        reportClipType();
        viewModel.saveClips().observeOn(AndroidSchedulers.mainThread()).
                subscribe(curr -> onSaveProgress(curr),//
                        e -> onSaveError(e), //
                        () -> onSaveSuccess(startTime));
    }

    /**
     * 判断发送的是视频还是图片
     */
    public final void reportClipType() {
        boolean pic = false;
        boolean vid = false;

        // Type 2 counts as video and type 1 as picture. An empty list leaves both flags false,
        // which gives clip type 2.
        List<LocalInfo> list = viewModel.getSelectedList().getValue();
        if (!list.isEmpty()) {
            for (LocalInfo info : list) {
                if (info.getType() == 2) {
                    vid = true;
                } else if (info.getType() == 1) {
                    pic = true;
                }
            }
        }
        // 3: pictures and videos, 4: pictures only, 2: otherwise
        int clipType =
                pic && vid ? 3 : pic ? 4 : 2;
        RecordStatistics.recordStats.clipType = clipType;
    }

    private void onSaveSuccess(long startTime) throws Exception {
        // Whole seconds by integer division, e.g. 2500 ms logs as 2.
        MLog.info(TAG, "onSavePressed end------" + "%ss", (System.currentTimeMillis() - startTime) / 1000);
        hideSaveProgress();
        isSaving = false;
        fromType = 2;
        // The "hashTag" extra of the activity's intent is passed on; it is 0 when there is no
        // activity, intent or extra.
        long hashTag = getActivity() != null && getActivity().getIntent() != null
                ? getActivity().getIntent().getLongExtra("hashTag", 0L) : 0L;
        ActivityNavigator.startEditActivityWithHashTag(getActivity(), 1, hashTag);
    }

    private void onSaveError(Throwable e) throws Exception {
        MLog.error(TAG, "onSavePressed error ", e);
        hideSaveProgress();
        isSaving = false;
        ToastUtil.showToastRes(R.string.local_video_process_fail);
    }

    /**
     * The integer is divided by 100 for the dialog, e.g. 45 becomes 0.45.
     */
    private void onSaveProgress(Integer currProgress) throws Exception {
        updateSaveProgress(currProgress / 100.0f);
    }

    /**
     * Shows the working length with one decimal, e.g. 2300 to 9800 gives "7.5s". Marks that the
     * next resume should start from clipStart.
     */
    private void onClipRangeChanged(AtomicBoolean mIsNeedSeek, long left, long right) {
        clipTimeView.setText(String.format(Locale.ENGLISH, "%.1fs", (right - left) / 1000.0f));
        updateDurationHint(getClipDuration());
        mIsNeedSeek.set(true);
    }

    /**
     * In clip mode the current item's saved length is swapped for the working length. For example,
     * a total of 20000, a saved length of 8000 and a working length of 5000 give 17000. In normal
     * mode it is just the sum the view model computes.
     */
    public final long getClipDuration() {

        if (editState == STATE_CLIP_VIDEO) {
            long selectedClipLength = currentInfo.getClipInfo().getClipEnd() -
                    currentInfo.getClipInfo().getClipStart();
            long currDuration = clipVideoInfo.clipEnd - clipVideoInfo.clipStart;
            return viewModel.calculateTotalClipDuration() - selectedClipLength + currDuration;
        } else {
            return viewModel.calculateTotalClipDuration();
        }
    }

    /**
     * Values up to 500 ms over the max are shown as exactly the max, matching the tolerance in
     * canSave. Save looks active for 1950 up to just under max + 50. With max 15000, 15300 shows
     * "15.0" and stays active, while 16000 shows "16.0" in the highlight color and looks inactive.
     */
    public final void updateDurationHint(long duration) {
        MLog.info(TAG, "setClipDurationHints %s", duration);
        // a duration only slightly over the max duration counts as the max duration
        boolean durationSuit = duration > viewModel.getMaxDuration() && duration <= viewModel.getMaxDuration() + 500;

        if (durationSuit) {
            duration = viewModel.getMaxDuration();
        }

        SpannableStringBuilder spb = new SpannableStringBuilder();
        String minString = String.format(Locale.ENGLISH, "%.1f", duration / 1000.0f);
        String totalString = getString(R.string.local_video_clip_duration, minString);
        spb.append(totalString);
        if (duration >= 1950 && duration < viewModel.getMaxDuration() + 50) {
            finishButton.setActivated(true);
        } else {
            // The span starts at the number and reaches one character past it, so the character
            // after the number is colored too.
            int clipIndex = totalString.indexOf(minString);
            int clipLength = clipIndex + minString.length() + 1;
            spb.setSpan(new ForegroundColorSpan(Color.parseColor("#ef1c3f")), clipIndex, clipLength, 0x22);

            finishButton.setActivated(false);
        }
        clipTipsView.setText(spb);
    }

    /**
     * Shows both modes, then checks the 60-second mode. The RadioGroup listener is attached first,
     * so that initial check already sets the max to 60000.
     */
    public final void initTimeMode() {
        // the results of these config lookups are not used
        CommonPref.instance().getLong(IsodaConfigRepository.INSTANCE.getCAPTURE_TIME_EXTEND_CONFIG_HOST_UID(), 0L);
        CommonPref.instance().getBoolean(IsodaConfigRepository.INSTANCE.getCAPTURE_TIME_EXTEND_CONFIG(), false);
        timeModeDivider.setVisibility(View.VISIBLE);
        timeMode60Button.setVisibility(View.VISIBLE);

        timeMode15Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both touch handlers return true, so the RadioButtons never toggle by themselves.
                // The mode changes only through these setChecked calls and only in normal mode.
                // Choosing 15 s when the selection is over 15000 ms asks for confirmation first.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editState == STATE_NORMAL) {
                        if (viewModel.isOverDuration(15000)) {
                            showAutoClipDialog(R.id.rb_time_mode_15);
                        } else {
                            LocalVideoEditFragment.this.timeMode15Button.setChecked(true);
                        }
                    }
                }
                return true;
            }
        });

        timeMode60Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editState == STATE_NORMAL) {
                        LocalVideoEditFragment.this.timeMode60Button.setChecked(true);
                    }
                }
                return true;
            }
        });

        timeModeGroup.setOnCheckedChangeListener((group, checkedId) -> onTimeModeChanged(group, checkedId));
        timeMode60Button.setChecked(true);
    }

    /**
     * Sets the view model's max duration, then remeasures the seek bar for every clip. Going to 15
     * s also trims the clips when the total is over 15000 ms, and the adapter is refreshed because
     * the row durations changed.
     */
    private void onTimeModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_time_mode_15) {
            viewModel.setMaxDuration(15000);
            refreshClipMeasures();
            if (viewModel.isOverDuration(15000)) {
                viewModel.autoClipAll();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            updateDurationHint(getClipDuration());
        } else if (checkedId == R.id.rb_time_mode_60) {
            viewModel.setMaxDuration(60000);
            refreshClipMeasures();
            updateDurationHint(getClipDuration());
        }
    }

    /**
     * Has the seek bar remeasure the scroll offset of each clip in the view model's clip list
     * after a max-duration change.
     */
    public final void refreshClipMeasures() {
        if (seekBar == null) {
            return;
        }
        if (viewModel.getClipVideoList().getValue().size() > 0) {
            for (MultiClipVideoInfo clip : viewModel.getClipVideoList().getValue()) {
                seekBar.measureScrollX(clip);
            }
        }
    }

    public final void updateSaveProgress(float progress) {
        // Progress is set only while the dialog is attached to a fragment manager.
        if (progressDialog != null && progressDialog.isAdded()) {
            MLog.debug(TAG, "info.musicProgress = %s", progress);
            progressDialog.setProgress(progress);

            progressDialog.setText(getString(R.string.str_tips_processing));
        }
    }

    public final void hideSaveProgress() {
        if (progressDialog != null && progressDialog.isAdded()) {
            MLog.info(TAG, "hideSaveProgress");
            progressDialog.setProgress(0);
            progressDialog.hide();
        }
    }

    /**
     * The Builder runs only once; later calls show the same dialog again under the same tag.
     */
    public final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(getString(R.string.loading))
                    .width((int) DensityUtils.dpToPx(getContext(), 150.0f))
                    .height((int) DensityUtils.dpToPx(getContext(), 100.0f))
                    .cancelable(false)
                    .build();
            progressDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onCancel() {
                    MLog.debug(TAG, "onCancel");
                }

                @Override
                public void onDismiss() {
                    MLog.debug(TAG, "onDismiss");
                    // Resets the bar so the next save starts from zero.
                    progressDialog.setProgress(0.0f);
                }
            });
        }
        progressDialog.show(this, "MusicEditFragment_download");
    }

    private void onPreviewSizeChanged(int width, int height) {
        // A zero height from an early layout pass is ignored.
        if (height > 0) {
            applyTrimSize(width, height);
        }
    }

    /**
     * The width argument is replaced by the screen width from ScreenUtils. Both FrameSize values
     * carry the same width and the new height before they go to the preview.
     */
    public final void applyTrimSize(int screenWidth, int screenHeight) {
        screenWidth = ScreenUtils.INSTANCE.getWidth();
        ScreenUtils.INSTANCE.init();
        FrameSize vNativeSize = new FrameSize(screenWidth, screenHeight);

        FrameSize vFrameSize = new FrameSize(screenWidth, screenHeight);

        Pair<FrameSize, FrameSize> nativeViewSize = new Pair<>(vFrameSize, vNativeSize);
        previewFragment.setVideoSize(nativeViewSize);
    }


    /**
     * Takes the item handed over by the selection screen. If there is none, RecordActivity is
     * opened and this activity is finished. An existing currentInfo and clipVideoInfo are kept, so
     * only the first call sets them. A paused preview that already has a path is resumed.
     */
    public final void initFromArguments(Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(getActivity()).get(MultiClipViewModel.class);
        }
        // takePendingInfo is called even when currentInfo is already set.
        LocalInfo item = viewModel.takePendingInfo();
        if(item == null){
            openRecordActivity();
        }
        if (currentInfo == null) {
            currentInfo = item;
        }
        if (currentInfo != null && clipVideoInfo == null) {
            clipVideoInfo = currentInfo.getClipInfo().getClipVideoInfo();
        }
        if (previewFragment != null && previewFragment.isPlaying() == false) {
            if (!StringUtils.isEmpty(previewFragment.getVideoPath())) {
                previewFragment.resume();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after a selection screen, restoreSelection picks up the
        // new pending item and list before the preview is resumed.
        if (!hidden) {
            restoreSelection();
            if (previewFragment != null && previewFragment.isPlaying() == false) {
                if (currentInfo != null) {
                    previewFragment.resume();
                }
            }
        }
    }

    /**
     * Reads the pending index, then takes the pending info, reloads the adapter from the shared
     * list and scrolls to that index. If there was a pending item, it becomes the current
     * selection and its row is highlighted.
     */
    public final void restoreSelection() {
        int index = viewModel.getPendingIndex();
        LocalInfo selected = viewModel.takePendingInfo();
        if (adapter != null) {
            adapter.setItems(viewModel.getSelectedList().getValue());
        }
        recyclerView.scrollToPosition(index);
        if (selected != null) {
            Logger.debug(TAG, "back.clickSelectedVideo():%s, id:%d",
                    selected.getPath(), selected.getId());
            selectVideo(selected, index, true);
        }
        updateEmptyView();
        updateDurationHint(getClipDuration());
    }

    public final void updateEmptyView() {
        if (adapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (previewFragment != null && previewFragment.isAdded()) {
                previewFragment.setCoverPath(String.format(Locale.US, "res://%1$s/%2$d", RuntimeContext.getPackageName(), R.drawable.local_video_no_video));
            }
            videoLayout.setClickable(false);
            playButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            videoLayout.setClickable(true);
        }
    }

    /**
     * In clip mode, back only leaves clip mode without writing back, since Done is what calls
     * syncClipInfo. In normal mode it pops a back-stack entry to return to selection. With no
     * entries it asks before quitting, and on confirm it clears the view model's busy flag before
     * finishing.
     */
    public void onBackPressed() {
        MLog.info(TAG, "onBackPressed state %s", editState);
        switch (editState) {
            case STATE_NORMAL:
                if (getActivity() != null) {
                    if (getActivity().getSupportFragmentManager() != null) {
                        int entryCount = getActivity().getSupportFragmentManager()
                                .getBackStackEntryCount();
                        if (entryCount > 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            RecordStatistics.reportBackToSelect(2);
                        } else {
                            RecordStatistics.reportEditEvent(fromType, 8);
                            new ConfirmDialog.Builder() //
                                    .canceledOnTouchOutside(false) //
                                    .content(getString(R.string.local_video_clip_quit_msg)) //
                                    .cancelText(getString(R.string.local_video_clip_quit_cancel)) //
                                    .confirmText(getString(R.string.local_video_clip_quit_yes)) //
                                    .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            viewModel.setClipBusy(false);
                                            finishFragment();
                                        }
                                    }).build().showInFragment(this);
                        }
                    }
                }
                break;
            case STATE_CLIP_VIDEO:
                setEditState(STATE_NORMAL);
                RecordStatistics.reportClipEvent(fromType, 3);

                break;
        }
    }

    /**
     * CLEAR_TOP brings back an existing RecordActivity instead of stacking a new one. The current
     * activity is then finished.
     */
    public final void openRecordActivity() {
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        intent.putExtra("source_from", "99");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    public final void finishFragment() {
        // Stops the chain and deletes the whole snapshot directory before the activity checks, so
        // cached frames are removed even when finishing is skipped.
        isCancelSnapshot = true;
        FileUtil.deleteDir(VideoInfo.getRecordSnapshotDir());
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        RecordStatistics.reportEditEvent(fromType, 9);
        getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses previewFragment without a null check; it is set in initPreview during
        // onViewCreated.
        previewFragment.setResumePending(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.info(TAG, "onResume");
        // The chain is restarted only when it was cancelled and no save is showing its dialog.
        // Cancelling the quit dialog and coming back resumes frame loading.
        if (isCancelSnapshot && !isProgressVisible()) {
            isCancelSnapshot = false;
            continueSnapshot();
        }

        if (previewFragment != null && !previewFragment.isPlaying()) {
            previewFragment.resume();
        }

        RecordStatistics.reportEditEvent(fromType, 1);
    }

    /**
     * Visible here means created, added and visible.
     */
    public final boolean isProgressVisible() {
        return progressDialog != null && progressDialog.isAdded() && progressDialog.isVisible();
    }

    @Override
    public void onDestroyView() {
        // Resets the working trim state, removes the player listeners that point to this view and
        // disposes the snapshot subscriptions.
        super.onDestroyView();
        if (clipVideoInfo != null) {
            clipVideoInfo.reset();
        }
        if (previewFragment != null) {
            previewFragment.clearListeners();
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }



    /**
     * Switches the controls, the ViewFlipper page and the preview's range. Normal mode seeks to
     * the item's saved start. Clip mode copies the saved range into the working info, resets the
     * seek bar and hides the unchosen time-mode button so the mode cannot change while trimming.
     * Both cases end by recomputing the hint.
     */
    public final void setEditState(int state) {
        editState = state;
        switch (editState) {
            case STATE_NORMAL:
                cancelClipButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(0);
                if (previewFragment != null) {
                    // Both cases read currentInfo without a null check, so callers must have a
                    // current item.
                    MLog.info(TAG, "change state preview rotate = %s, start = %s", currentInfo.getClipInfo().getRotate(), currentInfo.getClipInfo().getClipStart());
                    previewFragment.setLastRotation((int) currentInfo.getClipInfo().getRotate());
                    previewFragment.seekTo(currentInfo.getClipInfo().getClipStart());
                    previewFragment.resume();
                }
                timeMode15Button.setVisibility(View.VISIBLE);
                timeModeDivider.setVisibility(View.VISIBLE);
                timeMode60Button.setVisibility(View.VISIBLE);
                break;
            case STATE_CLIP_VIDEO:
                cancelClipButton.setVisibility(View.INVISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(1);
                // Stops an in-flight request before the seek bar is reset for the new item.
                if (snapshotDisposable != null && !snapshotDisposable.isDisposed()) {
                    snapshotDisposable.dispose();
                }
                // restore clip info
                copyClipInfo(currentInfo.getClipInfo());
                // copyClipInfo wrote into this same object; taking it here makes the working state
                // the current item's own.
                clipVideoInfo = currentInfo.getClipInfo().getClipVideoInfo();

                if (seekBar != null) {
                    seekBar.resetVideoPattern(clipVideoInfo);
                    seekBar.setFrom(fromType);
                }

                if (previewFragment != null) {
                    MLog.info(TAG, "change state clip rotate = %s, start = %s", clipVideoInfo.rotate, clipVideoInfo.clipStart);
                    previewFragment.setLastRotation((int) clipVideoInfo.rotate);
                    previewFragment.seekTo(clipVideoInfo.clipStart);
                    previewFragment.resume();
                }

                clipTimeView.setText(String.format(Locale.ENGLISH, "%.1fs", (clipVideoInfo.clipEnd - clipVideoInfo.clipStart) / 1000.0f));
                if (timeMode15Button.isChecked()) {
                    timeMode60Button.setVisibility(View.GONE);
                } else if (timeMode60Button.isChecked()) {
                    timeMode15Button.setVisibility(View.GONE);
                }
                timeModeDivider.setVisibility(View.GONE);
                break;
        }

        // getClipDuration reads editState, so this runs after the state is set.
        updateDurationHint(getClipDuration());
    }

    /**
     * Copies the saved range, rotation and seek-bar scroll into the item's ClipVideoInfo. A
     * full-length clip, with start 0 and end equal to the video length, e.g. 0 to 30000, gets the
     * ClipVideoInfo's own videoLength as its end rather than the cast value.
     */
    public final void copyClipInfo(MultiClipVideoInfo clipInfo) {
        ClipVideoInfo info = clipInfo.getClipVideoInfo();
        info.clipStart = (int) clipInfo.getClipStart();
        if (clipInfo.getClipStart() == 0 &&
                clipInfo.getClipEnd() == clipInfo.getVideoLength()) {
            info.clipEnd = info.videoLength;
        } else {
            info.clipEnd = (int) clipInfo.getClipEnd();
        }
        info.rotate = (clipInfo.getRotate());
        info.screenSnapshotStart = clipInfo.getScrollX();
    }

    /**
     * The parameter hides the field of the same name, so every line here uses the item passed in.
     * It writes the working start, end and scroll back to it and takes rotation from the preview's
     * current angle. The adapter is refreshed so the row's duration text updates.
     */
    public final void syncClipInfo(MultiClipVideoInfo clipVideoInfo) {
        clipVideoInfo.setClipStart(clipVideoInfo.getClipVideoInfo().clipStart);
        clipVideoInfo.setClipEnd(clipVideoInfo.getClipVideoInfo().clipEnd);
        clipVideoInfo.setRotate(previewFragment.getCurrentRotateAngle());
        clipVideoInfo.setScrollX(clipVideoInfo.getClipVideoInfo().screenSnapshotStart);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adding is refused when the count reaches ClipCounter's total, or when the total trimmed
     * length is within EXCEED_THRESHOLD of the max. With max 15000, 14940 ms may add and 14960 ms
     * may not. Otherwise the view model is cleared and a VideoLocalActivity resets its fragments
     * to show selection again.
     */
    public final void onAddVideo() {
        if (getActivity() == null || getFragmentManager() == null) {
            return;
        }
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(getActivity()).get(MultiClipViewModel.class);
        }

        hideDurationTips();
        RecordStatistics.reportEditEvent(fromType, 6);

        if (viewModel.getSelectedCount() >= ClipCounter.INSTANCE.totalCount()) {
            ToastUtil.showToast(getResources().getString(R.string.local_video_add_tips_d,
                    ClipCounter.INSTANCE.totalCount()));
        } else {
            long clipDuration = viewModel.calculateTotalClipDuration();
            if (clipDuration < viewModel.getMaxDuration() - EXCEED_THRESHOLD) {
                viewModel.clearAll();
                if (getActivity() instanceof VideoLocalActivity) {
                    ((VideoLocalActivity) getActivity()).resetFragments();
                    if (previewFragment != null && previewFragment.isPlaying()) {
                        previewFragment.pause();
                    }
                }

            } else {
                ToastUtil.showToast(getResources().getString(R.string.local_video_add_tips, viewModel.getMaxDuration() / 1000));
            }
        }

    }

    /**
     * Keeps its own list copied from the view model by setItems. Later changes to the shared list
     * show only after the next setItems.
     */
    public class SelectedVideoAdapter extends
            RecyclerView.Adapter<ClipViewHolder> {

        public List<LocalInfo> items = new ArrayList<>();

        @Override
        public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())//
                    .inflate(R.layout.fragment_video_selected_item, parent, false);
            return new ClipViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ClipViewHolder holder, int position) {
            // The row is drawn selected only when its id equals currentInfo's. Rebinding after
            // notifyItemChanged therefore follows the current selection.
            LocalInfo info = items.get(position);
            if (info != null) {
                if (imageService != null) {
                    imageService.universalLoadUrl(info.getVideoPath(), holder.thumbnailView, R.drawable.bg_default_video, false, false,
                            new CacheOptions(false, DiskCacheStrategy.RESOURCE), false, -1);
                }
                holder.clipIcon.setOnClickListener(view -> onEditClick(info, view));

                holder.deleteIcon.setOnClickListener(view -> onDeleteClick(info, view));
                if (currentInfo != null && currentInfo.getId() == info.getId()) {
                    holder.showSelected();
                } else {
                    holder.showUnselected();
                }
                // Shows the item's saved trim length with one decimal, not the length of the
                // source video.
                holder.timeView.setText(String.format(Locale.ENGLISH, "%.1fs", (info.getClipInfo().getClipEnd() - info.getClipInfo().getClipStart()) / 1000.0f));
                // The position is captured at bind time and passed to selectVideo, which checks it
                // against the list before highlighting.
                holder.itemView.setOnClickListener(view -> onItemClick(info, position, holder, view));

                // Type 1 gets the photo icon; every other type gets the video icon.
                if (info.getType() == 1) {
                    holder.typeIcon.setImageResource(R.drawable.video_local_photo_icon);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.video_local_video_icon);

                }
            }

        }

        /**
         * The tapped row is highlighted directly; selectVideo clears the old row.
         */
        private void onItemClick(LocalInfo info, int position, ClipViewHolder holder, View v) {
            Logger.debug(TAG, "adapter.clickSelectedVideo():%s, id:%d",
                    info.getPath(), info.getId());
            hideDurationTips();
            selectVideo(info, position, false);
            RecordStatistics.reportEditEvent(fromType, 3);
            holder.showSelected();
        }

        private void onDeleteClick(LocalInfo info, View view) {
            showDeleteConfirm(info);
        }

        private void onEditClick(LocalInfo info, View view) {
            editClip(info);
        }



        /**
         * Replaces the whole contents and redraws every row.
         */
        public void setItems(List<LocalInfo> selected) {
            if (!items.isEmpty()) {
                items.clear();
            }
            items.addAll(selected);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the old highlight, makes info current, shows a loading cover and posts message 1 so
     * the handler loads the file. Picking the item that is already current returns after the
     * logging, without reloading. With changePending, the new row is highlighted here only if
     * position still holds this id.
     */
    public final void selectVideo(LocalInfo info, int position, boolean changePending) {
        // mark selectView
        if (currentInfo != null && currentInfo.getId() != info.getId()) {
            Logger.debug(TAG, "unselectedCurrent()->mCurrentVideoInfo.id = %d, path = %s",
                    currentInfo.getId(),
                    currentInfo.getPath());
            int currentVideoInfoIndex = -1;
            List<LocalInfo> infos = adapter.items;
            if (infos != null) {
                for (int index = 0; index < infos.size(); index++) {
                    if (infos.get(index).getId() == currentInfo.getId()) {
                        currentVideoInfoIndex = index;// 找到
                        break;
                    }
                }

                if (currentVideoInfoIndex >= 0) {
                    // Nulling currentInfo lets the check below accept the new item. If the old
                    // item is no longer in the list, currentInfo stays set and is then replaced
                    // because the ids differ.
                    currentInfo = null;
                    ClipViewHolder oldCurrentViewHolder  =
                            (ClipViewHolder) recyclerView.findViewHolderForAdapterPosition(currentVideoInfoIndex);
                    if (oldCurrentViewHolder != null) {
                        oldCurrentViewHolder.showUnselected();
                    } else {
                        Logger.warn(TAG,
                                "unselectedCurrent()->find oldCurrentViewHolder return null, notifyItemChange instead");
                        // The old row is off screen or not laid out, so it is rebound; since
                        // currentInfo is null by now, the rebind draws it unselected.
                        adapter.notifyItemChanged(currentVideoInfoIndex);
                    }
                } else {
                    Logger.warn(TAG, "unselectedCurrent()->currentVideoInfoIndex == -1");
                }
            } else {
                Logger.warn(TAG, "unselectedCurrent()->videoSelectedAdapter.list == null");
            }
        } else {
            if (currentInfo == null) {
                Logger.error(TAG, "unselectedCurrent()->mCurrentVideoInfo == null, info.id=%d", info.getId());
            } else {
                Logger.error(TAG, "unselectedCurrent()->mCurrentVideoInfo.getId() == info.getId(), infoId=%d", info.getId());
            }

        }

        Logger.debug(TAG, "fragment.clickSelectedVideo(), id = %d, path = %s",
                info.getId(), info.getPath());
        if (getActivity() == null) {
            return;
        }

        if (currentInfo != null && currentInfo.getId() == info.getId()) {
            return;
        } else {
            currentInfo = info;
        }

        if (previewFragment != null) {
            previewFragment.pauseAndShowCover();

            previewFragment.setCoverDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.local_video_loading));
        }

        // Drops messages not yet handled, so quick taps load only the last item picked.
        handler.removeMessages(1);
        Message msg = Message.obtain(handler, 1, info);
        handler.sendMessage(msg);

        // mark selectView
        if (changePending) {
            List<LocalInfo> infos = adapter.items;
            // The position can be out of date after the list changed; in that case the row is left
            // alone.
            if (infos == null || position < 0 || position >= infos.size() || infos.get(position).getId() != info.getId()) {
                Logger.info(TAG, "clickSelectedVideo notifyNewPosition failed");
                return;
            }
            ClipViewHolder newCurrentViewHolder = (ClipViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (newCurrentViewHolder != null) {
                newCurrentViewHolder.showSelected();
            } else {
                Logger.warn(TAG, "unselectedCurrent()->find currentViewHolder return null, notifyItemChange instead");
                adapter.notifyItemChanged(position);
            }
        } else {
            Logger.info(TAG, "clickSelectedVideo, notifyNewPosition == false");
        }
    }

    /**
     * Clip mode always works on currentInfo. The clip icon is visible only on a selected row,
     * since showUnselected hides it.
     */
    public final void editClip(LocalInfo info) {
        hideDurationTips();
        RecordStatistics.reportEditEvent(fromType, 4);
        setEditState(STATE_CLIP_VIDEO);
    }

    public final void showDeleteConfirm(LocalInfo info) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        hideDurationTips();
        RecordStatistics.reportEditEvent(fromType, 5);
        new ConfirmDialog.Builder() //
                .canceledOnTouchOutside(false) //
                .content(getString(R.string.local_video_clip_delete_msg)) //
                .cancelText(getString(R.string.local_video_clip_quit_no)) //
                .confirmText(getString(R.string.local_video_clip_delete)) //
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteClip(info);
                    }
                }) //
                .build().showInFragment(this);
    }

    /**
     * Does nothing without a current item. If the removed item was current, the first remaining
     * item is selected, or with none left the preview pauses on its cover. The adapter, empty view
     * and hint are then refreshed from the view model's list.
     */
    public final void deleteClip(LocalInfo info) {
        if (viewModel == null || currentInfo == null) {
            return;
        }

        viewModel.removeSelected(info);

        if (currentInfo.getId() == info.getId()) {
            if (viewModel.getSelectedCount() > 0) {
                LocalInfo newInfo = viewModel.getSelectedInfo(0);
                if (newInfo != null) {
                    MLog.debug(TAG, "delete.clickSelectedVideo():" + newInfo.getPath());
                    recyclerView.scrollToPosition(0);
                    selectVideo(newInfo, 0, true);
                }
            } else {
                currentInfo = null;
                previewFragment.pauseAndShowCover();
            }
        }

        adapter.setItems(viewModel.getSelectedList().getValue());
        updateEmptyView();
        updateDurationHint(getClipDuration());
    }

    /**
     * Holds the views of one row. showSelected and showUnselected are the only places that switch
     * its look.
     */
    public class ClipViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;
        public ImageView thumbnailView;
        public ImageView typeIcon;
        public ImageView clipIcon;
        public ImageView deleteIcon;
        public TextView timeView;

        public ClipViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.video_container);
            thumbnailView = itemView.findViewById(R.id.video_thumbnail);
            clipIcon = itemView.findViewById(R.id.video_clip);
            deleteIcon = itemView.findViewById(R.id.video_delete);
            timeView = itemView.findViewById(R.id.video_time);
            typeIcon = itemView.findViewById(R.id.video_video);
        }

        /**
         * The clip and delete icons appear only on the selected row, so clip and delete act only
         * on the current item.
         */
        public void showSelected() {
            clipIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            container.setForeground(getResources().getDrawable(R.drawable.video_selected_foreground));
            thumbnailView.setColorFilter(getResources().getColor(R.color.video_selected_mask_color));
            timeView.setTextColor(getResources().getColor(R.color.video_selected_split_color));
            typeIcon.setColorFilter(getResources().getColor(R.color.video_selected_mask_color));
        }

        public void showUnselected() {
            clipIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            container.setForeground(null);
            thumbnailView.setColorFilter(null);
            timeView.setTextColor(0xffffffff);
            typeIcon.setColorFilter(null);
        }
    }
}
