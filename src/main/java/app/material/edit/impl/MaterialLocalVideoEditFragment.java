/*
 * Hosts the local template editor for one material item and drives it from a locked preview to an
 * exported video, image or GIF. Before the editor can open, three things must be in local storage:
 * the model files the inputs need, the fonts they name, and the material package. Each one is
 * loaded by its own chain, and when a chain finishes it re-checks getDownloadState and then starts
 * the next load or the unzip. Once unzipping succeeds, switchVideoPlayer replaces the preview
 * fragment with the editor fragment. The submit button first applies pay, comment, app-install and
 * share locks, then may show an ad. Only after that does it start an export, which ExportCallback
 * tracks with a synthetic progress bar and hands to a result screen.
 */
package app.material.edit.impl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ad.admob.GpAdIds;
import com.ai.fly.R;
import com.ai.fly.base.bean.ABTestData;
import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.bean.WhatsAppShareListener;
import com.ai.fly.base.report.ReportHelper;
import com.ai.fly.base.report.ReportType;
import com.ai.fly.base.service.ABTestService;
import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.service.IndiaCheckService;
import com.ai.fly.base.service.ShareService;
import com.ai.fly.base.service.VFlyApkService;
import com.ai.fly.base.widget.CommonProgressDialog;
import com.ai.fly.biz.material.edit.MaterialEditActivity;
import com.ai.fly.biz.material.edit.MaterialEditResultActivity;
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditViewModel;
import com.ai.fly.biz.material.edit.MaterialPreviewFragment;
import com.ai.fly.biz.material.edit.SystemSendToHelper;
import com.ai.fly.biz.material.edit.localvideoedit.UnZipException;
import com.ai.fly.biz.material.view.MaterialSubmitLayout;
import com.ai.fly.biz.widget.DownloadProgressDialog;
import com.ai.fly.ixrino.IxriNoExtService;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.pay.PayService;
import com.appsflyer.AppsFlyerLib;
import com.bi.baseapi.service.image.IImageService;
import com.bi.basesdk.pojo.MaterialItem;
import com.bi.basesdk.pojo.MaterialLockRequiredInfo;
import com.bi.utils.HiicatReporter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.ad.GpAdService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.dralavo.venus.VenusResourceService;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.record.EffectRecordModel;
import com.yy.bi.videoeditor.record.RecordState;
import com.yy.biu.biz.edit.localvideoedit.event.PreviewFragmentChanged;

import app.ad.GpAdIdConfig;
import app.ad.PushShowAdManager;
import app.dialog.AlertDialogHolder;
import app.event.MaterialPayEvent;
import app.event.MaterialUnlockEvent;
import app.filecache.FileUris;
import app.filecache.FileUtils;
import app.filecache.ImageTagsKt;
import app.filecache.MaterialLockUtils;
import app.install.model.AppInstallInfo;
import app.livedata.Result;
import app.video.aiface.FaceDetectUtilKtKt;
import material.font.FontItem;
import material.font.MaterialResUtils;
import app.material.lock.ShareLockDialog;
import ad.placement.InterstitialLoader;
import ad.material.input.MaterialInputInterceptor;
import ad.placement.PlacementListener;
import ad.reward.RewardListener;
import ad.reward.RewardedLoader;
import app.common.util.thread.ThreadUtils;
import app.util.DensityUtil2;
import app.common.util.PrefsUtil;
import app.util.permission.ToastUtil;
import app.stats.StatsReporter;
import app.download.BatchResult;
import app.download.DownloadApi;
import app.download.DownloadListener2;
import app.download.DownloadResult2;
import app.log.Logger;
import app.venus.VenusCallback;
import com.zalsaza.mediarecord.MediaListener;
import app.ui.loading.RetryDialog;
import app.ui.util.ViewSizeUtils;
import videoeditor.api.VideoEditApi;
import app.edit.base.VideoEditFragment2;
import app.videoedit.export.ResultObserver;
import app.video.editor.FfmpegHelper;
import app.jalvevan.Lifecycle2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

/**
 * Each step reads and writes the shared public flags below (resourceUnzipping, playerReady,
 * previewEdit and the font flags). Those flags are how the download, unzip and export steps avoid
 * running twice at once.
 */
public class MaterialLocalVideoEditFragment extends MaterialFormFragment implements WhatsAppShareListener {
    private static final String TAG = "MaterialLocalVideoEdit";

    /**
     * The Handler message id that ExportCallback uses for its synthetic progress ticks.
     */
    private static final int START_MARQUEE = 0;
    /**
     * The tick delay in milliseconds while the synthetic export progress is between 50 and 74.
     */
    private static final int START_MARQUEE_DELAY = 2000;

    /**
     * The preferences key prefix; the material's biId is appended, and onWatermarkAdClosed stores
     * the time under that key.
     */
    private static final String KV_AD_WATCH_TIME = "today_watch_ad_lock_";

    /**
     * True while a package download or unzip is in progress. showProgressDialog and unzipResource
     * set it, and resetUnzipping clears it. retryDownload, unzipResource and checkStorageAndExport
     * all refuse to proceed while it is set.
     */
    public boolean resourceUnzipping = false;
    /**
     * playerReady means the package is in place and the editor may be shown. previewEdit records
     * whether the editor (true) or the plain preview fragment (false) is the current child.
     */
    public boolean playerReady = false, previewEdit = false;
    /**
     * needLoadFonts is false only while a font-list fetch is still owed. initData clears it and
     * the fetch's onNext sets it again, and loadFonts and the submit click use it to decide
     * between fetching the list and downloading the files.
     */
    public boolean fontLoading = false,
            needLoadFonts = true,
            fontDownloading = false;

    /**
     * The callback currently registered with VenusResourceService. releaseVenusListener
     * unregisters it and clears this field.
     */
    public VenusLoadListener venusListener;
    /**
     * The subscription of the running font-list fetch, kept so disposeFontLoading can remove it
     * from compositeDisposable.
     */
    public Disposable fontDisposable;
    /**
     * Collects the unzip and font-fetch subscriptions so that disposeAll in onDestroy cancels
     * them.
     */
    public final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    /**
     * True only when the saved resource hash matches the view model's current hash. In that case
     * initData skips unzipping and reuses the existing state.
     */
    public boolean restored = false;
    public boolean saving = false;
    /**
     * The elapsedRealtime value at which the save dialog was shown; onSaveCancelClick uses it to
     * report how long the user waited.
     */
    public long saveStartTime = 0L;
    public boolean venusLoading = false;
    /**
     * Set when the share intent is started and cleared after one result is reported, so each share
     * produces at most one result event.
     */
    public boolean sharingWhatsApp = false;

    /**
     * Taken from the activity's ViewModelProvider in onCreate, so the activity and its other
     * fragments share the same instance.
     */
    public MaterialLocalVideoEditViewModel viewModel;

    public EffectRecordModel recordModel;

    /**
     * Chosen in loadAds from the A/B test value. It decides which ad loader onDestroy releases and
     * which ad path showAdIfReady follows.
     */
    public boolean useRewardAd = false;
    public InterstitialLoader splashAd;
    public String splashAdId;
    public InterstitialLoader interstitialAd;
    public String interstitialAdId;
    public RewardedLoader rewardAd;
    public String rewardAdId;
    /**
     * Recreated each time the editor fragment is shown, and the previous instance is released
     * first.
     */
    public MaterialInputInterceptor inputInterceptor;

    public CommonProgressDialog fontDialog, venusDialog;
    public DownloadProgressDialog downloadDialog;
    /**
     * Created once per fragment and reused for every export.
     */
    public MaterialMakeDialog saveDialog;
    public MaterialSubmitLayout submitLayout;

    public ObjectAnimator proAnimator;
    public long downloadStartTime;

    public ShareLockDialog shareDialog;
    public String videoSource;
    /**
     * Set in applyVideoSource and passed to the submit button as its duration value.
     */
    public float videoDuration;
    public SystemSendToHelper.SendToParams sendToParams;

    /**
     * Where the package is unzipped. When the fragment was opened through SendToParams, initData
     * adds a suffix to the name so this path does not collide with the normal one.
     */
    public String resourceDir;
    public String fontDir;
    /**
     * The downloaded package archive. Its existence is one of the conditions getDownloadState
     * checks.
     */
    public File resourceFile;

    /**
     * Built once by switchVideoPlayer and saved in onSaveInstanceState, so a recreated fragment
     * reopens the editor with the same options.
     */
    public VideoEditOptions editOptions;
    /**
     * Either a MaterialPreviewFragment or the editor fragment. Many methods cast it to
     * VideoEditFragment2 or Lifecycle2, so they rely on which of the two is current.
     */
    public Fragment playerFragment;

    /**
     * Model names that must be loaded before the editor can run. buildRequiredModels fills it from
     * the inputs' tags.
     */
    public HashSet<String> requiredModels;

    /**
     * The distinct, non-empty font names used by the inputs, kept in their first-seen order.
     */
    public List<String> fontNameList;
    /**
     * Font entries whose downloaded flags drive hasUnloadedFonts. A completed font-list fetch
     * replaces the whole list.
     */
    public List<FontItem> fontBeans;
    public MaterialItem materialItem;
    public ImageView coverView;
    public View proLayout;
    public View proFlowView;
    /**
     * Handed to the editor as its watermark button listener. Tapping the button opens the
     * membership flow with source 2.
     */
    public View.OnClickListener waterBtnListener = this::onWaterCloseClick;

    @Override
    public int getRootLayoutId() {
        return com.ai.fly.R.layout.material_local_video_edit_fragment;
    }

