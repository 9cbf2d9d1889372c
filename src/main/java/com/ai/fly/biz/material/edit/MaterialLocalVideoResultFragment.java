/*
 * Shows a finished local video on a result page with saving, sharing and live-wallpaper actions. A
 * child MaterialPreviewFragment plays videoPath and is resized once the root layout is measured
 * and the video's aspect ratio has been read on an io thread. prepareResultVideo registers the
 * video with the gallery, either by a cache copy plus media scan or by a MediaStore insert. It
 * sets saved, resultVideoPath and either resultFile or shareUri, which prepareShare and onCleanup
 * read later. The wallpaper button crops the saved video into wallpaperVideoPath, which
 * onActivityResult applies directly or through WallpaperVideoCopyTask.
 */
package com.ai.fly.biz.material.edit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.fly.R;
import com.ai.fly.base.bean.WhatsAppShareListener;
import com.ai.fly.base.service.ShareService;
import com.ai.fly.base.service.VFlyApkService;
import com.ai.wallpaper.WallpaperService;
import com.bi.basesdk.pojo.MaterialItem;
import com.bi.basesdk.pojo.MaterialLockRequiredInfo;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.baseui.widget.TranslucentRoundView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.material.edit.impl.SocialAppCheckFragment;
import app.material.edit.impl.InstagramShareViewModel;
import app.share.FacebookShareUtils;
import app.share.ShareHelper;
import app.share.ShareUtils;
import app.share.SystemShareUtils;
import f.s.layout.ScreenUtils;
import app.filecache.MediaStoreHelper;
import app.livedata.Result;

import app.common.util.media.MediaSaver;
import app.common.util.permission.PermissionUtil;
import app.common.util.thread.ThreadUtils;
import app.util.DensityUtil2;
import app.media.util.FileUtils;
import app.util.permission.ToastUtil;
import app.stats.StatsReporter;
import app.log.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * Listens to global layout so the player can be sized against the measured root, and to WhatsApp
 * share outcomes so a started WhatsApp share can be reported.
 */
public class MaterialLocalVideoResultFragment extends SocialAppCheckFragment implements ViewTreeObserver.OnGlobalLayoutListener, WhatsAppShareListener {

    public View rootLayout;
    public TranslucentRoundView maskView;
    /**
     * Path of the composed video passed in through newInstance; each app-specific share button
     * shares it, the cache copy is made from it, and onDestroy deletes it.
     */
    public String videoPath;
    public MaterialItem materialItem;
    public MaterialPreviewFragment previewFragment;
    /**
     * Set before a save attempt starts so a second call to prepareResultVideo or saveToGallery
     * returns at once; it is reset on a failed copy or a retry, and prepareShare requires it.
     */
    public boolean saved = false;
    /**
     * Marks that a copy failed once, so the next successful copy reports the retry-success event.
     */
    public boolean retryAfterFailure = false;
    /**
     * Set just before the copy in legacy-storage mode, so it can point to a file that was never
     * written; onCleanup checks exists() before using it.
     */
    public File resultFile;
    /**
     * MediaStore entry created outside legacy-storage mode; the system share sheet sends this
     * instead of a file path.
     */
    public Uri shareUri;

    /**
     * Width divided by height, written by readVideoRatio on the io thread and read by
     * onGlobalLayout; it stays 0 until then.
     */
    public float videoRatio;
    /**
     * Holds the ratio-read subscription so onDestroy can cancel it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Path that prepareShare checks before cropping: the cache copy in legacy-storage mode,
     * otherwise videoPath itself.
     */
    public String resultVideoPath;

    /**
     * Output path of the wallpaper crop, set by startVideoCrop and read after the crop returns by
     * onActivityResult, both wallpaper tasks and cleanupFiles.
     */
    public String wallpaperVideoPath;

    public InstagramShareViewModel viewModel;

    public ProgressLoadingDialog loadingDialog;

    public FacebookShareUtils shareHelper;
    /**
     * True from a WhatsApp share click until its result is reported, so each click yields at most
     * one result event.
     */
    public boolean shareInProgress = false;

