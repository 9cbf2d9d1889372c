/*
 * Lets the user pick local videos and photos from two swipeable tabs, then turns the selection
 * into clips for the local edit screen. Launch extras and saved state restore the draft id, video
 * info, hashtags and starting tab. A draft that DraftDirectory cannot find sends the user back to
 * RecordActivity. A shared MultiClipViewModel holds the selected, preview, video and image lists,
 * and changes to them refresh the Next label. Next drops files that no longer exist, checks counts
 * and disk space, and may resize images first. It then runs photoToVideo behind a progress dialog
 * whose bar is partly simulated, and finally shows LocalVideoEditFragment.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.InheritedTabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent;
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo;
import com.bi.minivideo.main.camera.localvideo.ui.CustomTabView;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.opt.LocalVideo;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.core.naming.BitmapFileWriter;
import app.filecache.DensityUtils;
import app.core.basic.ui.BaseClickListener;
import app.util.permission.ToastUtil;
import app.expose.upload.StickerManager;
import app.video.local.VideoInfoManager;
import app.core.video.main.camera.record.presenter.DraftEditor;
import app.ui.util.RecordFileUtils;
import app.video.main.draft.DraftDirectory;
import app.media.ffmpeg.MultiClipViewModel;
import app.video.resize.MediaResizer;
import app.video.resize.MediaResizeConfig;
import app.wellato.RecordStatistics;
import app.core.video.main.event.FinishActivityEvent;
import app.ui.util.TimeThrottle;
import app.media.util.FileUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.athena.annotation.MessageBinding;

@Route(path = "/LocalVideo/Activity")
public class VideoLocalActivity extends BaseActivity {

    protected static final String TAG = "VideoLocalActivity";

    /**
     * Bundle keys under which onSaveInstanceState stores videoInfo and the draft id; initVideoInfo
     * and recoverDraftId read them back.
     */
    protected static final String KEY_VIDEO_INFO = "key_video_info";

    protected static final String KEY_DRAFT_ID = "key_draft_id";

    /**
     * Preference key for the one-time photo tip. initViews sets it to false as soon as the tip is
     * shown, so later launches skip the tip.
     */
    public static final String SHOW_PHOTO_TIPS = "show_photo_tips";

    private ViewPager viewPager;
    private InheritedTabLayout tabLayout;
    /**
     * True only in the instance that displayed the tip; onWindowFocusChanged positions the tip
     * arrow only when it is set.
     */
    private boolean showTips = false;
    /**
     * Highest progress fraction seen during the current Next run. It is reset to 0 before each
     * export so that the bar only moves forward within a run.
     */
    protected float progress;

    private VideoLocalListFragment2 listFragment;
    private PhotoLocalFragment photoFragment;
    private LocalVideoEditFragment editFragment;
    private ProgressLoadingDialog progressDialog;

    private View tipView;
    private ImageView tipImage;
    private View goItButton;

    private TextView titlebarRightText;
    private View titlebarLeft;

    private ViewStub selectedBottomStub;
    protected View selectedBottomLayout;

    private View nextClickArea;


    private int selectedTabColor = Color.parseColor("#b31c1c1c");
    private int unselectedTabColor = Color.parseColor("#ff1c1c1c");

    DraftEditor draftEditor;
    private RecordModel recordModel;

    private MultiClipViewModel viewModel;

    @Autowired(name = "hashTag")
    public long hashTag = 0L;
    @Autowired(name = "musicTagId")
    public String musicTagId;
    /**
     * Not routed. It is set only from the key_from_mv extra in readIntentExtras, where it defaults
     * to true whenever an extras bundle exists, and it becomes the view model's can-add-clip flag.
     */
    public boolean fromMv;

    @Autowired(name = "source_from")
    public String sourceFrom = "99";

    @Autowired(name = "tab")
    public int tab = 0;

    VideoInfo videoInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so readIntentExtras can afterwards overwrite hashTag and tab with
        // its own parsing whenever extras exist.
        ARouter.getInstance().inject(this);
        initVideoInfo(savedInstanceState);

        // A fresh launch starts a new draft with id -1 and a new record file name. After
        // recreation only the saved draft id is restored, and the intent extras are not parsed
        // again.
        if (savedInstanceState == null) {
            recordModel = new RecordModel();
            draftEditor = new DraftEditor(recordModel);
            long draftId = -1L;
            draftEditor.initDraft(draftId, RecordFileUtils.newRecordFileName());

            readIntentExtras();
        } else {
            recoverDraftId(savedInstanceState);
        }
        // When the draft is missing, checkDraftValid has already started RecordActivity and
        // finished this activity, so neither the layout nor viewModel is set up.
        if (!checkDraftValid()) {
            return;
        }

        viewModel = ViewModelProviders.of(this).get(MultiClipViewModel.class);
        // This flag, copied from fromMv, later decides whether the bottom bar is inflated and
        // whether Next resizes images before exporting.
        viewModel.setCanAddClip(fromMv);

        setContentView(R.layout.activity_video_local);
        initViews();
        // The permission is requested after initViews because the grant callback reads viewPager's
        // adapter.
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissionsSimple(new PermissionCallback() {
            @Override
            public void onGranted() {
                // refresh fragment
                TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
                // getItem returns the stored instance, so comparing it by identity with
                // listFragment and photoFragment finds the visible page. That page is then
                // reloaded now that storage can be read.
                Fragment item = tabPagerAdapter.getItem(viewPager.getCurrentItem());
                if (item == listFragment) {
                    listFragment.refreshLocalVideos();
                } else if (item == photoFragment) {
                    photoFragment.refreshAdapter();
                } else {
                    tv.athena.klog.api.KLog.w(TAG, "Something Wrong?? %s", item);
                }
            }

            @Override
            public void onDenied() {

            }
        }, permissions);
    }

    /**
     * Returns false when DraftDirectory has no draft for CameraModel's current id, after starting
     * RecordActivity with a cleared task and finishing. It is called from onCreate and again on
     * every onStart.
     */
    private boolean checkDraftValid(){
        // 如果非正常启动, 返回录制页面
        if (new DraftDirectory().findDraft(CameraModel.getInstance().getDraftId()) == null) {
            ToastUtil.showToast(R.string.record_invalid_draft);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, RecordActivity.class);
            intent.putExtra("source_from", "99");
            startActivity(intent);
            finish();
            MLog.warn(TAG, " invalid draft record, GO recordActivity! ");
            return false;
        }
        return true;
    }

    /**
     * Takes videoInfo from saved state when present; otherwise it creates one through
     * VideoInfoManager with fixed resource and video types. Either way, the instance is then
     * passed to releaseVideoInfo.
     */
    private void initVideoInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            videoInfo = savedInstanceState.getParcelable(KEY_VIDEO_INFO);
            MLog.info(TAG, " Recover VideoInfo: " + videoInfo);
        }
        if (videoInfo == null) {
            MLog.info(TAG, " Init VideoInfo: ");
            videoInfo = VideoInfoManager.getInstance().createVideoInfo();
            videoInfo.resourceType = "0";
            videoInfo.videoType = "4";
        }
        VideoInfoManager.getInstance().releaseVideoInfo(videoInfo);
    }

    private void readIntentExtras() {
        // Extras nested under key_record_extras take priority; without that bundle the intent's
        // own extras are read directly.
        Bundle data = getIntent().getBundleExtra("key_record_extras");
        if (data == null) {
            data = getIntent().getExtras();
        }
        if (data != null) {
            recordModel.musicHashTag = data.getString("musicTagId");
            // hashTag mirrors the material tag, and updateHashTags runs only after both tags are
            // set on recordModel, which draftEditor was built with.
            recordModel.materialHashTag = data.getLong("hashTag", 0L);
            hashTag = recordModel.materialHashTag;
            if (this.draftEditor != null) {
                this.draftEditor.updateHashTags();
            }
            tab = data.getInt("tab", 0);
            // Only tabs 0 and 1 exist, so any other value, such as 5, falls back to 0.
            if (tab != 1 && tab != 0) {
                tab = 0;
            }
            // Defaults to true when extras exist but lack key_from_mv; with no extras at all,
            // fromMv keeps its false field default.
            fromMv = data.getBoolean("key_from_mv", true);
        }

        if ((getIntent().getExtras() != null) && getIntent().hasExtra("source_from")) {
            String fromSource = getIntent().getStringExtra("source_from");
            if (TextUtils.isEmpty(fromSource)) {
                sourceFrom = fromSource;
            }
            // Stickers for sourceFrom are cleared whenever the intent carries a source_from key at
            // all.
            StickerManager.INSTANCE.clearStickers(sourceFrom);
        }
    }

    private void initViews() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarColor(R.color.white);
        statusBar.statusBarDarkFont(true, 0.3f);
        statusBar.fitsSystemWindows(true);
        statusBar.keyboardEnable(true);
        statusBar.init();
        nextClickArea = findViewById(R.id.next_click_area);
        // The Next tap area is hidden when fromMv is true, although its click listener is still
        // attached later.
        if (fromMv) {
            nextClickArea.setVisibility(View.GONE);
        }

        // === Fragments ===
        listFragment = VideoLocalListFragment2.newInstance();
        photoFragment = PhotoLocalFragment.Factory.getInstance();
        tabLayout = findViewById(R.id.tabs);

        // The selected-items bottom bar exists only in can-add-clip mode; otherwise
        // selectedBottomLayout stays null.
        if (viewModel.isCanAddClip()) {
            selectedBottomStub = findViewById(R.id.local_selected_bootom_layout);
            selectedBottomLayout = selectedBottomStub.inflate();
        }

        viewPager = findViewById(R.id.tabs_viewpager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(listFragment, getString(R.string.local_video_title));
        pagerAdapter.addFragment(photoFragment, getString(R.string.local_photo_title));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the photo tab: the first-run tip is hidden, photos reload and both
                // custom tab titles are restyled. Any other page reloads the video list. The
                // custom views come from setupTabs, which runs before the setCurrentItem call
                // below.
                if (position == 1) {
                    tipView.setVisibility(View.GONE);

                    photoFragment.refreshAdapter();

                    CustomTabView localVideoTabView = (CustomTabView) tabLayout.getTabAt(0)
                            .getCustomView();
                    CustomTabView localPhotoTabView = (CustomTabView) tabLayout.getTabAt(1)
                            .getCustomView();
                    localVideoTabView.setTitleTextColor(selectedTabColor);
                    localVideoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

                    localPhotoTabView.setTitleTextColor(unselectedTabColor);
                    localPhotoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

                } else {

                    listFragment.refreshLocalVideos();

                    CustomTabView localVideoTabView = (CustomTabView) tabLayout.getTabAt(0)
                            .getCustomView();
                    CustomTabView localPhotoTabView = (CustomTabView) tabLayout.getTabAt(1)
                            .getCustomView();
                    localVideoTabView.setTitleTextColor(unselectedTabColor);
                    localVideoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

                    localPhotoTabView.setTitleTextColor(selectedTabColor);
                    localPhotoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

                }
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
        // Tabs are created from the adapter's titles at this point, so setupTabs has to run
        // afterwards to attach the custom tab views.
        tabLayout.setupWithViewPager(viewPager);

        titlebarRightText = findViewById(R.id.titlebar_right);
        titlebarLeft = findViewById(R.id.titlebar_left);
        nextClickArea.setOnClickListener(new BaseClickListener() {
            @Override public void onViewClick(View v) {
                onNextClick();
            }
        });
        titlebarLeft.setOnClickListener(this::onBackClick);

        // Any change to the combined selection recomputes the Next label's count and colour.
        viewModel.getCombinedListValue()
                .observe(this, this::onSelectionChanged);

        tipView = findViewById(R.id.tip_view);
        tipImage = findViewById(R.id.tip_image);
        goItButton = findViewById(R.id.go_it);
        // The tip shows only while the preference is unset or true, and the preference is cleared
        // at once, so the tip appears on a single launch.
        showTips = CommonPref.instance().getBoolean(SHOW_PHOTO_TIPS, true);
        if (showTips) {
            tipView.setVisibility(View.VISIBLE);
            CommonPref.instance().putBoolean(SHOW_PHOTO_TIPS, false);
        }
        goItButton.setOnClickListener(this::hideTip);

        setupTabs(tabLayout);
        updateNextButton();

        // tab is only clamped when extras are parsed, so a restored instance checks the range
        // again before switching pages.
        if (tab == 0 || tab == 1) {
            viewPager.setCurrentItem(tab);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSelectionChanged(ArrayList list) {
        updateNextButton();
    }

    private void hideTip(View v) {
        tipView.setVisibility(View.GONE);
    }

    public boolean isEditFragmentShowing() {
        return editFragment != null && editFragment.isAdded();
    }

    private boolean isProgressShowing() {
        return progressDialog != null
                && progressDialog.isAdded()
                && progressDialog.isVisible();
    }

    @Override
    public void onDelayedInit() {
        super.onDelayedInit();
        // Activity在延迟加载时可能已经被销毁
        if (isDestroyed() || isFinishing()) {
            tv.athena.klog.api.KLog.i(TAG, "Had Destroyed! Skip");
            return;
        }

        if (!isExternalStorageReady()) {
            showLowSpaceDialog();
        }
    }

    // 从编辑页返回时重置草稿阶段
    private void refreshDraftStage() {
        DraftDirectory draftDirectory = new DraftDirectory();
        long draftId = CameraModel.getInstance().getDraftId();
        MLog.info(TAG, "onBackFromEdit draftId %s", draftId);
        // Only a draft whose stage is 32 is reset to 0. A draft at any other stage, or an id with
        // no LocalVideo, is left unchanged. This runs on every onResume.
        LocalVideo draftVideo = draftDirectory.findLocalVideo(draftId);
        if (draftVideo != null) {
            if (draftVideo.stage == 32) {
                MLog.info(TAG, "onBackFromEdit");
                draftDirectory.updateStage(draftId, 0);
            }
        }
    }

    /**
     * Handles the Next tap: prunes missing files, checks clip counts, reports statistics and
     * checks disk space. It then either resizes images before exporting (can-add-clip mode) or
     * exports directly.
     */
    public void onNextClick() {
        // onCreate skips assigning viewModel when the draft check fails, so it is fetched here if
        // it is missing.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(MultiClipViewModel.class);
        }
        if (TimeThrottle.isTickThrottled()) {
            return;
        }

        List<LocalInfo> infoList = viewModel.getPreviewList().getValue();
        boolean isExceptional = false;
        if (infoList != null && !infoList.isEmpty()) {
            // Walking from the end keeps the indices of unvisited entries valid if a remove
            // handler shrinks infoList. Type 1 entries go to the photo tab and all others to the
            // video tab.
            for (int i = infoList.size() - 1; i >= 0; i--) {
                LocalInfo localMovie = infoList.get(i);
                if (! BitmapFileWriter.isFileExists(localMovie.getPath())) {
                    if (localMovie.getType() == 1) {
                        photoFragment.onItemRemove(new IVideoItemRemoveEvent(localMovie, infoList));
                    } else {
                        listFragment.onItemRemove(new IVideoItemRemoveEvent(localMovie, infoList));
                    }
                    isExceptional = true;
                }
            }
        }
        // Any missing file ends this tap after both tabs reload, so the user must tap Next again
        // with the pruned selection.
        if (isExceptional) {
            photoFragment.refreshAdapter();
            listFragment.refreshLocalVideos();
            ToastUtil.showToast(R.string.str_error_for_file_no_exist);
            return;
        }

        // State is 1 when the edit fragment is showing, otherwise 2. The duration is cast to int
        // before the division, so 12345 becomes 12.
        int state = isEditFragmentShowing() ? 1 : 2;
        RecordStatistics.reportNextClick(state, viewModel.getSelectedCount(),
                (int) viewModel.calculateTotalClipDuration() / 1000);
        // Passing true shows a toast when neither a video nor a photo is counted.
        if (!checkMinClipCount(true)) {
            return;
        }
        RecordStatistics.reportNextStep(
                viewModel.getSelectedState(),
                ((ArrayList) viewModel.getPreviewList().getValue()).size(),
                CameraModel.getInstance().getDraftId(),
                viewModel.isCanAddClip() ? "2" : "1");
        viewModel.resetPendingIndex();

        if (!checkDiskSpace()) {
            return;
        }
        progress = 0f;

        // In can-add-clip mode, the first 30% of the bar is simulated while MediaResizer sizes the
        // preview items. exporting stays false, so updateProgress shows these values unscaled.
        if (viewModel.isCanAddClip()) {
            viewModel.setExporting(false);
            showSaveProgress();

            final VideoLocalActivity activity = this;
            // 模拟进度, 最高到0.3
            io.reactivex.disposables.Disposable obs = io.reactivex.Flowable.interval(100, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .map(time -> {
                        // Ticks arrive every 100 ms with time counting up, so p gains 0.01 per
                        // tick before it is flattened twice and capped at 0.3. Tick 30 gives 0.1 +
                        // 0.2 × 0.2 = 0.14, tick 100 gives 0.2 + 0.1 × 0.4 = 0.24, and the cap is
                        // reached at tick 160, about 16 s in.
                        float p = 0.01f * time;
                        if (p >= 0.1f && p <= 0.6f) {
                            p = 0.1f + 0.2f * (p - 0.1f);
                        } else if (p > 0.6f) {
                            p = 0.2f + 0.1f * (p - 0.6f);
                        }
                        return Math.min(p, 0.3f);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(value -> activity.updateProgress(value), Throwable::printStackTrace);

            MediaResizeConfig.MediaResizeConfigBuilder configBuilder = new MediaResizeConfig.MediaResizeConfigBuilder();
            configBuilder.setThreadMax(4);
            configBuilder.setOutputImageType(5L);
            configBuilder.setResizeQuality(3L);
            final MediaResizeConfig resizeConfig = configBuilder.build();

            tv.athena.klog.api.KLog.w(TAG, "当前选择的全都为  图片，输出图片格式为PNG, 压缩质量为540P，开始模板匹配搜索网络请求");
            final io.reactivex.disposables.Disposable disposable = obs;
            // Only the quality from resizeConfig is passed to resize. The callback receives the
            // simulation's disposable so it can stop those ticks once sizes are ready.
            MediaResizer.INSTANCE.resize(viewModel.getPreviewList().getValue(), resizeConfig.getResizeQuality(),
                    listOutput -> onImageSizeReady(disposable, listOutput));
        } else {
            // Without can-add-clip, export starts at once and its progress fills the whole bar
            // unscaled.
            viewModel.setExporting(false);
            startExport();
        }
    }

    /**
     * Switches updateProgress into the export range above 0.3 and stops the resize-phase
     * simulation before startExport subscribes its own.
     */
    private void onImageSizeReady(final io.reactivex.disposables.Disposable disposable, final ArrayList listOutput) {
        tv.athena.klog.api.KLog.w(TAG, "图片输出宽高计算结束，开始网络请求");
        viewModel.setExporting(true);
        disposable.dispose();
        startExport();
    }

    private void updateProgress(float progress) {
        if (progressDialog != null && progressDialog.isAdded()) {
            MLog.warn(TAG, "progress = %s", progress);
            // Simulated and real progress both arrive here, and the larger of the stored and
            // incoming value wins. In export mode, 0.5 shows as 0.3 + 0.5 × 0.7 = 0.65, so the
            // export fills the bar above the resize phase's 0.3.
            if (viewModel.isExporting()) {
                this.progress = this.progress < progress ? progress : this.progress;
                progressDialog.setProgress(0.3f + this.progress * 0.7f);
                progressDialog.setText(getString(R.string.str_tips_processing));
            } else {
                this.progress = this.progress < progress ? progress : this.progress;
                progressDialog.setProgress(this.progress);
                progressDialog.setText(getString(R.string.str_tips_processing));
            }
        }
    }

    private void showBackConfirmDialog() {
        String msg = getString(R.string.local_vodeo_back_content);
        String cancel = getString(R.string.cancel);
        String confirm = getString(R.string.confirm);
        // Confirming finishes the activity; cancelling keeps the selection. Touches outside the
        // dialog do not dismiss it.
        new ConfirmDialog.Builder()
                .title(msg)
                .cancelText(cancel)
                .confirmText(confirm)
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override public void onConfirm() {
                        if (!isFinishing()) {
                            VideoLocalActivity.this.finish();
                        }
                    }
                })
                .canceledOnTouchOutside(false)
                .build()
                .showInActivity(VideoLocalActivity.this);
    }

    /**
     * show Edit fragment
     */
    private void showEditFragment() {
        MLog.info(TAG, "showEditFragment");
        // After recreation the fragment manager may already hold a fragment tagged localEdit, so
        // that instance is reused before a new one is made.
        if (editFragment == null) {
            editFragment = (LocalVideoEditFragment) getSupportFragmentManager()
                    .findFragmentByTag("localEdit");
        }
        if (editFragment == null) {
            editFragment = LocalVideoEditFragment.newInstance();
        }

        // An already added fragment is only shown again; otherwise it is added to
        // video_fragment_container under that tag. commitAllowingStateLoss lets either commit run
        // even after state has been saved, for example from an async export callback.
        if (editFragment.isAdded() || getSupportFragmentManager().findFragmentByTag("localEdit") != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(editFragment)
                    .commitAllowingStateLoss();
        } else {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.video_fragment_container, editFragment, "localEdit");
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                MLog.error(TAG, "showEditFragment ", e);
            }
        }
    }

    private void showSaveProgress() {
        // The dialog is built once and reused on later Next taps, and dismissing it resets its bar
        // to 0.
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(getString(R.string.loading))
                    .width((int) DensityUtils.dpToPx(getActivityContext(), 150))
                    .height((int) DensityUtils.dpToPx(getActivityContext(), 100))
                    .cancelable(false)
                    .build();
            progressDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override public void onCancel() {
                    MLog.debug(TAG, "onCancel");

                }

                @Override public void onDismiss() {
                    MLog.debug(TAG, "onDismiss");
                    progressDialog.setProgress(0f);
                }
            });
        }
        progressDialog.showDialog(this, "MusicEditFragment_download");
    }

    /**
     * Needs a pending item from the view model and otherwise shows a retry toast. It clears
     * earlier clips unless the edit screen is already showing, then auto-clips everything and
     * shows the editor.
     */
    private void enterEditMode() {
        if (viewModel.takePendingInfo() == null) {
            ToastUtil.showToast(R.string.ms_loaded_fail_and_retry);
            return;
        }
        if (!isEditFragmentShowing()) {
            viewModel.clearAll();
        }

        viewModel.setClipBusy(true);
        viewModel.autoClipAll();
        showEditFragment();
        tipView.setVisibility(View.GONE);
    }


    /**
     * Pager adapter over fragments and titles that addFragment keeps at the same index. getItem
     * returns the stored instance instead of creating one, which the permission callback's
     * identity check relies on.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Hides the edit fragment rather than removing it, which lets onBackPressed show it again. It
     * then scrolls both tabs to the top with fresh data and recomputes the Next label.
     */
    public void resetFragments() {
        if (editFragment != null && editFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(editFragment).commitAllowingStateLoss();
        }
        if (photoFragment != null) {
            photoFragment.refreshAndScrollTop();
        }
        if (listFragment != null) {
            listFragment.scrollToTopAndRefresh();
        }
        updateNextButton();
    }

    @Override
    public void onBackPressed() {
        // An added edit fragment takes over Back: a visible one handles it, and a hidden one is
        // re-clipped and shown again. This path returns before the back statistic is reported.
        if (editFragment != null && editFragment.isAdded()) {
            if (editFragment.isVisible()) {
                editFragment.onBackPressed();
            } else {
                viewModel.autoClipAll();
                showEditFragment();
            }
            return;
        }

        // With any preview items present, Back asks for confirmation instead of leaving.
        if ( !(viewModel.getPreviewList().getValue() == null
                || ((ArrayList) viewModel.getPreviewList().getValue()).size() == 0) ) {
            showBackConfirmDialog();
        } else {
            super.onBackPressed();
            if (!isFinishing()) {
                finish();
            }
        }
        RecordStatistics.reportBack(2);
    }

    @MessageBinding
    public void onFinishAcitivty(FinishActivityEvent event) {
        MLog.info(TAG, "Finish VideoLocalActivity!");
        YYTaskExecutor.postToMainThread(this::finishActivity, 1000);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        //refresh stage
        refreshDraftStage();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        MLog.info(TAG, " Save VideoInfo: " + videoInfo);
        // Only videoInfo and a positive draft id are saved; recoverDraftId reads a missing key as
        // -1.
        outState.putParcelable(KEY_VIDEO_INFO, videoInfo);
        long draftId = CameraModel.getInstance().getDraftId();
        if (draftId > 0) {
            outState.putLong(KEY_DRAFT_ID, draftId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkDraftValid();
    }

    private void recoverDraftId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        long draftId = savedInstanceState.getLong(KEY_DRAFT_ID, -1);
        // A saved id is applied only while CameraModel's id is negative, so a live draft id is
        // never replaced. A bundle value of 0 or -1 is ignored.
        if (draftId > 0 && CameraModel.getInstance().getDraftId() < 0) {
            CameraModel.getInstance().setDraftId(draftId);
            MLog.info(TAG, " Recover draftId: " + draftId );
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Positioning needs measured widths, which are available once the window has focus, and it
        // runs only in the instance that showed the tip.
        if (!showTips || !hasFocus) {
            return;
        }

        InheritedTabLayout.Tab pictureTab = tabLayout.getTabAt(1);

        if (pictureTab == null || pictureTab.getCustomView() == null) {
            return;
        }

        View tabView = pictureTab.getCustomView();
        int[] location = new int[2];
        tabView.getLocationOnScreen(location);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tipImage.getLayoutParams();
        // Centres the tip image under the photo tab. For a tab at x = 540 that is 200 wide, with
        // an image 40 wide, the margin is 540 + 100 − 20 = 620.
        lp.leftMargin = location[0] + tabView.getMeasuredWidth() / 2 - tipImage.getMeasuredWidth() / 2;
        tipImage.setLayoutParams(lp);
    }

    /**
     * Counts the loaded videos and images plus selected items of type 2 and type 1, and one of
     * either is enough. With empty video and image lists and one selected photo, photoCount is 1
     * and the result is true.
     */
    private boolean checkMinClipCount(boolean showToast) {
        List<LocalInfo> list = viewModel.getSelectedList().getValue();
        int videoCount = getVideoCount();
        int photoCount = getPhotoCount();
        if (list != null && !list.isEmpty()) {
            for (LocalInfo movie : list) {
                if (movie.getType() == 1) {
                    photoCount += 1;
                } else if (movie.getType() == 2) {
                    videoCount += 1;
                }
            }
        }

        if (videoCount >= 1 || photoCount >= 1) {
            return true;
        }
        if (showToast) {
            ToastUtil.showToast(R.string.local_video_min_msg);
        }
        return false;
    }

    /**
     * Casts the LiveData values to ArrayList, so the video and image lists must already hold
     * non-null values.
     */
    private int getVideoCount() {
        return ((ArrayList) viewModel.getVideoList().getValue()).size();
    }

    private int getPhotoCount() {
        return ((ArrayList) viewModel.getImageList().getValue()).size();
    }

    private int getTotalCount() {
        return ((ArrayList) viewModel.getVideoList().getValue()).size()
                + ((ArrayList) viewModel.getImageList().getValue()).size();
    }

    /**
     * The label shows the video plus image list sizes. The orange theme colour marks that Next can
     * proceed, and the faded black that it cannot.
     */
    private void updateNextButton() {
        int totalCount = getTotalCount();
        titlebarRightText.setTextColor(
                checkMinClipCount(false) ? getResources().getColor(R.color.common_orange_theme_color) : getResources().getColor(R.color.black_0_4_apha));
        titlebarRightText.setText(getResources().getString(R.string.local_video_clip_next_d, totalCount));
    }

    private boolean checkDiskSpace() {
        final long spaceSize = FileUtils.getAvailableSpace();
        // When FileUtils.getAvailableSpace reports less than 20, an alert is shown and Next stops
        // before any export begins.
        if (spaceSize < 20) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_enough_available_size);
            builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void startExport() {
        // Counts the same way as checkMinClipCount, but the threshold below is stricter than one
        // photo.
        List<LocalInfo> temp = viewModel.getSelectedList().getValue();
        int videoCount = getVideoCount();
        int photoCount = getPhotoCount();
        if (!temp.isEmpty()) {
            for (LocalInfo movie : temp) {
                if (movie.getType() == 1) {
                    photoCount += 1;
                } else if (movie.getType() == 2) {
                    videoCount += 1;
                }
            }
        }

        // 本地视频个数小于1 并且 图片少于3
        if (videoCount < 1 && photoCount < 3) {
            // Two photos and no video pass the Next check yet stop here, with the dialog hidden
            // and a toast shown.
            hideSaveProgress();
            ToastUtil.showToast(R.string.local_video_min_msg);
            return;
        }

        // The dialog is shown here only when images exist; in can-add-clip mode it is already
        // showing from onNextClick.
        if (!((ArrayList) viewModel.getImageList().getValue()).isEmpty()) {
            showSaveProgress();
        }
        // Simulated progress runs alongside photoToVideo, and the same disposable is stopped on
        // both completion and error.
        final io.reactivex.disposables.Disposable d = createProgressObservable();
        viewModel.photoToVideo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        value -> onProgressUpdate(value),
                        throwable -> onExportError(d, throwable),
                        () -> onExportComplete(d)
                );
    }

    private io.reactivex.disposables.Disposable createProgressObservable() {
        final VideoLocalActivity activity = this;
        // 模拟进度, 最高到0.99
        return io.reactivex.Flowable.interval(100, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .map(num -> {
                    // Uses the same 100 ms tick with p gaining 0.01 per tick, bent into slower
                    // segments. Tick 70 gives 0.5 + 0.2 × 0.5 = 0.6, tick 150 gives 0.7 + 0.6 ×
                    // 0.2 = 0.82, and tick 220 gives 0.9 + 0.3 × 0.1 = 0.93. After tick 240 it
                    // gains only 0.01 per 100 ticks and is capped at 0.99.
                    float p = 0.01f * num;
                    if (p >= 0.5f && p < 0.9f) {
                        p = 0.5f + (p - 0.5f) * 0.5f;
                    } else if (p >= 0.9f && p < 1.9f) {
                        p = 0.7f + (p - 0.9f) * 0.2f;
                    } else if (p >= 1.9f && p < 2.4f) {
                        p = 0.9f + (p - 1.9f) * 0.1f;
                    } else if (p >= 2.4f && p < 6.4f) {
                        p = 0.95f + (p - 2.4f) * 0.01f;
                    }
                    return Math.min(p, 0.99f);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> activity.updateProgress(value), Throwable::printStackTrace);
    }

    /**
     * photoToVideo emits whole percents, so 45 becomes 0.45; values are dropped while the dialog
     * is not visible.
     */
    private void onProgressUpdate(Integer progress) throws Exception {
        if (isProgressShowing()) {
            updateProgress(progress / 100f);
        }
    }

    /**
     * Stops the simulated ticks, resets and hides the dialog, opens the editor, then releases the
     * view model's editor. The error path follows the same order without entering edit mode.
     */
    private void onExportComplete(io.reactivex.disposables.Disposable d) throws Exception {
        d.dispose();
        hideSaveProgress();
        enterEditMode();
        viewModel.releaseEditor();
    }

    private void onExportError(io.reactivex.disposables.Disposable d, Throwable e) throws Exception {
        MLog.error(TAG, "onNextStep", e);
        d.dispose();
        hideSaveProgress();
        viewModel.releaseEditor();
    }

    /**
     * Does nothing if the dialog was never added; otherwise it zeroes the bar before hiding the
     * dialog.
     */
    private void hideSaveProgress() {
        if (progressDialog != null && progressDialog.isAdded()) {
            MLog.info(TAG, "hideSaveProgress");
            progressDialog.setProgress(0);
            progressDialog.hide();
        }
    }

    /**
     * Replaces both tabs' default views with CustomTabView titles that have their red dots hidden.
     * getTabAt is null-checked because tabs exist only after setupWithViewPager.
     */
    private void setupTabs(InheritedTabLayout tabLayout) {
        CustomTabView localVideoTabView = new CustomTabView(this);
        localVideoTabView.setTitleText(getString(R.string.local_video_title));
        localVideoTabView.setTitleTextColor(unselectedTabColor);
        localVideoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

        localVideoTabView.setRedDotVisible(View.GONE);

        CustomTabView localPhotoTabView = new CustomTabView(this);
        localPhotoTabView.setTitleText(getString(R.string.local_photo_title));
        localPhotoTabView.setTitleTextColor(selectedTabColor);
        localPhotoTabView.setTitleTextBold(Typeface.SANS_SERIF, true);

        localPhotoTabView.setRedDotVisible(View.GONE);

        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0)
                    .setCustomView(localVideoTabView);
        }
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1)
                    .setCustomView(localPhotoTabView);
        }
    }
}