    /**
     * Packs the item, its origin flag and the optional SendToParams into the arguments, so the
     * fragment can be rebuilt after recreation. onCreate reads the item and the SendToParams back.
     */
    public static MaterialLocalVideoEditFragment newInstance(MaterialItem materialItem, int materialItemFrom, SystemSendToHelper.SendToParams sendToParams) {
        MaterialLocalVideoEditFragment fragment = new MaterialLocalVideoEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_material_item", materialItem);
        args.putInt("from_flag", materialItemFrom);
        args.putSerializable("ext_key_send_to_params", sendToParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the cache directories and derives the lists the load chain needs, then either
     * starts unzipping or shows the player directly. It stops with a permission dialog if any
     * cache directory is unavailable, before any load begins.
     */
    @Override
    public void initData() {
        // A null cache directory means storage cannot be reached. resourceDir stays unset in that
        // case, so the method must stop here.
        final File resourceFile = AppCacheFileUtil.getCacheDir("localVideoEdit");
        if (resourceFile == null) {
            Log.i(TAG, "initData: LOCALVIDEOEDIT 不可访问");
            showPermissionDialog(getString(com.ai.fly.R.string.ve_can_not_access_cache_dir));
            return;
        }
        // For example, a cache dir of /c/localVideoEdit gives /c/localVideoEdit_for_sendTo when
        // SendToParams are present.
        resourceDir = (sendToParams != null ? new File(resourceFile.getAbsolutePath() + "_for_sendTo") : resourceFile).getAbsolutePath();

        // If the primary font directory is missing or does not exist yet, a secondary location is
        // tried instead.
        File fontFile = AppCacheFileUtil.getCacheDir(".localVideoLibFont");
        if (fontFile == null || !fontFile.exists()) {
            fontFile = AppCacheFileUtil.getCacheDir("localVideoLibFont_Secondary");
        }

        if (fontFile == null) {
            Log.i(TAG, "initData: LOCALVIDEOLIBFONT 不可访问");
            showPermissionDialog(getString(com.ai.fly.R.string.ve_can_not_access_storage));
            return;
        }
        fontDir = fontFile.getAbsolutePath();

        final File waterFile = AppCacheFileUtil.getCacheDir(".waterEffect");
        if (waterFile == null) {
            Log.i(TAG, "initData: WATEREFFECT 不可访问");
            showPermissionDialog(getString(com.ai.fly.R.string.ve_can_not_access_storage));
            return;
        }
        waterFile.getAbsolutePath();

        // The required models must be built before the first getDownloadState call, because
        // isVenusNotLoaded reads them.
        requiredModels = buildRequiredModels();
        // This sets resourceFile, which getDownloadState and unzipResource both need.
        applyVideoSource(materialItem.videoSource);
        submitLayout.setSubmitText(materialItem.biSubmitName);
        fontNameList = buildFontNameList();
        fontBeans = buildFontBeans();
        // try load fonts
        if (hasUnloadedFonts()) {
            this.needLoadFonts = false;
            loadFonts(false);
            Log.i(TAG, "initData: isNeedLoadFonts=true");
        }

        // check resource state
        refreshSubmitState();
        submitLayout.setSubmitClickListener(submitClickListener);
        submitLayout.setWaterListener(waterListener);
        submitLayout.setNoWaterListener(noWaterListener);

        // try load resource
        int state = getDownloadState();
        // The player is prepared here only when the state says everything is local and the state
        // was not restored. The else branch runs both for a restored fragment and for state -1.
        if (!restored && (state == 0 || state == 2 || state == 4 || state == 3)) {
            loadPreviewImage();
            unzipResource(true);
        } else {
            // 模块已经准备好
            this.playerReady = true;
            switchVideoPlayer(previewEdit, true);
            if (sendToParams != null) {
                // When launched from a system share, pressing submit at once continues straight
                // into the lock, ad and export flow.
                submitClickListener.onClick(submitLayout);
            }
        }
    }

    /**
     * Finds the submit and pro views. Non-members see the pro bar with its sweeping highlight;
     * members do not see the bar. The square cover image is also set up here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        submitLayout = (MaterialSubmitLayout) findViewById(com.ai.fly.R.id.submit_btn);
        proLayout = findViewById(com.ai.fly.R.id.proRl);
        proFlowView = findViewById(com.ai.fly.R.id.proFlow);

        if (isMember()) {
            proLayout.setVisibility(View.GONE);
        } else {
            proLayout.setVisibility(View.VISIBLE);
            StatsReporter.getInstance().report("MaterialProActionShow", "bottom");
            postProAnimation();
        }
        initCoverView();
    }

    @Override
    public void initListener() {
        // The cover image is hidden once the editor starts recording.
        recordModel.getStateLiveData().observe(this, this::onRecordStateChanged);

        // Turns the view model's download results into dialog updates, reports and retries. The
        // numeric statuses used are 3, 1, 0, 4 and 2, and the code handles them as follows.
        this.viewModel.getProgress().observe(this, new androidx.lifecycle.Observer<Result>() {

            // curProgress is the highest value shown so far; updateDownloadProgress never lets it
            // go down.
            public int curProgress;
            public long consumeTime;

            @Override
            public void onChanged(Result res) {
                if (res == null) {
                    return;
                }
                // Status 3 opens the dialog, 1 updates progress, 0 shows the editor, 4 reports a
                // cancel, and 2 either retries or gives up depending on the network.
                switch (res.status) {
                    case 3:
                        Logger.info(TAG, "download res status: START");
                        // Recorded so that the cancel and final-failure reports can compute how
                        // many milliseconds passed.
                        downloadStartTime = System.currentTimeMillis();
                        showProgressDialog();
                        // On a start result, element 2 of the extra array carries the initial
                        // progress value.
                        Object[] status = (Object[]) res.extra;
                        curProgress = (int) status[2];
                        // Seeds the bar at 10. Because updateDownloadProgress keeps the maximum, a
                        // restart at 35 stays at 35 rather than dropping to 10.
                        updateDownloadProgress(10);
                        break;
                    case 1:
                        if (downloadDialog != null && downloadDialog.isShowing()
                                && getActivity() != null && isAdded()) {
                            updateDownloadProgress((int) (res.floatValue * 100));
                        }
                        break;
                    case 0:
                        Logger.info(TAG, "download res status: SUCCESS");
                        resetUnzipping();
                        dismissDownloadDialog();

                        refreshSubmitState();

                        playerReady = true;
                        switchVideoPlayer(true, true);
                        // On success, element 0 of the extra array is the consume time that is
                        // reported.
                        Object[] status2 = (Object[]) res.extra;
                        consumeTime = (long) status2[0];
                        viewModel.reportSourceDownload(materialItem.biId, 1, (int) consumeTime,
                                consumeTime * 1000L, videoSource, "success");
                        break;
                    // Cancel. The cost is the wall-clock time since the start status; for example,
                    // 4500 ms is reported as 4 seconds and 4500 ms.
                    case 4:
                        long endTime = System.currentTimeMillis();
                        long cost = (int) (endTime - downloadStartTime);
                        viewModel.reportSourceDownload(materialItem.biId, 0, (int) (cost / 1000), cost,
                                videoSource, "cancel");
                        resetUnzipping();
                        dismissDownloadDialog();
                        ToastUtil.showInfo(com.ai.fly.R.string.str_app_cancel_down_material);
                        StatsReporter.getInstance().report("MaterialLocalVideoDownloadCancelClick", materialItem.biName);
                        break;
                    case 2:
                        Object[] status1 = (Object[]) res.extra;
                        consumeTime = (long) status1[0];
                        Logger.errorFormat(TAG, res.error, "MaterialDownload:url=%s ,consumeTime=%d ,curProgress=%d", videoSource, consumeTime, curProgress);
                        // An unzip failure is never retried. The only thing that varies is whether
                        // the toast mentions the network.
                        if (res.error instanceof UnZipException) {
                            StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "解压素材包失败", buildReportMap(res.error.getMessage()));
                            viewModel.reportSourceDownload(materialItem.biId, 3, (int) consumeTime, consumeTime * 1000,
                                    videoSource, res.error != null ? res.error.getMessage() : "null-1");
                            resetUnzipping();
                            dismissDownloadDialog();
                            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                                ToastUtil.showError(com.ai.fly.R.string.str_null_network);
                            } else {
                                ToastUtil.showError(R.string.str_app_download_fail);
                            }
                        } else {
                            // For a download failure, retrying happens only while the network is
                            // connected.
                            final boolean isNetDisable = !NetworkUtils.isNetworkConnected(RuntimeContext.getApplicationContext());
                            if (isNetDisable) {
                                //无网络时，不继续下载
                                StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "下载素材包失败", buildReportMap(res.error == null ? "下载素材包失败" : res.error.getMessage()));
                                viewModel.reportSourceDownload(materialItem.biId, 2, (int) consumeTime, consumeTime * 1000,
                                        videoSource, res.error != null ? res.error.getMessage() : "null-2");
                                resetUnzipping();
                                dismissDownloadDialog();
                                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                                    ToastUtil.showError(com.ai.fly.R.string.str_null_network);
                                } else {
                                    ToastUtil.showError(R.string.str_app_download_fail);
                                }
                            } else {
                                // This flag must be cleared first, because retryDownload returns
                                // immediately while resourceUnzipping is set.
                                resetUnzipping();
                                //网络正常时尝试重试
                                int count = (int) status1[1];
                                // The source URL is run through
                                // MaterialResUtils.resolveMaterialUrl again before each retry.
                                videoSource = MaterialResUtils.resolveMaterialUrl(videoSource);
                                retryDownload(--count, curProgress);
                            }
                        }
                        break;
                    // Any other status is reported and shown as a download failure, and neither
                    // the dialog nor the unzipping flag is touched.
                    default:
                        viewModel.reportSourceDownload(materialItem.biId, 3, (int) consumeTime,
                                consumeTime * 1000L, videoSource, res.error != null ? res.error.getMessage() : "null-3");
                        ToastUtil.showError(R.string.str_app_download_fail);
                        StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "defaultError", buildReportMap(res.error == null ? "defaultError" : res.error.toString()));
                }
            }

            // Does nothing unless the download dialog is showing and the fragment is attached, so
            // late results after teardown are ignored.
            public final void updateDownloadProgress(int progress) {
                if (downloadDialog == null || !downloadDialog.isShowing() || getActivity() == null || !isAdded()) {
                    return;
                }
                curProgress = Math.max(progress, curProgress);
                downloadDialog.setProgress(curProgress);

            }
        });


        proLayout.setOnClickListener(this::onProBottomClick);
    }

    /**
     * If an earlier triggerDownloadIfNeeded stored the downloadRes flag in the arguments, the
     * download is started again after recreation.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("downloadRes")) {
            triggerDownloadIfNeeded();
        }
    }

    /**
     * Starts the missing-resource flow by simulating a press on the submit layout. It only does
     * this when getDownloadState is -1, meaning something is not yet local.
     */
    public final void triggerDownloadIfNeeded() {
        if (getArguments() != null) {
            // The flag is stored in the arguments before the isAdded check, so the request
            // survives even when the fragment is not attached yet.
            getArguments().putBoolean("downloadRes", true);
        }
        if (!isAdded()) {
            Logger.warn(TAG, "download but is not added");
            return;
        }
        int state = getDownloadState();
        if (state == -1) {
            if (submitLayout != null && submitLayout.mSubmitLayout != null) {
                submitLayout.mSubmitLayout.performClick();
            }
        }
    }

    /**
     * Registers for Sly and EventBus messages, reads the arguments, takes the activity-scoped view
     * models, restores the saved editor state, and starts loading ads and unlock state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unsubscribe and unregister calls are in onDestroy.
        Sly.Companion.subscribe(this);
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        // This first value is replaced below by the resource-hash comparison whenever a saved
        // state exists.
        restored = savedInstanceState != null;

        Bundle args = getArguments();
        if (args == null) {
            ToastUtil.showError(R.string.str_app_param_error);
            Logger.error(TAG, "MaterialLocalVideoEditFragment Args null");
            return;
        } else {
            if (args.containsKey("arg_material_item")) {
                materialItem = (MaterialItem) getArguments().getSerializable("arg_material_item");
            }
            if (materialItem == null) {
                ToastUtil.showError(R.string.str_app_param_error);
                Logger.error(TAG, "MaterialLocalVideoEditFragment MaterialItem NULL");
                return;
            }
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The view models are scoped to the activity, so progress and unlock state outlive
            // this fragment's recreation.
            ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
            recordModel = viewModelProvider.get(EffectRecordModel.class);
            viewModel = viewModelProvider.get(MaterialLocalVideoEditViewModel.class);
        }

        // 恢复状态
        if (savedInstanceState != null) {
            // onSaveInstanceState writes a hash only when the package was fully prepared, so a
            // saved value of 0 always means not restored.
            long hisResourceHash = savedInstanceState.getLong("bundle_resource_hash", 0L);
            // For example, a saved hash of 0 gives false, and a saved hash equal to the view
            // model's current hash gives true.
            restored = (hisResourceHash != 0) && (hisResourceHash == viewModel.getResourceHash());
            // The editor fragment was added with this tag, so after recreation the same child
            // instance is picked up again.
            playerFragment = getChildFragmentManager().findFragmentByTag("tag_video_fragment");
            editOptions = (VideoEditOptions) savedInstanceState.getSerializable("bundle_video_edit_options");
            previewEdit = savedInstanceState.getBoolean("bundle_preview_state", false);
            Logger.info(TAG, "is Recover Fragment: %s", restored);
        }

        Logger.info(TAG, "MaterialItem " + materialItem.biId);

        // 发送目标
        sendToParams = (SystemSendToHelper.SendToParams) args.getSerializable("ext_key_send_to_params");

        // Ads are loaded early so that they may be ready when the user presses submit.
        loadAds();
        if (viewModel != null) {
            viewModel.updateUnlockStateAsync(materialItem);
        }

        preloadSubLockGoods();
    }

    /**
     * 预加载订阅锁商品
     */
    public final void preloadSubLockGoods() {
        // Loads the subscription-lock goods in advance, only for items with a positive id that
        // require a ticket and for which isMember is false. These are the same items the submit
        // click sends to the pay screen.
        if (materialItem != null && materialItem.id > 0 && MaterialLockUtils.isTicketRequired(materialItem) && !MaterialLockUtils.isMember(materialItem)) {
            PayService payService = Axis.Companion.getService(PayService.class);
            if (payService != null) {
                payService.preLoadMaterialSubLockGoods(1, materialItem.id);
            }
        }
    }

    /**
     * Tears down in order: dialogs, the model listener and the delayed runnable first, then
     * subscriptions, ads, the input interceptor, export ticks, event registrations and the
     * animator.
     */
    @Override
    public void onDestroy() {
        dismissFontDialog();
        dismissDownloadDialog();
        dismissSaveProgressDialog();
        dismissVenusDialog();
        releaseVenusListener();
        // Removes any queued unlock runnable, so it cannot touch a destroyed fragment.
        ThreadUtils.getMainHandler().removeCallbacks(delayedRunnable);

        super.onDestroy();
        // clear() disposes the unzip and font-fetch subscriptions, which stops their callbacks.
        disposeAll();

        if (splashAdId != null && splashAd != null) {
            splashAd.release();
        }
        // Only the loader chosen in loadAds was created, so only that one is released.
        if (useRewardAd) {
            if (rewardAd != null) {
                rewardAd.release();
            }
        } else {
            if (interstitialAd != null) {
                interstitialAd.release();
            }
        }

        if (inputInterceptor != null) {
            inputInterceptor.release();
        }
        if (exportCallback != null) {
            exportCallback.removeProgressMessages();
        }

        Logger.info(TAG, "MaterialLocalVideo Destroy");

        Sly.Companion.unSubscribe(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        unregisterShareListener();

        cancelProAnimator();

    }

    /**
     * Saves the mode and the editor options. The resource hash is saved only when the package is
     * ready and no unzip is running, which is what lets onCreate decide whether restoring is
     * possible.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bundle_preview_state", previewEdit);
        outState.putSerializable("bundle_video_edit_options", editOptions);

        if (!resourceUnzipping && playerReady) {
            outState.putSerializable("bundle_resource_hash", viewModel.getResourceHash());
        }
    }

    /**
     * Forwards permission results to the current child player, which may have asked for them
     * itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (playerFragment != null) {
            playerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onMaterialDataSubmit(HashMap<String, String> inputMap) {

    }

    /**
     * Runs any pending action once on return and cancels the delayed unlock runnable.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared after running, so each pending action runs at most once.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
        ThreadUtils.getMainHandler().removeCallbacks(delayedRunnable);
    }

    /**
     * Handles the submit button. After loading a splash ad and confirming exit, it checks the lock
     * gates in order while the state is 0. Otherwise it either continues the resource chain (state
     * -1) or exports (states 0, 2 and 4).
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A splash ad is tried on every press, before any other check.
            loadSplashAd();

            int state = getDownloadState();

            // confirmExit is given false for items for which isFlag200Required is true, and true
            // for all others. A false return stops the click.
            if (!confirmExit(MaterialLockUtils.isFlag200Required(materialItem) ? false : true)) {
                return;
            }

            // The pay gate only applies when the state is 0, the item requires a ticket, and the
            // user is not a member.
            if (state == 0 && MaterialLockUtils.isTicketRequired(materialItem) && !MaterialLockUtils.isMember(materialItem)
                    && getActivity() != null) {
                Logger.info(TAG, "onSubmitClickListener PayService");
                PayService payService = Axis.Companion.getService(PayService.class);
                if (isAdded() && payService != null && materialItem != null && materialItem.id > 0) {
                    ABTestService abService = Axis.Companion.getService(ABTestService.class);
                    if (abService != null) {
                        ABTestData abInfo = abService.getCurAbInfo();
                        // When the A/B test value for the subscription lock is 1, the generic
                        // in-app subscription screen opens instead of the material-specific one.
                        if (abInfo != null && abInfo.getMaterialSubLock() == 1) {
                            payService.startInAppSubsActivityForResult(getActivity(), 7, 3);
                            return;
                        }
                    }
                    payService.startMaterialSubPayForResult(getActivity(), 7, materialItem.id, materialItem.biId);
                }
                return;
            } else if (state == 0 && MaterialLockUtils.isFlag4Required(materialItem) && !MaterialLockUtils.isCommentLocked(materialItem)) {
                Logger.info(TAG, "onSubmitClickListener showCommentLockDialog");
                showCommentLock();
                return;
            } else if (state == 0 && MaterialLockUtils.isFlag10Required(materialItem) && !MaterialLockUtils.isAppInstallLocked(getActivity(), materialItem)) {
                Logger.info(TAG, "onSubmitClickListener showAppInstallLockDialog");
                showAppInstallLock();
                return;
            } else if (state == 0 && viewModel.checkNeedUnlock()) {
                Logger.info(TAG, "onSubmitClickListener showShareLockDialog");
                showShareDialog();
                return;
            } else {
                Logger.info(TAG, "Submit Click:" + materialItem.biId);

                // Each case acts on the state computed at the top of the click.
                switch (state) {
                    case -1: {
                        StatsReporter.getInstance().report("MaterialLocalVideoDownloadBtnClick", materialItem.biName);
                        PushShowAdManager.INSTANCE.showAd(getActivity());
                        // Models are loaded first. Their success callback then continues with
                        // fonts or the package.
                        if (isVenusNotLoaded()) {
                            downloadVenusModels(getVenusModelNames());
                            break;
                        }

                        // The state is read again. If it is still -1, fonts go first: fetch the
                        // list if that is still owed, otherwise download the files. With no fonts
                        // missing, the package download starts with 3 tries.
                        if (getDownloadState() == state) {
                            if (hasUnloadedFonts() && !needLoadFonts) {
                                loadFonts(true);
                            } else if (hasUnloadedFonts()) {
                                downloadFonts();
                            } else {
                                retryDownload(3, 0);
                            }
                        } else if (!playerReady && (state == 0 || state == 2 || state == 4 || state == 3)) {
                            unzipResource(true);
                        }
                        break;
                    }

                    // States 0, 2 and 4 mean the editor may run. The editor is created here if
                    // only the preview is showing.
                    case 0:
                    case 2:
                    case 4:
                        if (!hasEditPlayer()) {
                            refreshSubmitState();
                            switchVideoPlayer(true, true);
                        }
                        // When an ad is shown, its callback starts the export instead, so the
                        // export runs only once.
                        if (!showAdIfReady()) {
                            // The watermark flag is true only for items with a positive watermark
                            // when isMember is false. For example, watermark 1 for a non-member
                            // gives true.
                            checkStorageAndExport(materialItem.watermark <= 0 || isMember() ? false : true);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Updates the submit button to match the current download state. The top margin is 20 dp while
     * resources are missing (-1) and 10 dp otherwise.
     */
    public final void refreshSubmitState() {
        if (submitLayout != null) {
            int state = getDownloadState();
            boolean needGoodsToast = MaterialLockUtils.isDoubleGoodsToast(materialItem) || MaterialLockUtils.hasToastItems(materialItem);
            ViewGroup.MarginLayoutParams mlps = (ViewGroup.MarginLayoutParams) submitLayout.getLayoutParams();
            // The state was read above, so the margin and the button use the same value.
            if (state == -1) {
                mlps.topMargin = DensityUtil2.dpToPx(20.0F);
            } else {
                mlps.topMargin = DensityUtil2.dpToPx(10.0F);
            }
            submitLayout.setSubmitBtnState(state, materialItem.price, materialItem.displayPrice, videoDuration, needGoodsToast);
        }
    }

    /**
     * Starts the pro-bar sweep only if it is not already running and both views exist.
     */
    public final void postProAnimation() {
        final View animView = findViewById(com.ai.fly.R.id.proText);
        // Posting to the view delays the start until after layout, when getWidth() returns the
        // measured sizes the animation range needs.
        if ((proAnimator == null || !proAnimator.isRunning()) && (proFlowView != null && animView != null)) {
            animView.post(() -> startProAnimationView(animView));
        }
    }

    /**
     * Moves the highlight from fully off the left edge to 52 dp past the right edge of the text,
     * repeating linearly every 1500 ms.
     */
    private void startProAnimationView(View animView) {
        proFlowView.setVisibility(View.VISIBLE);
        // For example, a 40 px highlight over a 300 px label at density 3 moves from -40 to 456
        // px.
        proAnimator = ObjectAnimator.ofFloat(proFlowView, "translationX", -proFlowView.getWidth(), animView.getWidth() + DensityUtil2.dpToPx(52.0F));
        proAnimator.setDuration(1500);
        proAnimator.setRepeatMode(ObjectAnimator.RESTART);
        proAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        proAnimator.setInterpolator(new LinearInterpolator());
        proAnimator.start();
    }

    public final void cancelProAnimator() {
        if (proAnimator != null && proAnimator.isRunning()) {
            proAnimator.cancel();
        }
    }

    /**
     * Source 1 identifies the bottom pro bar to checkMembershipAndPay, and the watermark button
     * uses source 2.
     */
    private void onProBottomClick(View view) {
        if (getActivity() instanceof MaterialEditActivity) {
            StatsReporter.getInstance().report("MaterialProActionClick", "bottom");
            ((MaterialEditActivity) getActivity()).checkMembershipAndPay(1);
        }
    }

    /**
     * Opens membership payment from the editor's watermark button.
     */
    private void onWaterCloseClick(View view) {
        if (getActivity() instanceof MaterialEditActivity) {
            StatsReporter.getInstance().report("MaterialProActionClick", "waterClose");
            ((MaterialEditActivity) getActivity()).checkMembershipAndPay(2);
        }
    }

    /**
     * Export with the watermark, after the same exit confirmation but with false passed to
     * confirmExit.
     */
    public View.OnClickListener waterListener = this::onWaterClick;

    /**
     * Goes straight to export with the watermark flag set, bypassing the lock gates and ads.
     */
    private void onWaterClick(View view) {
        if (confirmExit(false)) {
            checkStorageAndExport(true);
        }
    }

    /**
     * Asks the activity to show its pro options.
     */
    public View.OnClickListener noWaterListener = this::onProMoreClick;

    private void onProMoreClick(View view) {
        Activity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            ((MaterialEditActivity) activity).showProMore();
        }
    }

    /**
     * Shows a progress dialog and starts loading the named models. It returns false only when
     * VenusResourceService is unavailable; when a load is already running or the network is down,
     * it still returns true and starts nothing.
     */
    public final boolean downloadVenusModels(String... modelNames) {
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService == null) {
            return false;
        }
        // Repeated presses while a load runs must not register a second listener.
        if (this.venusLoading) {
            return true;
        }
        // With no network, only a toast is shown and no dialog is opened.
        if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
            ToastUtil.showError(R.string.str_null_network);
            return true;
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (venusDialog == null) {
                venusDialog = new CommonProgressDialog(getActivity());
                venusDialog.setCanceledOnTouchOutside(false);
            }
            venusDialog.setMessage(R.string.str_app_download_venus);
            venusDialog.setProgress(0);
            venusDialog.setOnCancelListener(this::onVenusDialogCancel);
            venusLoading = true;
            venusDialog.show();

            // The listener is seeded with the models that are already loaded, so the first
            // displayed progress already counts them.
            venusResourceService.register(venusListener = new VenusLoadListener(modelNames, venusResourceService.getVenusModelHadLoadList(modelNames)));
            venusResourceService.startLoad("MaterialLocalVideoEditFragment downloadVenusModel", modelNames);
        }
        return true;
    }