    /**
     * Static accessor the wallpaper task classes use to read the crop output path.
     */
    public static String getWallpaperVideoPath(MaterialLocalVideoResultFragment fragment) {
        return fragment.wallpaperVideoPath;
    }

    /**
     * Create the fragment through this method: onCreate reads both values back from the arguments
     * bundle under these keys and would fail without arguments.
     */
    public static MaterialLocalVideoResultFragment newInstance(MaterialItem materialItem, String videoPath) {
        MaterialLocalVideoResultFragment resultFragment = new MaterialLocalVideoResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("material_item", materialItem);
        bundle.putString("video_path", videoPath);

        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.material_local_edit_result_activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        materialItem = (MaterialItem) getArguments().getSerializable("material_item");
        videoPath = getArguments().getString("video_path");

        // Scoped to this fragment; the Instagram share runs on it, and its status LiveData is
        // observed in initListener.
        viewModel = ViewModelProviders.of(this).get(InstagramShareViewModel.class);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shareHelper is only created in initData, so it may still be null here.
        if (shareHelper != null) {
            shareHelper.onDestroy();
        }
        disposables.dispose();
        deleteTempFilesAsync();
        // Drops the WhatsApp listener in case no share result arrived before the page closed.
        unregisterWhatsAppListener();

    }