    /**
     * Gathers every input's tags plus "venus", so the set never comes back empty. With no inputs,
     * it holds just "venus".
     */
    public final HashSet<String> buildRequiredModels() {
        HashSet<String> models = new HashSet<>();
        if (materialItem != null && materialItem.inputList != null) {
            for (InputBean inputBean : materialItem.inputList) {
                models.addAll(ImageTagsKt.collectTags(inputBean, null));
            }
        }
        // This entry is added whatever the inputs are.
        models.add("venus");
        return models;
    }

    /**
     * Stores the source URL and derives the package file from it. The file sits under the cache's
     * .localVideo folder, in a subfolder named "<id>_<biId>", with the decoded URL as its name.
     */
    public final void applyVideoSource(String sourceUrl) {
        this.materialItem.videoSource = sourceUrl;
        this.videoSource = sourceUrl;
        // videoDuration is taken from MaterialResUtils.parseFontSize of the URL.
        this.videoDuration = MaterialResUtils.parseFontSize(sourceUrl);
        // The path depends on the item id, the biId and the decoded URL, so a changed source maps
        // to a different file.
        this.resourceFile = new File(AppCacheFileUtil.getCacheDir(".localVideo"), materialItem.id + "_" + materialItem.biId + File.separator + MaterialResUtils.decodeUrl(this.videoSource));
    }

    /**
     * Keeps the first occurrence of each non-empty font name. For example, inputs using A, B and A
     * give [A, B].
     */
    public final List<String> buildFontNameList() {
        List<String> fontNameList = new ArrayList<>();
        if (materialItem.inputList != null && materialItem.inputList.size() > 0) {
            for (InputBean inputBean : materialItem.inputList) {
                if (!TextUtils.isEmpty(inputBean.fontName)) {
                    // A linear contains check is enough here because the list holds one entry per
                    // distinct font.
                    if (!fontNameList.contains(inputBean.fontName)) {
                        fontNameList.add(inputBean.fontName);
                    }
                }
            }
        }
        return fontNameList;
    }

    /**
     * Builds one entry per font name under fontDir. It returns null when there are no names, which
     * hasUnloadedFonts treats as no missing fonts.
     */
    public final List<FontItem> buildFontBeans() {
        if (fontNameList == null || fontNameList.isEmpty()) {
            return null;
        }
        List<FontItem> fontItems = new ArrayList<>();
        for (int i = 0; i < fontNameList.size(); i++) {
            FontItem font = new FontItem();
            font.fontName = fontNameList.get(i);
            // The local file is always named "<fontDir>/<name>.ttf", and buildFontBeans assigns no
            // download URL here.
            font.localPath = fontDir + File.separator + font.fontName + ".ttf";
            File fontFile = new File(font.localPath);
            // An existing file counts as downloaded. The file's content is not checked.
            if (fontFile.exists()) {
                font.downloaded = true;
            }
            fontItems.add(font);
        }
        return fontItems;
    }