    @Override
    @SuppressLint("CheckResult")
    public void initView(Bundle savedInstanceState) {
        rootLayout = findViewById(R.id.root_layout);
        maskView = (TranslucentRoundView) findViewById(R.id.maskView);
        // The listener fires after a layout pass and removes itself inside onGlobalLayout.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        MaterialPreviewFragment.Option option = new MaterialPreviewFragment.Option();
        option.setResultPage(true);

        previewFragment = MaterialPreviewFragment.newInstance(
                videoPath,
                null,
                option
        );
        FragmentTransaction fragmentTx = getChildFragmentManager().beginTransaction();
        fragmentTx.replace(R.id.video_play_container, previewFragment);
        // commitAllowingStateLoss lets the preview be attached even if the host state has already
        // been saved.
        fragmentTx.commitAllowingStateLoss();

        // 异步读取视频比例，更新页面展示
        Observable.just(videoPath)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::addDisposable)
                .map(this::readVideoRatio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applySrcRatio, throwable -> {
                })
        ;

    }

    /**
     * Called from doOnSubscribe, so the subscription is in disposables before any work starts and
     * onDestroy can cancel it.
     */
    private void addDisposable(Disposable disposable) throws Exception {
        disposables.add(disposable);
    }

    /**
     * Reads the width and height metadata strings and divides them, also storing the result in
     * videoRatio. Any failure, such as missing metadata making parseFloat throw, reaches the empty
     * error handler in initView; videoRatio then stays 0 and applySrcRatio is never called.
     */
    private Float readVideoRatio(String videoPath) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Example: 1920 by 1080 gives about 1.78, and 720 by 1280 gives 0.5625. A height of
            // "0" gives Infinity rather than an exception, because this is float division.
            videoRatio = Float.parseFloat(width) / Float.parseFloat(height);
            return videoRatio;
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or parsing
            // throws.
            retriever.release();
        }
    }

    /**
     * Runs on the main thread. If the root was already measured, the one-shot layout listener may
     * already have fired with the old ratio, so the resize is repeated here with the new one.
     */
    private void applySrcRatio(Float videoRatio) throws Exception {
        maskView.setSrcRatio(videoRatio);
        if (rootLayout.getMeasuredWidth() > 0) {
            onGlobalLayout();
        }
    }

    @Override
    public void initData() {
        // The Facebook helper must exist before checkFacebookInstalled and onDestroy use it; the
        // result video is then prepared so that the save and share paths have their files.
        shareHelper = new FacebookShareUtils(getActivity());
        prepareResultVideo();
    }

    @Override
    public void initListener() {
        // The share row: each label's tap shares through the app it names ("Other": the system share sheet).
        MaterialEditResultShareAdapter shareAdapter = new MaterialEditResultShareAdapter(getContext());
        RecyclerView shareRv = (RecyclerView) findViewById(R.id.share_rv);
        shareRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareRv.setAdapter(shareAdapter);
        // These labels are matched by exact string in onShareItemClick, so renaming one here needs
        // the same change there.
        shareAdapter.setNewData(Arrays.asList("Facebook", "Messenger", "WhatsApp", "Instagram", "Tiktok", "Other"));
        shareAdapter.setOnItemChildClickListener((adapter, view, position) -> onShareItemClick(shareAdapter.getItem(position)));
        findViewById(R.id.wallpaper_tv).setOnClickListener(view -> prepareShare());
        // Observed with this fragment as lifecycle owner, so status updates stop when it is
        // destroyed.
        viewModel.getShareInsStatus().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                if (result == null) {
                    return;
                }
                switch (result.status) {
                    case 0: // 完成
                        hideLoadingDialog();
                        // The Instagram handoff needs an activity, so a result that arrives after
                        // detach is dropped.
                        if (getActivity() != null) {
                            ShareUtils.shareVideoToInstagram(getActivity(), result.stringValue);
                        }
                        break;
                    case 1: // 开始/持续
                        showSharingDialog(result.stringValue);
                        break;
                    case 2: // 失败
                        hideLoadingDialog();
                        ToastUtil.showText(result.stringValue);
                        break;
                }
            }
        });

    }

    /**
     * Any label that matches none of the five named apps, including "Other", goes to onCleanup.
     */
    private void onShareItemClick(String label) {
        switch (label) {
            case "Facebook": checkFacebookInstalled(); break;
            case "Messenger": checkMessengerInstalled(); break;
            case "WhatsApp": checkWhatsappInstalled(); break;
            case "Instagram": checkInstagramInstalled(); break;
            case "Tiktok": checkTikTokInstalled(); break;
            default: onCleanup(); break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1224 为裁剪壁纸视频的请求码
        if (requestCode == 1224) {
            // Nothing happens unless the picker service exists and returns a non-null crop result
            // for this request.
            IMediaPicker mediaPicker = Axis.Companion.getService(IMediaPicker.class);
            if (mediaPicker != null) {
                if (mediaPicker.parseVideoCropResult(requestCode, resultCode, data) != null) {
                    WallpaperService wallpaperService = Axis.Companion.getService(WallpaperService.class);
                    if (wallpaperService != null && getActivity() != null) {
                        // In legacy-storage mode the cropped file is passed by path at once;
                        // otherwise it is first copied into MediaStore on a background thread.
                        if (MediaSaver.isLegacyStorage()) {
                            String videoPath = wallpaperVideoPath;
                            if (!TextUtils.isEmpty(videoPath)) {
                                wallpaperService.setVideoWallpaper(getActivity(), videoPath, 0);
                            }

                        } else {
                            setVideoWallpaperAsync(wallpaperService);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading view here, and WallpaperVideoApplyTask hides it on the UI thread after the
     * copy. An empty crop path does nothing.
     */
    public final void setVideoWallpaperAsync(WallpaperService wallpaperService) {
        if (!TextUtils.isEmpty(wallpaperVideoPath)) {
            showLoadingView();
            ThreadUtils.runInBackground(new WallpaperVideoCopyTask(this, wallpaperService));
        }
    }

    @Override
    public void prepareShare() {
        // Cropping needs an attached activity and a saved result file that still exists on disk;
        // any other state shows the wallpaper failure toast.
        if (getActivity() != null && !TextUtils.isEmpty(resultVideoPath) && saved
                && new File(resultVideoPath).exists()) {
            startVideoCrop(resultVideoPath);
        } else {
            ToastUtil.show(R.string.str_live_wallpaper_fail);
        }
    }

    public final void startVideoCrop(String path) {
        // These defaults are what gets logged below unless the wallpaper service returns at least
        // two values for the current screen size, taken as width then height.
        int retW = 554;
        int retH = 960;
        Axis.Companion service = Axis.Companion;
        WallpaperService wallpaperService = service.getService(WallpaperService.class);

        if (wallpaperService != null) {
            int screenWidth = ScreenUtils.INSTANCE.getScreenWidth();
            int screenHeight = ScreenUtils.INSTANCE.getScreenHeight();
            Integer[] videoOptionWH = wallpaperService.getVideoOptionWH(screenWidth, screenHeight);
            if (videoOptionWH.length > 1) {
                retW = videoOptionWH[0];
                retH = videoOptionWH[1];
            }
        }
        Logger.info(" VideoShareSetWallpaper crop final w = " + retW + ", h = " + retH);

        // Stored before the cropper starts because onActivityResult, the wallpaper tasks and
        // cleanupFiles all read it afterwards. Request code 1224 routes the crop result back to
        // onActivityResult.
        wallpaperVideoPath = buildWallpaperVideoPath(path);
        IMediaPicker mediaPicker = service.getService(IMediaPicker.class);
        mediaPicker.startVideoCropperForResult(
                getActivity(), path, wallpaperVideoPath, 2000L, 30000L, DensityUtil2.getDisplayWidth(),
                DensityUtil2.getDisplayHeight(),
                0,
                3,
                1224
        );

    }

    public final void showSaveFailedToast() {
        // Posting to the UI thread lets this method be called from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.str_save_video_fail);
            }
        });
    }

    /**
     * Cancelling or declining the save-failed dialog falls back to saveToGallery for the original
     * video.
     */
    private void onSaveFailedCancel(DialogInterface dialog) {
        saveToGallery();
    }

    private void onSaveFailedNegative(DialogInterface dialog, int which) {
        saveToGallery();
    }

    /**
     * Retry clears saved so that prepareResultVideo does not return early, then copies again.
     */
    private void onSaveFailedPositive(DialogInterface dialog, int which) {
        saved = false;
        prepareResultVideo();
    }

    /**
     * 在后台删除临时视频文件。
     */
    public final void deleteTempFilesAsync() {
        // The existence check runs on the calling thread, before the background deletion starts.
        final boolean hasVideo = videoPath != null && new File(videoPath).exists();
        ThreadUtils.runInBackground(() -> cleanupFiles(hasVideo));
    }

    /**
     * In legacy-storage mode the cropped wallpaper file is given to the wallpaper service by path,
     * so it is kept. In other modes it was copied into MediaStore, so the temporary crop file is
     * deleted.
     */
    private void cleanupFiles(boolean hasVideo) {
        if (hasVideo) {
            new File(videoPath).delete();
        }
        boolean isPublishImpl = MediaSaver.isLegacyStorage();
        if (!isPublishImpl && !TextUtils.isEmpty(wallpaperVideoPath)) {
            new File(wallpaperVideoPath).delete();
        }
    }

    /**
     * Returns "" for an empty input. In legacy-storage mode the path is
     * <cache>/.wallpaperVideo/<millis>.mp4; otherwise it is <cache>/temp/<millis>.mp4, or the app
     * files directory when temp cannot be created. For example, if currentTimeMillis returns 1000,
     * the name is 1000.mp4.
     */
    public final String buildWallpaperVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        File videoFile;
        boolean isPublishImpl = MediaSaver.isLegacyStorage();
        if (isPublishImpl) {
            File wallpaperDir = AppCacheFileUtil.getCacheDir(".wallpaperVideo");
            return wallpaperDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        } else {
            File tempDir = AppCacheFileUtil.getCacheDir("temp");
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    tempDir = RuntimeContext.getContext().getFilesDir();
                }
            }
            videoFile = new File(tempDir, System.currentTimeMillis() + ".mp4");
        }
        return videoFile.getAbsolutePath();
    }

    /**
     * Does nothing without an activity or the permission. Legacy-storage mode copies videoPath
     * into the cache result_video folder under the configured file name and scans it; other modes
     * validate videoPath and insert it into MediaStore. Once a save has succeeded or is underway,
     * the saved flag turns repeat calls into no-ops.
     */
    public final void prepareResultVideo() {
        if (getActivity() == null) {
            return;
        }
        boolean permission = PermissionUtil.hasPermission(getActivity(), 3);
        if (!permission) {
            return;
        }
        boolean isPublishImpl = MediaSaver.isLegacyStorage();
        if (isPublishImpl) {
            File mediaDir = AppCacheFileUtil.getCacheDir("result_video");
            // A missing source file or target folder ends with a toast and leaves saved unchanged.
            if (videoPath == null || !new File(videoPath).exists() || mediaDir == null || !mediaDir.exists()) {
                showSaveFailedToast();
                return;
            }

            if (saved) {
                return;
            }
            // Set before the copy so that a re-entrant call stops at the check above.
            saved = true;
            resultFile = new File(mediaDir, BasicConfig.getVideoFilenName());
            try {
                // 复制合成好的文件到结果文件
                FileUtils.copyFile(new File(videoPath), resultFile);
                // 通知媒体库更新文件夹信息
                FileUtils.notifyMediaScan(getActivity(), resultFile);
                // Both the new file and its folder are scanned so the gallery sees the copy.
                FileUtils.notifyMediaScan(getActivity(), mediaDir);
                resultVideoPath = resultFile.getAbsolutePath();

                if (retryAfterFailure) {
                    StatsReporter.getInstance().onEvent("MaterialSaveFailedAndRetrySuccess");
                }
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);

                // Cleared so that the dialog's retry, or the saveToGallery call below, can
                // proceed.
                saved = false;
                retryAfterFailure = true;

                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.str_save_video_fail)
                        .setOnCancelListener(this::onSaveFailedCancel)
                        .setNegativeButton(R.string.str_cancel, this::onSaveFailedNegative)
                        .setPositiveButton(R.string.str_retry, this::onSaveFailedPositive)
                        .show();
            }
            // Reached after both success and failure. After a successful copy saved is already
            // true, so saveToGallery only checks that videoPath exists; after a failure it runs
            // its gallery scan.
            saveToGallery();
        } else {
            // Outside legacy storage the composed file itself is the result, so prepareShare
            // checks videoPath.
            resultVideoPath = videoPath;
            boolean isSuc = MediaSaver.isFileValid(resultVideoPath);
            if (isSuc) {
                if (saved) {
                    return;
                }
                saved = true;
                File videoFile = new File(resultVideoPath);
                // The returned Uri is kept in shareUri for the system share sheet in onCleanup.
                shareUri = MediaStoreHelper.insertVideo(resultVideoPath, videoFile.getName(), "android_ten_media");
                MLog.debug("MaterialLocalVideoResultFragment", "videoUri:" + shareUri);
            } else {
                showSaveFailedToast();
                return;
            }
        }
    }

    /**
     * Asks the media scanner to index videoPath and the DCIM/Camera folder; nothing is copied. It
     * also sets saved, so it is skipped once any save has been marked.
     */
    public final void saveToGallery() {
        if (videoPath == null || !new File(videoPath).exists()) {
            ToastUtil.show(R.string.str_save_video_fail);
            return;
        }

        if (saved) {
            return;
        }
        saved = true;
        File cameraDir = null;
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Falls back to <external storage root>/DCIM when the public DCIM directory is unavailable
        // or not a directory.
        if (publicDir == null || !publicDir.exists() || !publicDir.isDirectory()) {
            cameraDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    Environment.DIRECTORY_DCIM);
        } else {
            cameraDir = publicDir;
        }

        if (cameraDir.exists() && cameraDir.isDirectory()) {

            File dir = new File(cameraDir, "Camera");
            try {
                //通知媒体库更新文件
                RuntimeInfo.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(getContext(), new String[]{dir.getAbsolutePath()}, null, null);
                } else {
                    RuntimeInfo.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
                }
            } catch (Throwable t) {
                // Scan failures are reported to Crashlytics and otherwise ignored; saved stays
                // true.
                FirebaseCrashlytics.getInstance().recordException(t);
            }

        } else {
            // A missing or non-directory DCIM path shows the save-failed toast, and saved stays
            // true.
            if (!cameraDir.exists()) {
                ToastUtil.show(R.string.str_save_video_fail);
            } else {
                ToastUtil.show(R.string.str_save_video_fail);
            }

        }
    }

    @Override
    public void onGlobalLayout() {
        // The root's measured size becomes the player bounds.
        int w = rootLayout.getMeasuredWidth();
        int h = rootLayout.getMeasuredHeight();
        int previewMode;

        // 宽高比不小于 1 的视频与竖向视频使用不同的预览模式
        if (videoRatio >= 1) {
            previewMode = 16;
        } else {
            previewMode = 0;
        }

        // Example: a 1920x1080 video (ratio about 1.78) selects mode 16, and a 720x1280 one
        // (0.5625) selects mode 0. Before the ratio is read videoRatio is 0, so mode 0 is used.
        previewFragment.resizePlayer(w, h, previewMode);

        // Removed after the first call so later layout passes do not resize again; when the ratio
        // arrives later, applySrcRatio calls this method directly.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Each check*Installed override first asks the base class. A true result is returned as is and
     * nothing is shared; otherwise the app-specific share of videoPath runs and false is returned.
     */
    @Override
    public boolean checkFacebookInstalled() {
        if (super.checkFacebookInstalled()) {
            return true;
        }
        shareHelper.shareVideo(videoPath, null);

        return false;
    }

    @Override
    public boolean checkInstagramInstalled() {
        if (super.checkInstagramInstalled()) {
            return true;
        }

        // The share runs inside the view model; its start, finish and failure arrive through the
        // status observer set in initListener.
        viewModel.shareToInstagram(videoPath);
        return false;
    }

    @Override
    public boolean checkMessengerInstalled() {
        if (super.checkMessengerInstalled()) {
            return true;
        }

        ShareUtils.shareVideoToMessenger(getContext(), videoPath);
        return false;
    }

    @Override
    public boolean checkTikTokInstalled() {
        if (super.checkTikTokInstalled()) {
            return true;
        }

        ShareHelper.shareImage(getContext(), videoPath);
        return false;
    }

    @Override
    public boolean checkWhatsappInstalled() {
        if (super.checkWhatsappInstalled()) {
            return true;
        }
        // The listener is registered before the share intent goes out so that the result callback
        // can reach this fragment, and shareInProgress lets that callback report once.
        registerWhatsAppListener();
        shareInProgress = true;
        trackWhatsAppShareClick();
        MaterialLockRequiredInfo requiredInfo = materialItem.biRequiredExt;
        // Items whose biRequiredExt sets shareWidthVFlyApkFile above 0 share through
        // shareApkToWhatsapp; all others share the media file.
        if (requiredInfo != null && requiredInfo.shareWidthVFlyApkFile > 0) {
            ShareUtils.shareApkToWhatsapp(getContext(), videoPath, null);
        } else {
            ShareUtils.shareMediaToWhatsapp(getContext(), videoPath, null);
        }
        return false;
    }

    @Override
    public void onCleanup() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Package names of the apps that already have their own share button, passed to the system
        // share helpers as a filter list.
        ArrayList<String> filterPkgList = new ArrayList<>();
        filterPkgList.add("com.facebook.katana");
        filterPkgList.add("com.whatsapp");
        filterPkgList.add("com.facebook.orca");
        filterPkgList.add("com.ss.android.ugc.trill");
        filterPkgList.add("com.zhiliaoapp.musically");
        filterPkgList.add("com.instagram.android");
        boolean isPublishImpl = MediaSaver.isLegacyStorage();
        // Outside legacy storage the MediaStore Uri from prepareResultVideo is shared, and it is
        // null if that insert never ran. In legacy mode the cache copy is preferred, and videoPath
        // is used when the copy is missing.
        if (!isPublishImpl) {
            SystemShareUtils.shareUri(activity, shareUri, filterPkgList);
        } else {
            if (resultFile != null && resultFile.exists()) {
                SystemShareUtils.shareMedia(activity, resultFile.getAbsolutePath(), filterPkgList);
            } else {
                SystemShareUtils.shareMedia(activity, videoPath, filterPkgList);
            }
        }
    }

    /**
     * Does nothing when the share service is unavailable, as does registerWhatsAppListener below.
     */
    public final void unregisterWhatsAppListener() {
        Axis.Companion service = Axis.Companion;
        ShareService shareService = service.getService(ShareService.class);
        if (shareService != null) {
            shareService.unRegisterWhatsAppShareListener(this);
        }
    }

    public final void registerWhatsAppListener() {
        Axis.Companion service = Axis.Companion;
        ShareService shareService = service.getService(ShareService.class);
        if (shareService != null) {
            shareService.registerWhatsAppShareListener(this);
        }
    }

    /**
     * Only hides the dialog; the instance is kept for the next status update unless its onDismiss
     * callback clears it.
     */
    public final void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Builds the dialog once and reuses it. content sets the text only at build time, so a later
     * status text does not replace it. Skipped when the fragment has no activity or is detached.
     */
    public void showSharingDialog(String content) {
        if (getActivity() != null && !isDetached()) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressLoadingDialog.Builder()
                        .width(DimenConverter.dip2px(getActivity(), 170))
                        .height(DimenConverter.dip2px(getActivity(), 100))
                        .text(content)
                        .indeterminate(true)
                        .canceledOnTouchOutside(false)
                        .cancelable(true)
                        .build();
                loadingDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog cancels the view model's watermark work.
                        viewModel.cancelWatermarkService();
                    }

                    @Override
                    public void onDismiss() {
                        // Clearing the field makes the next status update build a fresh dialog.
                        loadingDialog = null;
                    }
                });
            }
            // Prevents showing the same dialog instance twice.
            if (!loadingDialog.isAdded() || !loadingDialog.isVisible()) {
                loadingDialog.show(this, "SharingDialog");
            }
        }
    }

    @Override
    public void onShareSuccess(int failCode, @NotNull String shareSource) {
        // Only WhatsApp results ("WA") are handled, and the listener is removed after the first
        // one.
        if ("WA".equals(shareSource)) {
            trackWhatsAppShareResult(1);
            unregisterWhatsAppListener();
        }
    }

    @Override
    public void onShareFail(int failCode, @NotNull String shareSource) {
        if ("WA".equals(shareSource)) {
            // Failures report code -99, while successes report code 1.
            trackWhatsAppShareResult(-99);
            unregisterWhatsAppListener();
        }
    }

    /**
     * Reports one WhatsApp result event per click: returns at once unless a click set
     * shareInProgress, and clears the flag after reporting. apk is "true" only when the item asks
     * for the apk share and the apk service has a non-empty apk path.
     */
    public final void trackWhatsAppShareResult(int code) {
        if (!shareInProgress) {
            return;
        }
        HashMap<String, String > values = new HashMap<>();
        values.put("id", materialItem != null ? materialItem.biId : "");
        values.put("code", String.valueOf(code));
        values.put("name", materialItem != null ? materialItem.biName : "");
        Axis.Companion service = Axis.Companion;
        VFlyApkService apkService = service.getService(VFlyApkService.class);
        MaterialLockRequiredInfo requiredInfo = materialItem.biRequiredExt;

        if (requiredInfo != null && requiredInfo.shareWidthVFlyApkFile > 0 && apkService != null
                && !TextUtils.isEmpty(apkService.fetchApkPath())) {
            values.put("apk", "true");
        } else {
            values.put("apk", "false");
        }

        Logger.info("whatsAppShare onShareSuccess 2 " + values.get("apk") + ", code " + code);

        StatsReporter.getInstance().reportEvent("MaterialResultWAShareResult", "", values);
        shareInProgress = false;
    }

    /**
     * Sends a click event with the same id, name and apk fields as the result event, before the
     * share intent goes out.
     */
    public final void trackWhatsAppShareClick() {
        HashMap<String, String > values = new HashMap<>();
        values.put("id", materialItem != null ? materialItem.biId : "");
        values.put("name", materialItem != null ? materialItem.biName : "");
        Axis.Companion service = Axis.Companion;
        VFlyApkService apkService = service.getService(VFlyApkService.class);
        MaterialLockRequiredInfo requiredInfo = materialItem.biRequiredExt;
        if (requiredInfo != null && requiredInfo.shareWidthVFlyApkFile > 0 && apkService != null
                && !TextUtils.isEmpty(apkService.fetchApkPath())) {
            values.put("apk", "true");
        } else {
            values.put("apk", "false");
        }
        Logger.info("whatsAppShare vfly share Click 2 " + values.get("apk"));
        StatsReporter.getInstance().reportEvent("MaterialResultWAShareClick", "", values);
    }

}