    /**
     * Clears the loading flag before anything else, so a later downloadVenusModels call is allowed
     * even if the service is unavailable.
     */
    public final void releaseVenusListener() {
        venusLoading = false;
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService != null && venusListener != null) {
            venusResourceService.unRegister(venusListener);
            venusListener = null;
        }
    }

    /**
     * Converts the required set to an array for the service calls. The order follows the HashSet
     * and is not fixed.
     */
    public final String[] getVenusModelNames() {
        if (requiredModels.isEmpty()) {
            return new String[0];
        }
        String[] modelNames = new String[requiredModels.size()];
        return requiredModels.toArray(modelNames);
    }

    /**
     * Returns true when any required model is not reported as loaded. It returns false if the
     * service is missing or nothing is required.
     */
    public final boolean isVenusNotLoaded() {
        if (requiredModels.isEmpty()) {
            return false;
        }
        VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
        if (venusResourceService != null) {
            return !venusResourceService.isHadLoadListSuccess(getVenusModelNames());
        }
        return false;
    }

    /**
     * Returns true as soon as one font entry is not marked downloaded. A null list means nothing
     * is missing.
     */
    public final boolean hasUnloadedFonts() {
        if (this.fontBeans != null) {
            for (FontItem fontItem : this.fontBeans) {
                if (!fontItem.downloaded) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tracks how far each model has loaded and shows the average as one monotonic percentage. When
     * the last model succeeds, it continues the resource chain.
     */
    public class VenusLoadListener implements VenusCallback {

        /**
         * Progress of each model, from 0 to 1. Models not in the map count as 0.
         */
        public HashMap<String, Float> modelProgress = new HashMap<>();
        public String[] modelNames;
        /**
         * The highest percentage shown so far, so an out-of-order callback cannot make the bar
         * jump back.
         */
        public int displayedProgress = 0;  // 避免进度跳
        public float totalProgress;

        /**
         * Models that are already loaded start at 1, so reloading a partly cached set does not
         * begin at 0.
         */
        public VenusLoadListener(String[] modelNames, HashMap<String, String[]> hadLoadDir) {
            this.modelNames = modelNames;
            if (hadLoadDir != null) {
                for (String s : hadLoadDir.keySet()) {
                    this.modelProgress.put(s, 1f);
                }
            }
            // For example, 1 of 4 models already loaded gives 0.25, so the dialog starts at 25.
            totalProgress = computeTotalProgress();
            updateDialogProgress((int) (totalProgress * 100));
        }

        /**
         * Marks one model as finished. Only when the total reaches 1 and the service confirms the
         * whole list does it unregister, close the dialog and move on.
         */
        @Override
        public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] modelListSuccess) {
            modelProgress.put(modelType, 1f);
            // The maximum is kept so that the total stays monotonic even if the recomputed value
            // is lower.
            totalProgress = Math.max(computeTotalProgress(), totalProgress);
            VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
            // Both checks must pass, so a rounding total or a partial service list cannot end the
            // load too early.
            if (venusResourceService != null && totalProgress >= 1f && venusResourceService.isHadLoadListSuccess(modelNames)) {
                venusResourceService.unRegister(this);
                updateDialogProgress(100);

                dismissVenusDialog();
                venusLoading = false;

                // The continuation mirrors the submit click's -1 branch, except that an unzip here
                // does not autoplay.
                int state = getDownloadState();
                if (state == 0 || state == 2 || state == 4 || state == 3) {
                    unzipResource(false);
                } else {
                    if (hasUnloadedFonts() && !needLoadFonts) {
                        loadFonts(true);
                    } else if (hasUnloadedFonts()) {
                        downloadFonts();
                    } else {
                        retryDownload(3, 0);
                    }
                }
            }
        }

        /**
         * Any single model failure ends the whole load: the listener is unregistered and the
         * dialog closed, and the failure is recorded in Crashlytics.
         */
        @Override
        public void onSingleVenusFail(@NotNull String modelType, Throwable throwable) {
            VenusResourceService venusResourceService = Axis.Companion.getService(VenusResourceService.class);
            if (venusResourceService != null) {
                venusResourceService.unRegister(this);

                dismissVenusDialog();
                venusLoading = false;

                // A null throwable becomes an empty message, and a null message becomes "null", so
                // the lowercase check never gets null.
                String e = throwable != null ? "" + throwable.getMessage() : "";
                if (e.toLowerCase(Locale.US).contains("no space left")) {
                    ToastUtil.showError(R.string.str_venus_model_load_fail_no_space);
                } else {
                    ToastUtil.showError(R.string.str_venus_model_load_fail);
                }
            }
            // Recorded even when the service is missing and no toast was shown.
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }

        /**
         * Updates one model's progress and shows the new overall percentage.
         */
        @Override
        public void onSingleVenusLoading(@NotNull String modelType, float progress) {
            modelProgress.put(modelType, progress);
            totalProgress = Math.max(computeTotalProgress(), this.totalProgress);
            updateDialogProgress((int) (totalProgress * 100));
        }

        /**
         * Tells the service which model types this listener wants callbacks for.
         */
        @org.jetbrains.annotations.Nullable
        @Override
        public String[] validModelTypeList() {
            return modelNames;
        }

        /**
         * Skips when the dialog is gone or the fragment is detached. Otherwise it shows the
         * maximum of the new value and the last one.
         */
        public final void updateDialogProgress(int progress) {
            if (venusDialog == null || !venusDialog.isShowing() || getActivity() == null || !isAdded()) {
                return;
            }
            displayedProgress = Math.max(progress, displayedProgress);
            venusDialog.setProgress(displayedProgress);
        }

        /**
         * Weights each model equally. For example, models at 1, 0.5, 0 and 0 give 0.375, shown as
         * 37. An empty name list gives 0.
         */
        public float computeTotalProgress() {
            float res = 0;
            for (String key : modelNames) {
                float value = modelProgress.get(key) != null ? modelProgress.get(key) : 0f;
                // Each term is the model's progress times 1/n, so n models that are all done sum
                // to 1.
                res += value * (1.0f / modelNames.length);
            }
            return res;
        }
    }

    /**
     * The dialog object is kept for reuse; failures while dismissing are ignored.
     */
    public final void dismissVenusDialog() {
        if (venusDialog != null && venusDialog.isShowing()) {
            try {
                venusDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancelling the dialog also unregisters the listener, so later callbacks no longer update
     * this fragment.
     */
    private void onVenusDialogCancel(DialogInterface dialog) {
        dismissVenusDialog();
        releaseVenusListener();
    }

    /**
     * Only the RECORDING state hides the cover; other states leave it as it is.
     */
    private void onRecordStateChanged(RecordState recordState) {
        if (recordState == RecordState.RECORDING) {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows either the editor (true) or the plain preview. Nothing happens unless no player exists
     * yet or the requested mode differs from the current one, so repeated calls with the same mode
     * are ignored.
     */
    public final void switchVideoPlayer(boolean isPreviewEdit, boolean isAutoPlay) {
        Log.i(TAG, "switchVideoPlayer isPreviewEdit=" + isPreviewEdit + ",isAutoPlay=" + isAutoPlay);
        // previewEdit is updated before any of the work below, so it reflects the request even if
        // a later step returns early.
        if (playerFragment == null || previewEdit != isPreviewEdit) {
            previewEdit = isPreviewEdit;

            if (isPreviewEdit) {
                // Options restored in onCreate are kept, so a recreated editor sees the same paths
                // and inputs.
                if (editOptions == null) {
                    editOptions = new VideoEditOptions();
                    editOptions.materialId = materialItem.biId;
                    editOptions.materialName = materialItem.biName;
                    editOptions.materialUrl = materialItem.getVideoSource();
                    editOptions.inputResourcePath = resourceDir;
                    editOptions.fontResourcePath = fontDir;
                    // Exports go to the cache's data folder, with a trailing separator added for
                    // the editor.
                    File outputVideoFile = AppCacheFileUtil.getCacheDir("data");
                    if (outputVideoFile == null) {
                        Log.e(TAG, "switchVideoPlayer: cacheFile is null");
                        return;
                    }
                    String path = outputVideoFile.getAbsolutePath();
                    checkFolderExists(path);
                    // For example, /c/data becomes /c/data/.
                    editOptions.outputVideoPath = path + File.separator;
                    editOptions.coverUrl = materialItem.getPreviewImgUrl();
                    editOptions.setInputBeanList(materialItem.inputList);
                    editOptions.videoInputBean = materialItem.videoInput;
                    editOptions.videoOutputBean = materialItem.videoOutput;
                    editOptions.isAutoPlay = isAutoPlay;
                    // Preset inputs come from the SendToParams; they are null-derived when the
                    // fragment was not opened through a share.
                    editOptions.presetInputData = SystemSendToHelper.toPresetInputData(this.sendToParams);
                    editOptions.isShowWaterMaterBtn = !isMember();
                    editOptions.watermarkBtnListener = this.waterBtnListener;
                    if (!isMember()) {
                        StatsReporter.getInstance().report("MaterialProActionShow", "waterClose");
                    }

                    // For picture and GIF materials, the editor's playback controls are disabled.
                    if ("local_sdk_pic".equals(materialItem.biCateType) || "local_sdk_gif".equals(materialItem.biCateType)) {
                        editOptions.disableControlButtons = Boolean.TRUE;
                    }
                }

                // The face configuration request runs on the io scheduler and its result is
                // delivered on the main thread. Both success and error end by showing the editor,
                // so a failed request only skips the face marking.
                if (!hasEditPlayer()) { // 还没有 PlayerFragment
                    // 素材人脸配置
                    Axis.Companion.getService(MaterialEditService.class).getAiExtConf()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(new Observer<RestResponse<Object>>() {
                                @Override
                                public void onSubscribe(@NotNull Disposable disposable) {

                                }

                                // The returned data is used to mark which inputs need face
                                // detection before the editor is created.
                                @Override
                                public void onNext(@NotNull RestResponse<Object> restResponse) {
                                    setInputBeanAndShowPlayer(restResponse.data);
                                }

                                // On error the editor still opens, just without face-detection
                                // marks.
                                @Override
                                public void onError(@NotNull Throwable throwable) {
                                    showVideoPlayer();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                }
            } else {
                StatsReporter.getInstance().report("MaterialLocalVideoEditPreview", materialItem.biName == null ? "null" : materialItem.biName);
                // The preview fragment is replaced only when the current child is not already a
                // MaterialPreviewFragment.
                String videoPath = materialItem.getPreviewVideo();
                if (playerFragment == null || !(playerFragment instanceof MaterialPreviewFragment)) { // 还没有 PlayerFragment
                    MaterialPreviewFragment.Option option = null;
                    // Picture and GIF materials get an image-only preview that is not a result
                    // page.
                    if ("local_sdk_pic".equals(materialItem.biCateType) || "local_sdk_gif".equals(materialItem.biCateType)) {
                        option = new MaterialPreviewFragment.Option();
                        option.setJustForImagePreview(true);
                        option.setResultPage(false);
                    }
                    playerFragment = MaterialPreviewFragment.newInstanceWithVideos(videoPath, materialItem.getPreviewImgUrl(), option, materialItem.previewVideos);
                    final androidx.fragment.app.FragmentTransaction fragmentTx = getChildFragmentManager().beginTransaction();
                    fragmentTx.replace(R.id.video_play_container, playerFragment);
                    // Commits even after state saving, so a switch that arrives late does not
                    // throw.
                    fragmentTx.commitAllowingStateLoss();
                }
                // Tells Sly subscribers that the preview is now the current child.
                Sly.Companion.postMessage(new PreviewFragmentChanged(true));
            }
        }
    }

    /**
     * Creates the folder when missing and reports if it cannot. mkdir creates only the last path
     * segment, so the parent must already exist.
     */
    public final void checkFolderExists(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.error(TAG, "checkFolderExists empty");
            return;
        }
        File folder = new File(path);
        // An existing folder skips mkdir. A failed mkdir is logged and reported, but the caller
        // carries on with the path.
        if (!folder.exists() && !folder.mkdir()) {
            Logger.error(TAG, "checkFolderExists mkdir failed path=" + path);
            HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.FOLDER_NOT_EXISTS, path, "", "", "");
            return;
        }
        Log.i(TAG, "checkFolderExists exists path=" + path);
        Logger.info(TAG, "checkFolderExists exists path=" + path);
    }

    /**
     * Marks face-detection inputs in the editor options using the server's data, then opens the
     * editor.
     */
    public final void setInputBeanAndShowPlayer(Object o) {
        FaceDetectUtilKtKt.markNeedFaceDetection(o, editOptions.inputBeanList);
        showVideoPlayer();
    }

    /**
     * Creates the editor fragment and puts it into the player container, then attaches a fresh
     * input interceptor to it. Any failure, including VideoEditException, is reported rather than
     * thrown.
     */
    public final void showVideoPlayer() {
        try {
            // editOptions must be set, which also guarantees that reportInitError can read its
            // fields.
            if (getActivity() == null || editOptions == null || !isAdded()) {
                return;
            }

            playerFragment = createEditPlayer();
            androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
            fm.setCustomAnimations(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
            // The tag must match the one onCreate looks up after recreation.
            fm.replace(R.id.video_play_container, playerFragment, "tag_video_fragment");
            fm.commitAllowingStateLoss();
            // Tells Sly subscribers that the editor, not the preview, is now showing.
            Sly.Companion.postMessage(new PreviewFragmentChanged(false));
            // The editor's ad-locked inputs ask the input ad gate through InterceptorHolder.
            if (inputInterceptor != null) {
                inputInterceptor.release();
            }
            // The interceptor needs the activity, the material and the new editor before it can
            // load its ad.
            inputInterceptor = new MaterialInputInterceptor();
            inputInterceptor.setActivity(getActivity());
            inputInterceptor.setMaterial(materialItem);
            inputInterceptor.setFragment(playerFragment);
            inputInterceptor.loadAd();
        } catch (VideoEditException e) {
            reportInitError(e);
        } catch (Exception e) {
            reportInitError(e);
        }
    }

    /** The template editor this host shows (the v2 editor; MaterialLocalVideoEditFragment2 shows the SkyMedia one). */
    protected Fragment createEditPlayer() throws VideoEditException {
        return VideoEditApi.createEditFragment(getActivity(), editOptions);
    }

    /**
     * Only a VideoEditFragment2 counts as the editor. The preview fragment and a null player do
     * not.
     */
    protected boolean hasEditPlayer() {
        return playerFragment instanceof VideoEditFragment2;
    }

    /** Stops the running export of the editor. */
    protected void cancelEditPlayerSave() {
        ((VideoEditFragment2) playerFragment).cancelSave();
    }

    /**
     * Sizes the cover as a square with the screen width minus 20 dp. For example, a 1080 px screen
     * at density 3 gives 1020 by 1020 px.
     */
    public final void initCoverView() {
        coverView = (ImageView) findViewById(R.id.iv_cover);
        // Despite its name, this value is used for both the width and the height.
        float height = (DensityUtil2.getScreenWidth() - DensityUtil2.dpToPxF(20.0F));

        ViewSizeUtils.setViewSize(coverView, height, 1.0F * height);
    }

    /**
     * Reports an editor setup failure to the toast, Crashlytics, stats and Hiicat. It relies on
     * editOptions being non-null, which showVideoPlayer ensures before calling.
     */
    public final void reportInitError(Exception e) {
        if (e instanceof VideoEditException) {
            VideoEditException editException = (VideoEditException) e;
            ToastUtil.showToast(editException.getUiTips());
        }

        FirebaseCrashlytics.getInstance().recordException(e);
        StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "初始化本地素材编辑功能失败", buildReportMap(e.toString()));

        // Material id, name and URL come from editOptions rather than from the item, so they show
        // what the editor was actually given.
        HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.LOAD_TEMPLATE_FAIL, e.getLocalizedMessage(),
                editOptions.materialId, editOptions.materialName, editOptions.materialUrl);
    }

    /**
     * Unzips the package into resourceDir and then opens the editor, with autoplay set by
     * needPlay. The subscription is tracked, so onDestroy cancels it.
     */
    public final void unzipResource(boolean needPlay) {
        // A second call while an unzip or download is running is ignored.
        if (this.resourceUnzipping) {
            return;
        }
        this.resourceUnzipping = true;
        Logger.info(TAG, "unzip Begin:" + resourceFile.getAbsolutePath());
        MaterialResUtils.unzipAndMap(videoSource, resourceFile.getAbsolutePath(), resourceDir)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Tracking the subscription lets disposeAll stop a late onNext from
                        // touching a destroyed view.
                        trackDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object object) {
                        resetUnzipping();
                        playerReady = true;
                        // The editor opens only after the flags are set, because
                        // checkStorageAndExport needs playerReady and a cleared unzipping flag.
                        switchVideoPlayer(true, needPlay);
                        Logger.info(TAG, "unzip Success:" + resourceFile.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "unZipResource failed", buildReportMap(e.getMessage()));
                        resetUnzipping();
                        ToastUtil.showError(R.string.str_app_prepare_material_fail);
                        Logger.error(TAG, "unzip Failed:" + resourceFile.getAbsolutePath(), e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 资源可用时准备播放器（已在预览编辑中则跳过）
    public final void tryUnzipResource() {
        // Also called after unlock events and after a font-list fetch, when the state may have
        // changed.
        if (playerReady && previewEdit) {
            return;
        }
        int state = getDownloadState();
        // Only the states that mean everything is local lead to an unzip; -1 does nothing here.
        if (state == 0 || state == 2 || state == 3 || state == 4) {
            unzipResource(true);
        }
    }

    /**
     * 加载广告
     */
    public final void loadAds() {
        // Nothing is loaded for members or for items that are not ad-locked. The A/B test then
        // chooses between the interstitial and the rewarded ad, and the choice is stored in
        // useRewardAd.
        if (canShowAd()) {
            ABTestService abTestService = Axis.Companion.getService(ABTestService.class);
            ABTestData abTestData = abTestService.getCurAbInfo();
            GpAdIds admobIds = GpAdIdConfig.INSTANCE.getAdmobIds();
            if (abTestData != null && admobIds != null) {
                // An A/B ad-test value of 0 selects the interstitial ad; any other value selects
                // the rewarded ad.
                if (abTestData.getAdTest() == 0) {
                    useRewardAd = false;
                    GpAdService gpAdService = Axis.Companion.getService(GpAdService.class);
                    if (gpAdService != null) {
                        interstitialAd = gpAdService.interstitialAdService();
                        interstitialAdId = admobIds.getMaterialInterstitialAdId();
                        if (interstitialAd != null && interstitialAdId != null) {
                            // The callback's onPlacementReward is what later starts the export.
                            interstitialAd.load(requireContext(), interstitialAdId, interstitialCallback);
                        }
                    }
                } else {
                    useRewardAd = true;
                    GpAdService gpAdService = Axis.Companion.getService(GpAdService.class);
                    if (gpAdService != null) {
                        rewardAd = gpAdService.rewardAdService();
                        rewardAdId = admobIds.getMaterialRewardedAdId();
                        if (rewardAd != null && rewardAdId != null) {
                            // rewardCallback tracks whether the reward was earned before it allows
                            // the export.
                            rewardAd.load(requireContext(), rewardAdId, rewardCallback);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示开屏广告
     */
    public final void loadSplashAd() {
        //印度拒绝所有admob
        IndiaCheckService indiaCheckService = Axis.Companion.getService(IndiaCheckService.class);
        // Returns when IndiaCheckService.admobAdLoadDisable() is true.
        if (indiaCheckService != null && indiaCheckService.admobAdLoadDisable()) {
            return;
        }
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        // Only non-members get a splash ad. The loader is shown only if it is already ready, and
        // it is released right after show is called.
        if (!loginService.isMember()) {
            GpAdService gpAdService = Axis.Companion.getService(GpAdService.class);
            GpAdIds admobIds = GpAdIdConfig.INSTANCE.getAdmobIds();
            if (admobIds != null) {
                splashAdId = admobIds.getSplashAdId();
                if (splashAdId != null && gpAdService != null) {
                    splashAd = gpAdService.splashAdService();
                    // An ad that is not ready is skipped silently, so a press on submit is never
                    // delayed by loading.
                    if (splashAd != null && splashAd.isReady()) {
                        splashAd.show(getActivity(), splashAdId);
                        splashAd.release();
                    }
                }
            }
        }
    }

    /**
     * 显示广告
     */
    public final boolean showAdIfReady() {
        // Returns true when an ad flow took over the export, and false when the caller should
        // export itself.
        if (canShowAd() && getActivity() != null) {
            ABTestService abTestService = Axis.Companion.getService(ABTestService.class);
            ABTestData abTestData = abTestService.getCurAbInfo();
            GpAdIds admobIds = GpAdIdConfig.INSTANCE.getAdmobIds();
            if (abTestData != null && admobIds != null) {
                // In the interstitial arm it returns true whether or not show was called. The
                // caller therefore skips its own export, which is left to onPlacementReward.
                if (abTestData.getAdTest() == 0) {
                    if (interstitialAd != null && interstitialAdId != null) {
                        interstitialAd.show(getActivity(), interstitialAdId);
                    }
                    // The caller skips its own export after this return.
                    return true;
                }
                // The rewarded arm asks for consent first, and only when the ad is ready.
                // Otherwise control falls through to return false and the caller exports directly.
                if (rewardAd != null && rewardAdId != null && rewardAd.isReady()) {
                    AlertDialogHolder adDialog = new AlertDialogHolder(getActivity());
                    adDialog.setCancelTextRes(com.ai.fly.R.string.cancel);
                    adDialog.setOkTextRes(com.ai.fly.R.string.material_reward_ad_yes);
                    adDialog.setMessageRes(com.ai.fly.R.string.material_reward_ad_tips);
                    adDialog.setOnButtonClickListener(this::onRewardAdDialogClick);
                    adDialog.show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Button 1 shows the rewarded ad, and button 0 only closes the dialog.
     */
    private void onRewardAdDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case 1:
                dialog.dismiss();
                if (rewardAd != null && rewardAdId != null) {
                    rewardAd.show(getActivity(), rewardAdId);
                }
                break;
            case 0:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Interstitial events. onPlacementReward starts the export; showing the ad closes the player,
     * and closing the ad releases it.
     */
    public PlacementListener interstitialCallback = new PlacementListener() {

        // Export runs with the watermark flag true only for items with a positive watermark when
        // isMember is false.
        @Override
        public void onPlacementReward(String adId, int errorCode) {
            checkStorageAndExport(materialItem.watermark > 0 && !isMember());
            Logger.debug("AdService", "onAdFailedToShow errorMessage:" + adId + " errorCode:" + errorCode);
        }

        @Override
        public void onPlacementClosed(String adId) {
            Logger.debug("AdService", "onClosed  adId:" + adId);
            // An empty ad id is ignored. Otherwise the current player, assumed to be Lifecycle2,
            // is released.
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            ((Lifecycle2) playerFragment).release();
        }

        // The player is paused while the ad covers it.
        @Override
        public void onPlacementShown(String adId) {
            Logger.debug("AdService", "onAdOpened  adId:" + adId);
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            ((Lifecycle2) playerFragment).close();
        }
    };

    /**
     * Rewarded ad events. Export starts from onRewardVerified, and also from onAdFailed when
     * rewarded was already set by onAdClosed.
     */
    public RewardListener rewardCallback = new RewardListener() {

        // Set once by onAdClosed and never cleared, so it holds for the life of this callback.
        public boolean rewarded = false;

        @Override
        public void onAdLoaded(String adId) {
            Logger.debug("AdService", "onAdOpened  adId:" + adId);
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            ((Lifecycle2) playerFragment).close();
        }

        @Override
        public void onReward(String adId, int code, String errorMessage) {
        }

        // Starts the export with the same watermark rule as the other ad paths.
        @Override
        public void onRewardVerified(String adId, String errorMessage, int errorCode) {
            checkStorageAndExport(materialItem.watermark > 0 && !isMember());
            Logger.debug("AdService", "onAdFailedToShow adId:" + adId + " errorMessage:" + errorMessage);
        }

        @Override
        public void onAdClicked(String adId) {
        }

        // Releases the player. If the reward was already earned, it also runs onWatermarkAdClosed,
        // which exports and records when the ad was watched.
        @Override
        public void onAdFailed(String adId) {
            Logger.debug("AdService", "onClosed  adId:" + adId);
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            ((Lifecycle2) playerFragment).release();
            if (rewarded) {
                onWatermarkAdClosed();
            }
        }

        // Only sets the flag; the export itself is triggered elsewhere.
        @Override
        public void onAdClosed(String adId) {
            Logger.debug("AdService", "onUserEarnedReward  adId:" + adId);
            rewarded = true;
        }
    };

    /**
     * Exports and stores the current time in milliseconds under the item's key, for example
     * "today_watch_ad_lock_" followed by the biId.
     */
    public final void onWatermarkAdClosed() {
        checkStorageAndExport(materialItem.watermark > 0 && !isMember());
        String key = KV_AD_WATCH_TIME + materialItem.biId;
        PrefsUtil.putString(key, "" + new Date().getTime());
    }

    /**
     * Loads the preview image into the cover with a default placeholder and makes the cover
     * visible. An empty URL still shows the cover, with no image loaded.
     */
    public final void loadPreviewImage() {
        final String url = materialItem.getPreviewImgUrl();
        if (!TextUtils.isEmpty(url)) {
            final IImageService imageService = Axis.Companion.getService(IImageService.class);
            if (imageService != null) {
                imageService.universalLoadUrl(url, coverView, R.drawable.default_pic_material_library, -1);
            }
        }
        // The cover stays visible until the recorder reports RECORDING.
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the download/unzip guard so retryDownload and unzipResource may run again.
     */
    public final void resetUnzipping() {
        this.resourceUnzipping = false;
    }


    /**
     * Combines the item's lock level with local readiness. For levels 0 and 2 it returns -1 when
     * the package, a font or a model is missing. Level 0 returns MaterialLockUtils.getDuration
     * when ready, and level 2 returns 2. Any other level is returned unchanged.
     */
    public final int getDownloadState() {
        int state = MaterialLockUtils.getLockLevel(materialItem);
        switch (state) {
            case 0: {
                // All four checks must pass: the package file exists, no font is missing and every
                // required model is loaded.
                if (resourceFile != null && resourceFile.exists() && !hasUnloadedFonts() && !isVenusNotLoaded()) {
                    return MaterialLockUtils.getDuration(materialItem);
                }
                return -1;
            }
            case 2:
                if (resourceFile != null && resourceFile.exists() && !hasUnloadedFonts() && !isVenusNotLoaded()) {
                    return state;
                }
                return -1;
        }
        // For levels other than 0 and 2, local files are not checked.
        return state;
    }

    /**
     * Opens the share-lock dialog for the item. Choosing to share there leads to shareToWhatsApp.
     */
    public final void showShareDialog() {
        shareDialog = new ShareLockDialog(getActivity(), materialItem);
        // The dialog provides the text and the optional screenshot to share.
        shareDialog.setCallback((item, filePath, shareImagePath) -> shareToWhatsApp(item, filePath, shareImagePath));
        shareDialog.showDialog();
    }

    /**
     * Builds a send intent aimed at the com.whatsapp package, with the text, the image, or both.
     * The optional APK is then added, and the intent is started from the activity. With nothing to
     * share, it shows a failure toast and closes the dialog.
     */
    private void shareToWhatsApp(MaterialItem item, String filePath, File shareImagePath) {
        try {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            boolean hasItem = false;
            if (!TextUtils.isEmpty(filePath)) {
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, filePath);
                hasItem = true;
            }
            // The image goes out as a content URI from FileUris, with a read grant so the
            // receiving app can open it.
            if (shareImagePath != null && shareImagePath.exists()) {// 分享图片
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(RuntimeContext.getApplicationContext(), shareImagePath));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                hasItem = true;
            }
            // attachVFlyApk may turn this into a multi-file send before it is launched.
            if (hasItem) {
                attachVFlyApk(shareIntent, shareImagePath);
                Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    registerShareListener();
                    // The listener is registered before the launch, and sharingWhatsApp is set
                    // after, so the result callback can report once.
                    activity.startActivityForResult(shareIntent, 2020);
                    sharingWhatsApp = true;
                    reportWhatsAppShareClick();
                }
            } else {
                ToastUtil.showToast(R.string.str_share_fail);
                shareDialog.dismissDialog();
            }
        } catch (Exception e) {
            Logger.errorFormat(TAG, e, "shareLockDialog deal click fail");
        }
    }

    /**
     * Reports a share click with the id, the name, and whether an APK would be attached, using the
     * same conditions as attachVFlyApk except the screenshot check.
     */
    public final void reportWhatsAppShareClick() {
        final HashMap<String, String> params = new HashMap<>();

        params.put("id", materialItem != null ? materialItem.biId : "");
        params.put("name", materialItem != null ? materialItem.biName : "");
        VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
        // "apk" is "true" only when the item asks for the file (shareWidthVFlyApkFile > 0) and the
        // service gives a non-empty path.
        if (materialItem.biRequiredExt != null && materialItem.biRequiredExt.shareWidthVFlyApkFile > 0
                && apkService != null && !TextUtils.isEmpty(apkService.fetchApkPath())) {
            params.put("apk", "true");
        } else {
            params.put("apk", "false");
        }
        StatsReporter.getInstance().reportWithParams("MaterialEditWAShareClick", "", params);
        Logger.info("whatsAppShare share click 1 " + params.get("apk"));
    }

    /**
     * When the item asks for the APK and a screenshot exists, the single-image intent becomes a
     * multi-file send: the screenshot URI first, then the APK URI.
     */
    public final void attachVFlyApk(Intent whatsAppIntent, File sharedShot) {
        if (materialItem.biRequiredExt != null && materialItem.biRequiredExt.shareWidthVFlyApkFile > 0
                && sharedShot != null) {
            final VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
            if (apkService != null) {
                final String apkPath = apkService.fetchApkPath();
                if (!TextUtils.isEmpty(apkPath)) {
                    // The single stream extra is removed before the list of URIs is added under
                    // the same key.
                    whatsAppIntent.removeExtra(Intent.EXTRA_STREAM);
                    whatsAppIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    whatsAppIntent.setType("*/*");
                    whatsAppIntent.putExtra("skip_preview", true);
                    ArrayList<Uri> uris = new ArrayList<>();
                    Uri shotUri = FileUris.getFileUri(RuntimeContext.getApplicationContext(), sharedShot);
                    uris.add(shotUri);
                    final File apk = new File(apkPath);
                    Uri apkUri = FileUris.getFileUri(RuntimeContext.getApplicationContext(), apk);
                    uris.add(apkUri);
                    whatsAppIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
            }
        }
    }

    /**
     * Registers the fragment for share results; onShareSuccess and onShareFail then react only to
     * the "WA" type.
     */
    public final void registerShareListener() {
        final ShareService shareService = Axis.Companion.getService(ShareService.class);
        if (shareService != null) {
            shareService.registerWhatsAppShareListener(this);
        }
    }

    /**
     * Called after any WA result and in onDestroy, so the service does not keep this fragment.
     */
    public final void unregisterShareListener() {
        final ShareService shareService = Axis.Companion.getService(ShareService.class);
        if (shareService != null) {
            shareService.unRegisterWhatsAppShareListener(this);
        }
    }

    /**
     * 初始化字体库资源
     */
    public final void loadFonts(boolean loadOrigin) {
        // Fetches the font list when fonts are still missing and the fetch is owed. With
        // loadOrigin true, its completion also continues the download chain. A call during a
        // running fetch still records loadOrigin before returning, so that fetch continues the
        // chain.
        if (loadOrigin && !fontsLoaded) {
            fontsLoaded = true;
        }
        // fontsLoaded is set above before this guard, so a submit press during a background fetch
        // still upgrades it.
        if (fontLoading) {
            return;
        }
        // With no network, it returns after a toast and leaves fontLoading false.
        if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
            ToastUtil.showError(R.string.str_null_network);
            Log.e(TAG, "initFontBean 网络不可用");
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Only a missing font with the fetch still owed goes on; every other case just returns.
        if (hasUnloadedFonts() && !needLoadFonts) {
            showLoadingView(getActivity().getString(com.ai.fly.R.string.str_app_font_prepare_tips));
        } else {
            fontLoading = false;
            return;
        }

        // Set before subscribing, so a second call during the fetch returns at the guard above.
        fontLoading = true;
        MaterialResUtils.fetchFontList(fontDir, fontNameList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FontItem>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so disposeFontLoading can remove this one subscription without
                        // clearing the others.
                        fontDisposable = disposable;
                        trackDisposable(disposable);
                    }

                    @Override
                    public void onNext(ArrayList<FontItem> fontBeanList) {
                        // Disposing after the first list means later emissions are ignored.
                        disposeFontLoading();
                        hideLoadingView();
                        // Marks the fetch as done, so the next submit downloads the font files
                        // instead of fetching again.
                        needLoadFonts = true;

                        if (fontBeanList != null) {
                            fontBeans = fontBeanList;
                            refreshSubmitState();
                            // With the chain requested, it unzips when ready. For state -1 it
                            // downloads the fonts, or the package if no font is missing.
                            if (fontsLoaded) {
                                int state = getDownloadState();
                                if (state == 0 || state == 2 || state == 4 || state == 3) {
                                    unzipResource(false);
                                } else if (state == -1) {
                                    if (hasUnloadedFonts()) {
                                        downloadFonts();
                                    } else {
                                        retryDownload(3, 0);
                                    }
                                }
                            } else {
                                // Without the chain, it only prepares the editor if the resources
                                // are already local.
                                tryUnzipResource();
                            }
                        }

                        Logger.info(TAG, "init Font Bean Success");
                    }

                    // On failure the flags are reset so a later call can fetch again;
                    // needLoadFonts stays false.
                    @Override
                    public void onError(Throwable e) {
                        disposeFontLoading();
                        hideLoadingView();
                        ToastUtil.showError(com.ai.fly.R.string.str_app_prepare_font_fail);
                        Logger.error(TAG, "init Font Bean Failed", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "getFont complete");
                    }
                });
    }

    /**
     * Set by loadFonts(true). It makes a completed font fetch continue into the downloads, and
     * nothing in this class clears it.
     */
    public boolean fontsLoaded = false;

    /**
     * Ends the font fetch and clears fontLoading so loadFonts may run again.
     */
    public final void disposeFontLoading() {
        // Removing the subscription from the composite also disposes it.
        removeDisposable(fontDisposable);
        fontDisposable = null;
        fontLoading = false;
    }

    /**
     * Skips null, so a fetch that never subscribed can still be cleaned up.
     */
    public final void removeDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.remove(disposable);
        }
    }

    /**
     * Adds the subscription so disposeAll cancels it later.
     */
    public final void trackDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * clear() disposes everything but leaves the composite usable.
     */
    public final void disposeAll() {
        compositeDisposable.clear();
    }

    /**
     * The batch was started with the same hashCode() key, so this cancels that batch; the flag is
     * reset for the next download.
     */
    public final void cancelFontDownload() {
        DownloadApi.cancel(hashCode());
        fontDownloading = false;
    }

    /**
     * 下载字体库资源
     */
    public final void downloadFonts() {
        // Downloads every missing font with a URL in one batch, showing a cancellable dialog. When
        // no such font exists, it goes straight to the package download with 3 tries.
        List<FontItem> fonts = getValidFonts();
        if (fonts == null || fonts.size() <= 0) {
            retryDownload(3, 0);
            return;
        }

        // A second batch is not started while one is running.
        if (fontDownloading) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
            ToastUtil.showError(R.string.str_null_network);
            return;
        }

        final FragmentActivity lifecycleActivity = getActivity();
        if (lifecycleActivity == null) {
            return;
        }

        // The dialog is created once and reset for each batch.
        if (fontDialog == null) {
            fontDialog = new CommonProgressDialog(lifecycleActivity);
            fontDialog.setCanceledOnTouchOutside(false);
        }
        fontDialog.setMessage(R.string.str_app_download_font);
        fontDialog.setProgress(0);
        fontDialog.setOnCancelListener(this::onFontDialogCancel);

        fontDownloading = true;

        fontDialog.show();

        // Index i of urls pairs with index i of paths, so each file lands at its font's local
        // path.
        List<String> urls = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (FontItem font : fonts) {
            urls.add(font.fontPath);
            paths.add(font.localPath);
        }

        // The first listener follows the whole batch, and the second marks each font as its own
        // file finishes.
        DownloadApi.downloadBatchWithCallbacks(hashCode(), urls, paths, new DownloadListener2<BatchResult>() {

            public long startTime = 0;
            public int curProgress = 0;

            @Override
            public void onSubscribe(Object requestHash, Disposable disposable) {
                // The bar starts at 10 once the request subscribes.
                updateFontProgress(10);
                startTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onLoading(Object requestHash, BatchResult batchResult) {
                // For example, a batch progress of 0.42 shows 42, unless a higher value was
                // already shown.
                int progress = (int) (batchResult.progress * 100f);
                updateFontProgress(progress);
            }

            // When the whole batch succeeds, it continues to the unzip or the package download,
            // based on the refreshed state.
            @Override
            public void onSuccess(Object requestHash, BatchResult batchResult) {
                Logger.info(TAG, "onMultiSuccess");
                // Ends the batch and clears fontDownloading, so a later call may start a new one.
                cancelFontDownload();
                dismissFontDialog();
                refreshSubmitState();

                final int state = getDownloadState();
                if (state == 0 || state == 2 || state == 4 || state == 3) {
                    unzipResource(false);
                } else if (state == -1) {
                    retryDownload(3, 0);
                }
                // Clears fontLoading, which a batch may have inherited from an earlier fetch.
                fontLoading = false;

            }

            // On failure it logs every URL and the elapsed seconds, for example 7300 ms gives 7,
            // then reports the failure and shows a network or download toast.
            @Override
            public void onFailure(Object requestHash, BatchResult batchResult) {
                long endTime = SystemClock.elapsedRealtime();
                // Integer division drops the fraction of a second.
                long consumeTime = (endTime - startTime) / 1000;
                String url = "";
                for (Object o : urls) {
                    url += " # " + o;
                }
                Logger.errorFormat(TAG, batchResult.error, "Download Fonts failed: url=%s ,consumeTime=%d ,curProgress=%d", url, consumeTime, curProgress);
                cancelFontDownload();
                dismissFontDialog();
                StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "下载字体失败", buildReportMap(batchResult.error == null ? "下载字体失败" : batchResult.error.getMessage()));
                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    ToastUtil.showError(R.string.str_null_network);
                } else {
                    ToastUtil.showError(R.string.str_app_download_fail);
                }
            }

            // Monotonic percentage for the font dialog, shown only while the dialog is visible and
            // the fragment is attached.
            public final void updateFontProgress(int progress) {
                if (fontDialog == null || !fontDialog.isShowing() || getActivity() == null || !isAdded()) {
                    return;
                }
                curProgress = Math.max(progress, curProgress);
                fontDialog.setProgress(curProgress);

            }
        }, new DownloadListener2<DownloadResult2>() {
            // Marking each file as it finishes lets a retry after a partial failure download only
            // the fonts that are still missing.
            @Override
            public void onSuccess(Object requestHash, DownloadResult2 result) {
                markFontDownloaded(result.url, result.filePath);
            }

            @Override
            public void onFailure(Object requestHash, DownloadResult2 result) {
            }
        });
    }

    /**
     * Marks the first entry whose URL and local path both match. A URL with a different path is
     * left unmarked.
     */
    public final void markFontDownloaded(String url, String filePath) {
        if (this.fontBeans != null) {
            for (FontItem fontItem : this.fontBeans) {
                if (TextUtils.equals(fontItem.fontPath, url)) {
                    if (TextUtils.equals(fontItem.localPath, filePath)) {
                        fontItem.downloaded = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns a list of fonts not yet downloaded that have a URL. It returns null when there are
     * no entries, and an empty list when none qualify; downloadFonts treats both as nothing to
     * download.
     */
    public final List<FontItem> getValidFonts() {
        if (this.fontBeans != null && this.fontBeans.size() > 0) {
            List<FontItem> bestFonts = new ArrayList<>();
            for (FontItem fontItem : this.fontBeans) {
                if (!fontItem.downloaded && !TextUtils.isEmpty(fontItem.fontPath)) {
                    bestFonts.add(fontItem);
                }
            }
            return bestFonts;
        }
        return null;
    }

    /**
     * Builds the common report payload. net_type is the network type, or "netDisable" when not
     * connected.
     */
    public final HashMap<String, String> buildReportMap(String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result_msg", from);
        String netType = NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext());
        if (!NetworkUtils.isNetworkConnected(RuntimeContext.getApplicationContext())) {
            netType = "netDisable";
        }
        map.put("net_type", netType);
        return map;
    }

    /**
     * Starts a package download and unzip with the given remaining tries. At 0 or less it reports
     * a final failure, closes the dialog and shows a toast instead.
     */
    public final void retryDownload(int count, final int curProgress) {
        // For example, a chain started with 3 tries reaches this branch after three failures on a
        // connected network.
        if (count <= 0) {
            StatsReporter.getInstance().reportWithParams("MaterialLocalVideoLoadingResourceFail", "下载素材包失败", buildReportMap("retryCount <= 0"));
            long endTime = System.currentTimeMillis();
            // The cost is measured from the last START status. The report passes it as whole
            // seconds and as milliseconds.
            long cost = (int) (endTime - downloadStartTime);
            viewModel.reportSourceDownload(materialItem.biId, 2, (int) (cost / 1000), cost, videoSource, "retryCount <= 0");
            resetUnzipping();
            dismissDownloadDialog();
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                ToastUtil.showError(R.string.str_null_network);
            } else {
                ToastUtil.showError(R.string.str_app_download_fail);
            }
            Logger.warn(TAG, "retry count = " + count + ", downloadProgress = " + curProgress);
            return;
        }

        // Returns while a download or unzip holds the guard, so only one runs at a time.
        if (resourceUnzipping) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
            ToastUtil.showError(R.string.str_null_network);
            dismissDownloadDialog();
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The view model reports progress and results through the observer set up in initListener.
        viewModel.downloadAndUnzip(count, curProgress, videoSource, resourceFile.getAbsolutePath(), resourceDir);
    }

    /**
     * Cancelling the font dialog stops the batch, then informs the user and reports the cancel.
     */
    private void onFontDialogCancel(DialogInterface dialog) {
        cancelFontDownload();
        dismissFontDialog();

        ToastUtil.showInfo(R.string.str_app_cancel_down_font);

        StatsReporter.getInstance().report("MaterialLocalVideoDownloadCancelClick", materialItem.biName);
    }

    /**
     * Cancelling the download dialog asks the view model to cancel; the cancel status then reaches
     * the observer.
     */
    private void onDownloadDialogCancel(DialogInterface dialog) {
        viewModel.cancelExport();
    }

    /**
     * The field is cleared after dismissing, so showProgressDialog builds a new dialog next time.
     */
    public final void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            try {
                downloadDialog.dismiss();
            } catch (Exception e) {
            }
            // This clearing happens only when the dialog was showing; a hidden dialog is kept.
            downloadDialog = null;
        }
    }

    /**
     * Unlike the download dialog, the font dialog object is kept for reuse.
     */
    public final void dismissFontDialog() {
        if (fontDialog != null && fontDialog.isShowing()) {
            try {
                fontDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the save dialog if it is showing; failures while dismissing are ignored.
     */
    public final void dismissSaveProgressDialog() {
        if (saveDialog != null && saveDialog.isShowing()) {
            try {
                saveDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only reports which button was pressed; the dialog service handles the install itself.
     */
    private void onAppInstallLockClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            StatsReporter.getInstance().reportWithContext(getContext(), "MaterialLocalVideoAppInstallLockConfirmClick", materialItem.biId);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            StatsReporter.getInstance().reportWithContext(getContext(), "MaterialLocalVideoAppInstallLockCancelClick", materialItem.biId);
        }
    }

    /**
     * Stops an export at the user's request. It closes the dialog, reports the cancel, tells the
     * editor to stop saving, stops the synthetic ticks and reports how long the user waited.
     */
    private void onSaveCancelClick(View v) {
        dismissSaveProgressDialog();
        ToastUtil.showInfo(R.string.str_app_cancel_generate);

        HashMap<String, String> map = new HashMap<>();
        map.put("material_id", materialItem.biId);
        map.put("material_name", materialItem.biName);
        map.put("from", "material_edit");
        map.put("sdkEngine", materialItem.sdkEngine + "");
        StatsReporter.getInstance().reportWithParams("MaterialLocalVideoSaveCancelClick", "", map);

        // Cleared before cancelling, so the next save dialog shows the generating text.
        saving = false;
        cancelEditPlayerSave();

        if (exportCallback != null) {
            exportCallback.removeProgressMessages();
        }

        // For example, cancelling 12.8 s after the dialog appeared reports 12.
        long endTime = SystemClock.elapsedRealtime();
        long consumeTime = (endTime - saveStartTime) / 1000;
        viewModel.reportCancelExport(materialItem.biId, (int) consumeTime);
    }

    /**
     * Starts an export only when the editor is open and ready. If less than 10 MB of external
     * storage is free, it shows a dialog whose button closes the activity instead.
     */
    public final void checkStorageAndExport(boolean isSaveWater) {
        // Every one of these must hold; otherwise the user sees a "preparing" toast and nothing
        // starts.
        if (getActivity() == null || resourceUnzipping || !playerReady || !previewEdit) {
            ToastUtil.showInfo(R.string.str_app_material_prepare);
            return;
        }

        long freeSpaceInMb = FileUtils.getFreeExternalMb();
        // For example, 9 MB free shows the dialog, while 10 MB or more exports.
        if (freeSpaceInMb < 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.no_enough_available_size);
            builder.setPositiveButton(R.string.determine, this::onFinishDialogClick);
            builder.create().show();
        } else {
            startExport(isSaveWater);
        }
    }

    /**
     * Closes the dialog, then finishes the host activity.
     */
    private void onFinishDialogClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        getActivity().finish();
    }

    /**
     * Same unlock as onShareSuccess, but run from a posted callback. onResume and onDestroy remove
     * it from the main handler.
     */
    public Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (shareDialog != null && shareDialog.isDialogShowing()) {
                shareDialog.dismissDialog();
            }
            shareDialog = null;
            if (viewModel != null && materialItem != null) {
                viewModel.unlockMaterial(materialItem);
            }
        }
    };

    /**
     * Opens the package download dialog and sets resourceUnzipping. The dialog needs the download
     * ad id, so without one only the flag is set.
     */
    public final void showProgressDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The dialog is built lazily and is rebuilt after dismissDownloadDialog clears it.
        if (downloadDialog == null) {
            GpAdIds admobIds = GpAdIdConfig.INSTANCE.getAdmobIds();
            if (admobIds != null) {
                String materialEditDownloadAdId = admobIds.getMaterialEditDownloadAdId();
                if (materialEditDownloadAdId != null) {
                    downloadDialog = new DownloadProgressDialog(activity, materialEditDownloadAdId);
                    downloadDialog.setCanceledOnTouchOutside(false);
                }
            }
        }

        // The guard is set even without a dialog, so a concurrent retry is still blocked.
        if (downloadDialog == null) {
            resourceUnzipping = true;
            return;
        }
        downloadDialog.setProgress(0);
        downloadDialog.setOnCancelListener(this::onDownloadDialogCancel);
        // The flag is set before showing, so a retry triggered by the dialog appearing is blocked.
        resourceUnzipping = true;
        downloadDialog.show();
    }

    /**
     * Shows the save dialog at 0 with a cancel button and records saveStartTime. The dialog object
     * is created once per fragment.
     */
    public final void showSaveProgress() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The close-button delay comes from the item's showCloseBtn value.
        if (saveDialog == null) {
            saveDialog = new MaterialMakeDialog(activity);
            saveDialog.setCancelableOnOutsideTouch(false);
            saveDialog.setDuration(materialItem.showCloseBtn);
        }

        // The text depends on the saving flag, which onSaveCancelClick clears.
        if (!saving) {
            saveDialog.applyThemeRes(com.ai.fly.R.string.str_app_generate_ing);
        } else {
            saveDialog.applyThemeRes(com.ai.fly.R.string.str_app_save_ing);
        }
        saveDialog.updateProgress(0);
        saveDialog.setCloseClickListener(this::onSaveCancelClick);
        saveDialog.show();
        // Measured with elapsedRealtime, so changes to the wall clock do not affect the cancel
        // report.
        saveStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Ignores updates after the dialog closes or the fragment detaches.
     */
    public final void onUpdateSaveProgressDialog(int progress) {
        if (saveDialog != null && saveDialog.isShowing() && getActivity() != null && isAdded()) {
            saveDialog.updateProgress(progress);
        }
    }

    /**
     * Observes one export run. It shows a synthetic progress bar fed by timed ticks and by real
     * progress, then routes the output by material category. A single instance in exportCallback
     * is reused for every export, so onSubscribe resets its state.
     */
    public class ExportCallback extends ResultObserver<String> {

        /**
         * The highest value shown, driven by both the ticks and the real progress.
         */
        public int progress = 0;
        /**
         * The latest real progress reported by the export.
         */
        public int maxProgress = 0;
        public long startTime = 0;
        public boolean finished;

        /**
         * Resets the progress and starts the ticks, then shows the save dialog and reports the
         * start. The player is closed first so the export runs without playback.
         */
        @Override
        public void onSubscribe(Disposable disposable) {
            // Read later by reportExportSpendTime and the timing log to measure the whole export.
            startTime = SystemClock.elapsedRealtime();
            ((Lifecycle2) playerFragment).close();
            progress = 0;
            scheduleProgressTick();
            showSaveProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("material_id", materialItem.biId);
            params.put("material_name", materialItem.biName);
            params.put("sdkEngine", materialItem.sdkEngine + "");
            params.put("from", "material_edit");
            params.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeContext.getApplicationContext()));
            StatsReporter.getInstance().reportWithParams("MaterialLocalVideoSaveBtnClick", "", params);

            PushShowAdManager.INSTANCE.showAd(getActivity());
            viewModel.reportMakeStart(materialItem.biId);

        }

        /**
         * Retries with the same watermark rule as the ad callbacks.
         */
        private void updateWatermarkFlag() {
            checkStorageAndExport(materialItem.watermark > 0 && !isMember());
        }

        /**
         * Records the failure with custom keys in Crashlytics, then stops the ticks, closes the
         * dialog, reports, and offers a retry that calls checkStorageAndExport again.
         */
        @Override
        public void onFailure(Throwable throwable) {
            CommonService commonService = Axis.Companion.getService(CommonService.class);
            String guid = commonService != null ? commonService.getGuid() : "null";
            if (materialItem != null) {
                Logger.error(TAG, "material id =:" + materialItem.biName);
                Logger.error(TAG, "guid = " + guid);
                Logger.error(TAG, "合成失败:" + throwable.getMessage());
                FirebaseCrashlytics.getInstance().setCustomKey("素材ID", materialItem.biId);
                FirebaseCrashlytics.getInstance().setCustomKey("素材名称", materialItem.biName);
                FirebaseCrashlytics.getInstance().setCustomKey("素材URL", materialItem.resourceURL());
                FirebaseCrashlytics.getInstance().setCustomKey("海度ID", guid);
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }

            // Crashlytics is always updated, but UI work stops here when the fragment has
            // detached.
            if (!isAdded()) {
                return;
            }

            removeProgressMessages();
            dismissSaveProgressDialog();
            Logger.errorFormat(TAG, throwable, "ExportVideo Failed");

            if (materialItem != null && materialItem.biId != null) {
                viewModel.reportMakeLog(materialItem.biId, false);
                HashMap<String, String> map = new HashMap<>();
                map.put("material_id", materialItem.biId);
                map.put("material_name", materialItem.biName);
                map.put("from", "material_edit");
                map.put("sdkEngine", materialItem.sdkEngine + "");
                map.put("reason", throwable.getMessage());
                StatsReporter.getInstance().reportWithParams("MaterialLocalVideoSaveFailed", "", map);

                HashMap<String, String> reportMap = new HashMap<>();
                reportMap.put("bi_id", materialItem.biId);
                reportMap.put("bi_name", materialItem.biName);
                reportMap.put("bi_cate_type", materialItem.biCateType);
                reportMap.put("reason", throwable.getMessage());
                ReportHelper.INSTANCE.buildAndReport(ReportType.MaterialMakeFailed, reportMap);
            }

            // The retry dialog needs a fragment manager and an attached fragment.
            if (getActivity() != null && getFragmentManager() != null && materialItem != null && isAdded()) {
                String reportPage = materialItem.getBiIdOrMateriaId();
                // The first action is the retry and the second does nothing; the numbers and the
                // reportPage are passed through to RetryDialog unchanged.
                new RetryDialog().showDialogWithDismiss(getFragmentManager()
                        , () -> updateWatermarkFlag()
                        , () -> {}
                        , RuntimeInfo.getAppContext().getString(com.ai.fly.R.string.export_error_title)
                        , RuntimeInfo.getAppContext().getString(com.ai.fly.R.string.export_error_btn)
                        , 2
                        , 1
                        , -1L
                        , reportPage);
            }
        }

        /**
         * Picture materials become a JPEG, GIF materials are converted from the video, and all
         * others go to the video result handler.
         */
        @Override
        public void onResultWithExtras(String path, Map<String, String> extras) {
            if (!isAdded()) {
                return;
            }

            if ("local_sdk_pic".equals(materialItem.biCateType)) { // 生成图片
                exportImage(path);
            } else if ("local_sdk_gif".equals(materialItem.biCateType)) {
                exportGif(path);
            } else {
                onVideoExported(path, extras);
            }
        }

        /**
         * The displayed value never goes down and stays at 99 until a result arrives. For example,
         * real progress of 100 shows 99.
         */
        @Override
        public void onProgressChanged(int progress) {
            maxProgress = progress;
            this.progress = Math.max(progress, this.progress);
            // 100 is shown only by onVideoExported or onExportSuccess.
            int p = this.progress >= 100 ? 99 : this.progress;
            onUpdateSaveProgressDialog(p);
        }

        /**
         * Unused; results arrive through onResultWithExtras.
         */
        @Override
        public void onResult(String filePath) {

        }

        /**
         * Removes queued ticks. It is called on every path that ends the export so the bar stops
         * moving.
         */
        public void removeProgressMessages() {
            progressHandler.removeMessages(START_MARQUEE);
        }

        /**
         * Each tick adds 1, capped at 100, and schedules the next one. The bar keeps moving even
         * when the export reports no progress.
         */
        public Handler progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == START_MARQUEE) {
                    // Removing first guarantees at most one tick is queued at a time.
                    progressHandler.removeMessages(START_MARQUEE);
                    progress++;
                    progress = Math.min(progress, 100);
                    onUpdateSaveProgressDialog(progress);

                    scheduleProgressTick();
                }
            }

        };

        /**
         * The delay grows with progress: random 100 to 399 ms below 50, 2000 ms below 75, 3000 ms
         * below 95. At 95 or more, ticking stops.
         */
        public final void scheduleProgressTick() {
            if (progress < 50) {
                progressHandler.sendEmptyMessageDelayed(START_MARQUEE,
                        (int) (Math.random() * 300.0) + 100);
            } else if (progress < 75) {
                progressHandler.sendEmptyMessageDelayed(START_MARQUEE, START_MARQUEE_DELAY);
            } else if (progress < 95) {
                progressHandler.sendEmptyMessageDelayed(START_MARQUEE, 3000L);
            } else {
                // Ticking has reached 95 while the real progress is lower, for example 95 against
                // 60, so a time-out event is reported once ticking stops.
                if (maxProgress < progress && materialItem != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("remark1", materialItem.biId);
                    hashMap.put("remark2", materialItem.biName);
                    HiicatReporter.INSTANCE.reportEvent(HiicatReporter.Hiicat_EventType.EXPORT_TEMPLATE_OUT_OF_TIME, hashMap);
                }
                progressHandler.removeMessages(START_MARQUEE);
            }
        }

    }

    /**
     * Only the editor can provide input images; with the preview, an empty list is returned.
     */
    public List<String> getOutputPaths() {
        if (playerFragment instanceof VideoEditFragment2) {
            return ((VideoEditFragment2) playerFragment).getInputImages();
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns the first path, or null when the list is null or empty.
     */
    public final String getFirstOutputPath() {
        List<String> paths = getOutputPaths();
        return paths != null && paths.size() > 0 ? paths.get(0) : null;
    }

    /**
     * Returns null unless the editor is showing.
     */
    public MusicBean getInputMusic() {
        if (playerFragment instanceof VideoEditFragment2) {
            return ((VideoEditFragment2) playerFragment).getInputMusic();
        }

        return null;
    }

    /**
     * Returns null unless the editor is showing.
     */
    public String getFirstVideoPath() {
        if (playerFragment instanceof VideoEditFragment2) {
            return ((VideoEditFragment2) playerFragment).getFirstVideoPath();
        }
        return null;
    }

    /**
     * Ads apply only to ad-locked items when isMember is false.
     */
    public final boolean canShowAd() {
        if (isMember()) {
            return false;
        }
        return MaterialLockUtils.isAdLocked(materialItem);
    }

    /**
     * A missing LoginService counts as not a member.
     */
    public final boolean isMember() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        if (loginService == null) {
            return false;
        }
        return loginService.isMember();
    }

    /**
     * Pauses the player, reports the show, and opens the install dialog using the item's
     * required-app fields. It relies on biRequiredExt being set and on the player implementing
     * Lifecycle2.
     */
    public final void showAppInstallLock() {
        ((Lifecycle2) playerFragment).close();
        StatsReporter.getInstance().reportWithContext(getContext(), "MaterialLocalVideoAppInstallLockShow", materialItem.biId);
        MaterialLockRequiredInfo required = materialItem.biRequiredExt;
        AppInstallInfo install = new AppInstallInfo(required.app, required.icon, required.title, required.desc, required.url, required.packageName);
        Axis.Companion.getService(IxriNoExtService.class)
                .showAppInstallLockDialog(getActivity(), install, (dialog, which) -> onAppInstallLockClick(dialog, which));
    }

    /**
     * The comment lock dialog is keyed by the item's biId.
     */
    public final void showCommentLock() {
        Axis.Companion.getService(IxriNoExtService.class).showCommentLockDialog(getActivity(), materialItem.biId);
    }

    /**
     * Syncs the pro bar, its animation and the editor's watermark button with the current
     * membership, for example after a purchase.
     */
    public void refreshProViews() {
        if (proLayout != null) {
            proLayout.setVisibility(isMember() ? View.GONE : View.VISIBLE);
            if (isMember()) {
                cancelProAnimator();
            } else {
                postProAnimation();
            }
        }
        if (playerFragment instanceof VideoEditFragment2) {
            ((VideoEditFragment2) playerFragment).setWatermarkBtnVisible(!isMember(), waterBtnListener);
            if (!isMember()) {
                StatsReporter.getInstance().report("MaterialProActionShow", "waterClose");
            }
        }
    }

    /**
     * Reacts to unlocks of this item, of its watermark-pay id, or of a member level. It refreshes
     * the button and prepares the editor if everything is now local.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(MaterialUnlockEvent event) {
        // A null materialId in the event would throw here; equals is called on the event's id.
        if (event != null && materialItem != null && (event.materialId.equals(materialItem.biId)
                || event.materialId.equals(materialItem.getWaterPayBiId()) || MaterialLockUtils.isMemberLevel(event.materialId))) {
            refreshSubmitState();
            tryUnzipResource();
        }
    }

    /**
     * After a payment for this item or its watermark-pay id, the submit text is reset from the
     * item.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(MaterialPayEvent event) {
        if (submitLayout != null && event != null && materialItem != null
                && (event.materialId.equals(materialItem.biId) || event.materialId.equals(materialItem.getWaterPayBiId()))) {
            submitLayout.setSubmitText(materialItem.biSubmitName);
        }
    }

    /**
     * A failed WA share reports code -99 and stops listening.
     */
    @Override
    public void onShareFail(int i, @NotNull String shareType) {
        if ("WA".equals(shareType)) {
            unregisterShareListener();
            reportWhatsAppShareResult(-99);
        }
    }

    /**
     * A successful WA share closes the lock dialog, unlocks the item through the view model, stops
     * listening and reports code 1.
     */
    @Override
    public void onShareSuccess(int i, @NotNull String shareType) {
        if ("WA".equals(shareType)) {
            if (shareDialog != null && shareDialog.isDialogShowing()) {
                shareDialog.dismissDialog();
            }
            shareDialog = null;
            if (viewModel != null && materialItem != null) {
                viewModel.unlockMaterial(materialItem);
            }
            unregisterShareListener();
            reportWhatsAppShareResult(1);
        }
    }

    /**
     * Reports only while sharingWhatsApp is set and then clears it, so a second callback for the
     * same share is not reported.
     */
    public final void reportWhatsAppShareResult(int code) {
        if (sharingWhatsApp) {
            final HashMap<String, String> params = new HashMap<>();

            params.put("id", materialItem != null ? materialItem.biId : "");
            params.put("code", String.valueOf(code));
            params.put("name", materialItem != null ? materialItem.biName : "");

            VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
            if (materialItem.biRequiredExt != null && materialItem.biRequiredExt.shareWidthVFlyApkFile > 0
                    && apkService != null && !TextUtils.isEmpty(apkService.fetchApkPath())) {
                params.put("apk", "true");
            } else {
                params.put("apk", "false");
            }
            StatsReporter.getInstance().reportWithParams("MaterialEditWAShareResult", "", params);
            sharingWhatsApp = false;
            Logger.info("whatsAppShare onShareSuccess 1 " + params.get("apk") + ",code = " + code);
        }
    }

    /**
     * Starts the export on the editor, with the flag passed to saveVideo. Without the editor, it
     * only shows a "preparing" toast.
     */
    public void startExport(boolean addOffStationWaterRemove) {
        if (playerFragment instanceof VideoEditFragment2) {
            ((VideoEditFragment2) playerFragment).close();
            // Ticks left from an earlier run are removed before the new run's onSubscribe starts
            // its own.
            exportCallback.removeProgressMessages();
            exportCallback.finished = false;
            ((VideoEditFragment2) playerFragment).saveVideo(addOffStationWaterRemove, exportCallback);
        } else {
            ToastUtil.showInfo(R.string.str_app_material_prepare);
        }
    }

    /**
     * Converts the exported video into a GIF beside it. Results are posted to the UI thread. Any
     * exception while setting up stops the ticks, closes the dialog and reports.
     */
    public final void exportGif(String outputPath) {
        try {
            // For example, /d/out.mp4 gives /d/out.gif. A path with no dot throws here and goes to
            // the catch.
            String gifPath = outputPath.substring(0, outputPath.lastIndexOf(".")) + ".gif";
            final FfmpegHelper ffmpeg = new FfmpegHelper();
            MediaListener mediaListener = new MediaListener() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onExtraInfo(int type, String extraMsg) {

                }

                // The helper is released first, then success is posted to the main thread and the
                // spend time is reported from the export's start.
                @Override
                public void onEnd() {
                    ffmpeg.release();

                    // UI work is posted with ThreadUtils.runOnUiThread because the helper's
                    // callback thread is not specified here.
                    ThreadUtils.runOnUiThread(() -> {
                        onExportSuccess(gifPath);
                    });

                    viewModel.reportExportSpendTime(exportCallback.startTime, materialItem.biId, materialItem.sdkEngine);
                    Logger.info(TAG, "ExportGif Success! Item: %s File: %s", materialItem.biId, gifPath);
                }

                // Shows a GIF-specific retry message and reports the failed command for diagnosis,
                // then releases the helper.
                @Override
                public void onError(int code, String msg) {
                    ThreadUtils.runOnUiThread(() -> {
                        onExportFailed(R.string.str_app_local_gif_error_retry);
                    });
                    viewModel.reportSaveFailed(materialItem);
                    Logger.info(TAG, "ExportGif Failed! Item: %s error code %s msg %s", materialItem.biId, code, msg);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ExportImage Failed:" + code + ", " + msg));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bi_id", materialItem.biId);
                    map.put("bi_name", materialItem.biName);
                    map.put("bi_cate_type", materialItem.biCateType);
                    map.put("ffmpeg_command", ffmpeg.getLastCommand());
                    map.put("reason", "videoToGif failed:" + code + ", " + msg);
                    ReportHelper.INSTANCE.buildAndReport(ReportType.MaterialMakeFailed, map);
                    ffmpeg.release();
                }
            };
            ffmpeg.setMediaListener(mediaListener);
            ffmpeg.videoToGif(outputPath, gifPath);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            exportCallback.removeProgressMessages();
            dismissSaveProgressDialog();
            ToastUtil.showError(R.string.str_app_local_gif_error_retry);
            viewModel.reportSaveFailed(materialItem);
            Logger.info(TAG, "ExportGif Failed! Item: %s Exception: %s", materialItem.biId, e.getMessage());
        }
    }

    /**
     * Extracts a still image at time 0 from the exported video as a JPEG beside it. Results follow
     * the same success and failure handling as exportGif.
     */
    public final void exportImage(String outputPath) {
        // Ticks are stopped before the conversion, so the bar stays where it is while the image is
        // extracted.
        exportCallback.removeProgressMessages();
        try {
            // For example, /d/out.mp4 gives /d/out.jpg.
            String imagePath = outputPath.substring(0, outputPath.lastIndexOf(".")) + ".jpg";
            final FfmpegHelper ffmpeg = new FfmpegHelper();
            MediaListener mediaListener = new MediaListener() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onExtraInfo(int type, String extraMsg) {

                }

                @Override
                public void onEnd() {
                    ffmpeg.release();

                    ThreadUtils.runOnUiThread(() -> {
                        onExportSuccess(imagePath);
                    });
                    viewModel.reportExportSpendTime(exportCallback.startTime, materialItem.biId, materialItem.sdkEngine);
                    Logger.info(TAG, "ExportImage Success! Item: %s File: %s", materialItem.biId, imagePath);
                }

                @Override
                public void onError(int code, String msg) {
                    ThreadUtils.runOnUiThread(() -> {
                        onExportFailed(R.string.str_app_local_image_error_retry);
                    });

                    viewModel.reportSaveFailed(materialItem);
                    Logger.info(TAG, "ExportImage Failed! Item: %s error code %s msg %s", materialItem.biId, code, msg);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ExportImage Failed:" + code + ", " + msg));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bi_id", materialItem.biId);
                    map.put("bi_name", materialItem.biName);
                    map.put("bi_cate_type", materialItem.biCateType);
                    map.put("ffmpeg_command", ffmpeg.getLastCommand());
                    map.put("reason", "videoToImage failed:" + code + ", " + msg);
                    ReportHelper.INSTANCE.buildAndReport(ReportType.MaterialMakeFailed, map);
                    ffmpeg.release();
                }
            };
            ffmpeg.setMediaListener(mediaListener);
            ffmpeg.extractThumbnail(outputPath, 0, imagePath);
        } catch (Exception e) {
            ToastUtil.showError(R.string.str_app_local_image_error_retry);
            viewModel.reportSaveFailed(materialItem);
            Logger.info(TAG, "ExportImage Failed! Item: %s Exception: %s", materialItem.biId, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The single callback shared by startExport, the export helpers and onDestroy.
     */
    public ExportCallback exportCallback = new ExportCallback();

    /**
     * Checks the exported video, then shows 100, closes the dialog and opens the video result
     * screen. In the background it saves the editor's input images, and it tries a splash ad.
     */
    public final void onVideoExported(String path, final Map<String, String> extras) {
        String path2 = path;
        exportCallback.removeProgressMessages();
        if (TextUtils.isEmpty(path2)) {
            dismissSaveProgressDialog();
            ToastUtil.showError(R.string.str_app_local_video_error_retry);
            return;
        }

        File file = new File(path2);
        // Missing, non-file or zero-length output is treated as a failed save.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            Logger.info(TAG, "Video File is Not Exists! " + file.getAbsolutePath());
            ToastUtil.showError(R.string.str_app_local_video_error);
            viewModel.reportSaveFailed(materialItem);
            dismissSaveProgressDialog();
            return;
        }

        // The host is expected to be a MaterialEditActivity; it is needed to open the result
        // screen.
        MaterialEditActivity materialEditActivity = (MaterialEditActivity) getActivity();

        if (materialEditActivity == null) {
            return;
        }

        onUpdateSaveProgressDialog(100);
        dismissSaveProgressDialog();
        Logger.info(TAG, "ExportVideo Success! Item: %s File: %s", materialItem.biId, file.getAbsolutePath());

        // 跳转结果界面
        MaterialEditResultActivity.startVideoResult(materialEditActivity, materialItem, path2, getFirstOutputPath(),
                getFirstVideoPath(), getInputMusic(), 100);
        // The export time is measured from ExportCallback.onSubscribe to this point.
        viewModel.reportExportSpendTime(exportCallback.startTime, materialItem.biId, materialItem.sdkEngine);
        Logger.info(TAG, "合成耗时:" + (SystemClock.elapsedRealtime() - exportCallback.startTime));

        // Saving the temporary images runs on a background thread, so the result screen is not
        // delayed.
        postOutputBroadcast();
        loadSplashAd();
    }

    /**
     * Stops the ticks and closes the dialog before showing the given error toast.
     */
    private void onExportFailed(int messageRes) {
        exportCallback.removeProgressMessages();
        dismissSaveProgressDialog();

        ToastUtil.showError(messageRes);
    }

    /**
     * Completes an image or GIF export: fills the bar, closes the dialog, then opens the image
     * result screen if the activity still exists.
     */
    private void onExportSuccess(String outputPath) {
        exportCallback.removeProgressMessages();
        onUpdateSaveProgressDialog(100);
        dismissSaveProgressDialog();

        // 跳转结果界面
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MaterialEditResultActivity.startImageResult(activity, materialItem, outputPath);
        }
    }

    /**
     * Runs sendOutputFiles off the main thread.
     */
    public final void postOutputBroadcast() {
        ThreadUtils.runOnBackground(() -> sendOutputFiles());
    }

    /**
     * Gives the editor's input image paths to saveTmpImages; with the preview showing, the list is
     * empty.
     */
    private void sendOutputFiles() {
        MaterialTmpImageCacheKt.saveTmpImages(getOutputPaths());
    }

    /**
     * An action that onResume runs once and then clears.
     */
    public Runnable pendingRunnable = null;
}
