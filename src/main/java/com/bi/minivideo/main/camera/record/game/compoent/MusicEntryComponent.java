/*
 * Drives the music button on the record screen. A tap opens the music store when no playable file
 * is set; otherwise it opens a menu to clip, change or drop the music. A confirmed clip is written
 * into recordModel by applyMusicItem, which also recomputes the capture limit. Download events
 * from the bus show a progress ring and dim the button, except while a loading state is active.
 * The constructor subscribes to the bus; onDestroy unsubscribes, detaches animator listeners and
 * drops the progress view, after which the download handlers return early. onClipEnd rebuilds
 * recordModel.musicInfo from the scalar music fields, so later menus and clips see the current
 * track.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.baseui.widget.progressbar.RoundProgressbarWithProgress;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;
import com.bi.musicstore.music.beat.MusicBeatConfig;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.player.MSAudioPlayer;
import com.bi.musicstore.music.ui.OnMusicActionListener;
import com.bi.musicstorewrapper.IMusicStoreService;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import androidx.fragment.app.DialogFragment;

import app.core.common.util.StringUtil;
import app.core.naming.StringUtil2;
import app.util.permission.ToastUtil;
import app.ui.dialog2.PopupButton;
import app.component.manager.RecordComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.component.manager.progress.RecordProgressBar;
import app.wellato.RecordStatistics;
import app.nav.ActivityNavigator;
import app.ui.dialog3.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Music选择局部
 */

public class MusicEntryComponent extends RecordComponent implements
        View.OnClickListener {
    public FrameLayout musicEntryLayout;
    public TextView musicTitle;
    public RoundProgressbarWithProgress musicDownloadProgress;
    public InputDialog actionSheet;
    /**
     * Set by OnShowLoadingEvent and cleared by OnHideLoadingEvent; while true, onProgressUpdate
     * ignores progress.
     */
    public boolean loading = false;
    /**
     * Kept so onDestroy can detach its listeners before the fade started in onClipStart finishes.
     */
    public ObjectAnimator alphaAnimator;
    /**
     * Set by showClipDialog and dismissed by the listener below once a clip is confirmed.
     */
    public DialogFragment musicClipDialog;
    //音乐选择完成的回调监听
    public OnMusicActionListener musicActionListener = new OnMusicActionListener() {
        /**
         *音频选择完成，应用所选音频。
         * @param musicItem 用户选择的音频数据实体。
         * @param clipStart 用户确定的开始时间。
         * @param clipDuration 用户确定的音频时长。
         */
        @Override
        public void onMusicActionDone(@NotNull MusicItem musicItem, int clipStart, int clipDuration) {
            // Stops preview playback before applying; the clip values reach applyMusicItem even
            // when negative, and only the extras skip them.
            MSAudioPlayer.INSTANCE.stop();
            Intent fillResult = new Intent();
            // 将选择的 MusicItem 对象放入 result
            fillResult.putExtra("music_info", musicItem);
            // 传递选择的音频起始位置
            if (clipStart >= 0) {
                fillResult.putExtra("music_start_time", clipStart);
            }
            // 传递选择的时长
            if (clipDuration >= 0) {
                fillResult.putExtra("music_record_duration", clipDuration);
            }
            // Null when the clip flow did not start from showClipDialog; state-loss dismissal lets
            // this run even after the activity has saved its state.
            if (musicClipDialog != null) {
                musicClipDialog.dismissAllowingStateLoss();
            }
            applyMusicItem(musicItem, clipStart, clipDuration);
        }

        /**
         * 当音频选择界面被关闭
         * @param musicItem 正在操作的音频数据。
         * @param playingPosition 正在操作的音频播放位置。
         */
        @Override
        public void onMusicActionClose(MusicItem musicItem, int playingPosition) {
        }
    };

    public MusicEntryComponent() {
        // Registers the @MessageBinding handlers below for bus events; paired with unSubscribe in
        // onDestroy.
        Sly.Companion.subscribe(this);
    }

    @Override
    public String getKey() {
        return "MusicEntryComponent";
    }

    public void resetView() {
        // Leaves the button transparent and not clickable until refreshMusic restores alpha 1 and
        // clickability.
        setEntryAlpha(0.0f);
        setEntryClickable(false);
        musicTitle.setText(activity.getResources().getString(R.string.add_music_tips));
    }

    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        musicEntryLayout = view.findViewById(R.id.layout_music_entry);
        musicTitle = view.findViewById(R.id.music_title);
        ImageView bg = view.findViewById(R.id.bg_music_btn);
        musicDownloadProgress = view
                .findViewById(R.id.prog_music_download);
        // The component itself handles taps anywhere on the entry layout.
        setEntryClickListener(this);
    }

    @Override
    public void onCreate() {
        refreshMusic();
    }

    /**
     * applyMusicItem 为音频被选择时的操作。
     * 更新音频选择按钮的界面
     * 更新录制时的音频数据。
     * 更新录制时长。
     */
    public void applyMusicItem(MusicItem musicItem, int musicInfoStartTime, int musicInfoDuration) {
        recordModel.mMusicStartTime = musicInfoStartTime; // start time($/1000)
        // Duration is multiplied by 1000 and then the start is subtracted; for example,
        // musicInfoDuration 10 and start 3000 give 10*1000-3000 = 7000.
        recordModel.mMusicDuration = musicInfoDuration * 1000 - musicInfoStartTime;
        recordModel.musicInfoStartTime = musicInfoStartTime;
        recordModel.musicInfoDuration = musicInfoDuration;
        recordModel.musicInfo = musicItem;
        // Worked cases with mCaptureMaxTimeMode 15000: duration 20, start 0 gives 20000, so the
        // cap is 15000. Duration 10, start 3000 gives 7000, but start > 0, so the cap is 15000.
        // Duration 10, start 0 gives 10000, so the cap is 10000 and the toast shows 10. Duration
        // 1, start 0 gives 1000 < 2000, so the cap falls back to 15000.
        if (recordModel.mMusicDuration >= recordModel.mCaptureMaxTimeMode) {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        } else if (musicInfoStartTime > 0) {
            /**
             * 音频从中间开启，录像 以编辑的{@param mCaptureMaxTimeMode}时长来进行录制。
             */
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        } else {
            /**
             * 音频从开头开始。录像时长在 2秒到{@param mCaptureMaxTimeMode}.
             * 以音频的时长来进行录制。
             */
            if (recordModel.mMusicDuration >= 2000) {
                recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
                ToastUtil.show(String.format(activity.getString(R.string.music_time_record), recordModel.mMusicDuration / 1000 + ""));
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }

        }
        recordModel.mMusicId = musicItem.id;
        recordModel.mLocalMusic = musicItem.isLocalMusic;
        recordModel.mMusicPath = musicItem.musicPath;
        recordModel.mBeatConfigPath = musicItem.beatConfigPath;
        recordModel.isFromMusicStore = true;
        recordModel.mMusicName = musicItem.name;
        ((RecordProgressBar) manager.getComponent("RecordProgressBar")).resetCountDownPoint();
        ((RecordProgressBar) manager.getComponent("RecordProgressBar")).setProgressAndLeastPoint();
        // Stores the item's image URL, which updateTitle uses as the gate for showing the track
        // name.
        updateMusicIcon(musicItem, false);
        // Beat config is fetched only when the track has a config path. On failure only a warning
        // is logged and mMusicBeatConfig keeps its previous value; a missing path clears it.
        if (!TextUtils.isEmpty(recordModel.mBeatConfigPath)) {
            controller.getMusicBeatConfig().subscribe(config -> {
                onBeatConfigLoaded(config);
            }, it -> {
                MLog.warn(getKey(), "no beat config");
            });
        } else {
            recordModel.mMusicBeatConfig = null;
        }
    }

    public void refreshMusic() {
        // When music is disabled, the button keeps whatever alpha and clickability it already had.
        if (!recordModel.musicBtnEnable) {
            return;
        }
        setEntryAlpha(1.0f);
        setEntryClickable(true);
        // Reapplies saved music only when its path is non-blank and differs from mMusicPath, so a
        // repeated onCreate for a track already applied neither recomputes limits nor shows the
        // toast again.
        if (recordModel.musicInfo != null && !BlankUtil.isBlank(recordModel.musicInfo.musicPath) && !(recordModel.musicInfo.musicPath.equals(recordModel.mMusicPath))
                ) {
            applyMusicItem(recordModel.musicInfo,
                    recordModel.musicInfoStartTime, recordModel.musicInfoDuration);
        }
    }

    @Override
    public void onCapture() {
    }

    @Override
    public void onClipStart() {
        if (musicEntryLayout != null) {
            // A visible button is simply re-enabled. A hidden one is shown disabled and faded in
            // from 0 to its current alpha over 1000 ms, and it becomes enabled only when the fade
            // ends, so it cannot be tapped mid-fade.
            if (musicEntryLayout.getVisibility() == View.VISIBLE) {
                musicEntryLayout.setEnabled(true);
                musicEntryLayout.setAlpha(1F);
            } else {
                musicEntryLayout.setVisibility(View.VISIBLE);
                musicEntryLayout.setEnabled(false);
                float endValue = musicEntryLayout.getAlpha();
                alphaAnimator = ObjectAnimator.ofFloat(musicEntryLayout, "alpha", 0.0f, endValue);
                alphaAnimator.setDuration(1000);
                alphaAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getMusicEntryLayout() != null) {
                            getMusicEntryLayout().setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaAnimator.start();
            }
        }
    }

    @Override
    public void onClipEnd() {
        // mMusicId > 0 triggers a rebuild of musicInfo from only the saved id, path, beat path and
        // name; every other field is whatever a new MusicItem holds.
        if (recordModel.mMusicId > 0) {
            recordModel.musicInfo = new MusicItem();
            recordModel.musicInfo.id = recordModel.mMusicId;
            recordModel.musicInfo.beatConfigPath = recordModel.mBeatConfigPath;
            recordModel.musicInfo.musicPath = recordModel.mMusicPath;
            recordModel.musicInfo.name = recordModel.mMusicName;
        }
        // The title is refreshed only when an icon URL is set; otherwise the current text is left
        // as it is.
        if (!StringUtil2.isEmpty(recordModel.mMusicBtnIconUrl)) {
            updateTitle();
        }
        // Reloads the beat config for the restored track, with the same warning-only failure path
        // as applyMusicItem.
        if (!TextUtils.isEmpty(recordModel.mBeatConfigPath)) {
            controller.getMusicBeatConfig().subscribe(config -> {
                restoreBeatConfig(config);
            }, it -> {
                MLog.warn(getKey(), "no beat config");
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick judges too close together under MIN_CLICK_DELAY_TIME are ignored
        // entirely, statistics report included.
        if (CommonUtils.isFastClick(MIN_CLICK_DELAY_TIME)) {
            return;
        }
        // A missing path, or a path whose file is gone, sends the user to the store with 5 and
        // mCaptureMaxTimeMode; a playable file shows the options menu instead.
        if (BlankUtil.isBlank(recordModel.mMusicPath) || !FileUtil.isFileExist(recordModel.mMusicPath)) {
            // The record length goes in milliseconds; the navigator hands the store whole seconds.
            ActivityNavigator.startMusicStore(activity, 5, recordModel.mCaptureMaxTimeMode, "music_from_record");
        } else {
            showMusicMenu();
        }
        // Runs on both branches, so any open material MV panel closes whenever the music entry is
        // used.
        dismissMaterialMv();
        RecordStatistics.reportAddMusicClick();
    }


    public final void dismissMaterialMv() {
        RecordComponent component = manager.getComponent("NewMaterialMvEntryComponent");
        if (component != null && (component instanceof MaterialMvEntryComponent)) {
            ((MaterialMvEntryComponent) component).dismiss();
        }
    }

    public InputDialog getActionSheet() {
        // Created on the first menu and reused for every later one.
        if (actionSheet == null) {
            actionSheet = new InputDialog(activity);
        }
        return actionSheet;
    }

    /**
     * 显示音乐选项菜单（重选、剪切、取消）
     */
    public void showMusicMenu() {
        List<PopupButton> buttons = new ArrayList<>();
        // Clip is offered only when musicInfo exists, while change and cancel are always present,
        // giving two or three buttons in the order clip, change, cancel.
        if (recordModel.musicInfo != null) {
            PopupButton clipButton = new PopupButton(activity.getString(R.string.string_record_musicstore_clip), () -> {
                showClipDialog();
            });
            buttons.add(clipButton);
        }
        PopupButton updateButton = new PopupButton(activity.getString(R.string.string_record_musicstore_update), () -> {
            showUpdateDialog();
        });
        buttons.add(updateButton);
        PopupButton cancelButton = new PopupButton(activity.getString(R.string.string_record_musicstore_cancel), () -> {
            cancelMusic();
        });
        buttons.add(cancelButton);
        getActionSheet().showPopupMenu(null, buttons, activity.getString(R.string.str_cancel), true, true);
    }

    /**
     * @return null once the component is destroyed.
     */
    private RoundProgressbarWithProgress getMusicDownloadProgress() {
        return musicDownloadProgress;
    }

    private FrameLayout getMusicEntryLayout() {
        return musicEntryLayout;
    }

    /**
     * 音频下载进度更新。
     */
    @MessageBinding
    public void onProgressUpdate(OnMusicDownloadingEvent event) {
        // Reads the field through the getter because onDestroy nulls it; a null view means the
        // component is gone.
        RoundProgressbarWithProgress musicDownloadProgress = getMusicDownloadProgress();
        if (musicDownloadProgress == null || event == null) {
            return;
        }
        if (event.musicStoreInfoData == null) {
            return;
        }
        // While a loading state is shown, progress events are dropped and the ring is not
        // revealed.
        if (loading) {
            return;
        }
        // The first update after the ring was hidden reveals it and dims the entry to 0.4; later
        // updates only move the value.
        if (!musicDownloadProgress.isShown()) {
            setDownloadVisibility(View.VISIBLE);
            setEntryAlpha(0.4f);
        }
        setDownloadProgress(event.progress);
    }

    /**
     * 下载失败
     */
    @MessageBinding
    public void onDownloadErr(OnMusicDownloadErrorEvent event) {
        RoundProgressbarWithProgress musicDownloadProgress = getMusicDownloadProgress();
        MLog.info(getKey(), "onDownloadErr");
        if (musicDownloadProgress == null || event == null) {
            return;
        }
        // Hides the ring, restores full alpha and zeroes progress, so the next download starts
        // from an empty ring.
        setDownloadVisibility(View.GONE);
        setEntryAlpha(1.0f);
        setDownloadProgress(0);
    }

    @MessageBinding
    public void onShowLoading(OnShowLoadingEvent event) {
        loading = true;
    }

    /**
     * 下载完成
     */
    @MessageBinding
    public void onDownloadComplete(OnMusicReadyEvent event) {
        MLog.info(getKey(), "onDownloadComplete");
        RoundProgressbarWithProgress musicDownloadProgress = getMusicDownloadProgress();
        if (musicDownloadProgress == null || event == null) {
            return;
        }
        MusicItem musicItem = event.musicStoreInfoData;
        if (musicItem == null) {
            return;
        }
        setDownloadVisibility(View.GONE);
        setEntryAlpha(1.0f);
        setDownloadProgress(100);
        // Only a non-empty image URL updates mMusicBtnIconUrl and the title; without one, the
        // title keeps its prior text.
        if (!FP.empty(musicItem.imgUrl)) {
            recordModel.mMusicBtnIconUrl = musicItem.imgUrl;
            updateTitle();
        }
    }

    /**
     * 下载开始
     */
    @MessageBinding
    public void onDownloadStart(OnMusicDownloadStartEvent event) {
        MLog.info(getKey(), "onDownloadStart");
        RoundProgressbarWithProgress musicDownloadProgress = getMusicDownloadProgress();
        if (musicDownloadProgress == null || event == null) {
            return;
        }
        MusicItem item = event.musicStoreInfoData;
        if (item == null) {
            return;
        }
        // If the ring is already showing, a new start leaves its current value untouched.
        if (!musicDownloadProgress.isShown()) {
            setDownloadVisibility(View.VISIBLE);
            setEntryAlpha(0.4f);
            setDownloadProgress(0);
        }
    }

    @MessageBinding
    public void onHideLoading(OnHideLoadingEvent event) {
        loading = false;
    }


    public void setEntryAlpha(float alpha) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setAlpha(alpha);
        }
    }

    public void setEntryClickable(boolean clickable) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setClickable(clickable);
        }
    }

    public void setEntryVisibility(int visibility) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setVisibility(visibility);
        }
    }

    /**
     * 设置选中的音乐。
     *
     * @param musicId   音频路径。
     * @param musicName 音频名字。
     */
    public void setSelectedMusic(String musicId, String musicName) {
        // Acts only when StringUtil.isValid accepts musicId; the value is stored as mMusicPath,
        // and musicInfo is not touched.
        if (StringUtil.isValid(musicId)) {
            recordModel.mMusicPath = musicId;
            if (TextUtils.isEmpty(musicName)) {
                // Empty names fall back to this fixed label, which then also becomes the title
                // text.
                recordModel.mMusicName = "orginal music";
            } else {
                recordModel.mMusicName = musicName;
            }
            musicTitle.setText(recordModel.mMusicName);
        }
    }

    public void setEntryClickListener(View.OnClickListener onClickListener) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setOnClickListener(onClickListener);
        }
    }

    public void setDownloadProgress(int progress) {
        if (musicDownloadProgress != null) {
            musicDownloadProgress.setProgress(progress);
        }
    }

    public void setDownloadVisibility(int visibility) {
        if (musicDownloadProgress != null) {
            musicDownloadProgress.setVisibility(visibility);
        }
    }

    public final void updateTitle() {
        // Shows the track name only when both an icon URL and musicInfo exist. Every other case
        // restores the add-music hint, so clearing the icon URL also resets the title.
        if (!TextUtils.isEmpty(recordModel.mMusicBtnIconUrl)) {
            if (recordModel.musicInfo != null) {
                musicTitle.setText(recordModel.musicInfo.name);
                return;
            }
        }
        musicTitle.setText(activity.getResources().getString(R.string.add_music_tips));
    }

    /**
     * 重置录制时的音频参数信息。
     */
    public void resetMusicState() {
        // Clears identity and path fields and restores mCaptureMaxTime to mCaptureMaxTimeMode; the
        // icon URL is left for updateMusicIcon to clear.
        recordModel.mMusicName = null;
        recordModel.mMusicPath = null;
        recordModel.mMusicSinger = null;
        recordModel.mBeatConfigPath = null;
        recordModel.mMusicBeatConfig = null;

        recordModel.mMusicId = 0;
        recordModel.mLocalMusic = 0;

        recordModel.mMusicStartTime = 0; // start time($/1000)
        recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;

        ((RecordProgressBar) manager.getComponent("RecordProgressBar")).resetCountDownPoint();
        ((RecordProgressBar) manager.getComponent("RecordProgressBar")).setProgressAndLeastPoint();
        // With musicInfo null, refreshMusic finds nothing to reapply afterwards.
        recordModel.musicInfo = null;
        recordModel.musicInfoStartTime = 0;
        recordModel.musicInfoDuration = 0;
    }

    /**
     * -----------------------------------------裁剪--------------------------------------------
     */
    public static final long MIN_CLICK_DELAY_TIME = 800;

    private void showClipDialog() {
        MLog.info(getKey(), "MusicOperationDialog clip music.");
        MLog.info(getKey(), "music_info:" + recordModel.musicInfo);
        // The clip dialog gets the limit divided by 1000; for example, mCaptureMaxTimeMode 15000
        // becomes 15.
        int maxTime = recordModel.mCaptureMaxTimeMode / 1000;
        tv.athena.klog.api.KLog.d(getKey(), "recordModel.mMusicStartTime:" + recordModel.mMusicStartTime);
        // Stored so onMusicActionDone can dismiss it; the dialog's dismiss callback posts
        // RecordDialogsShow_EventArgs(false) on the bus.
        musicClipDialog = Axis.Companion.getService(IMusicStoreService.class)
                .getMusicClipComponent(recordModel.musicInfo,
                        maxTime, musicActionListener,
                        true, recordModel.mMusicStartTime,
                        dialogInterface -> {
                            Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));
                        });
        ((RecordProcessComponent) manager.getComponent("RecordProcessComponent")).hideRecordUi();
        // Shown only after the record UI has been hidden by the line above.
        musicClipDialog.show(activity.getSupportFragmentManager(), "MusicClipCompoent");
        RecordStatistics.reportEditMusicClick();
    }

    /**
     * 重新选择音乐。
     */
    private void showUpdateDialog() {
        MLog.info(getKey(), "MusicOperationDialog update music.");
        // Reopens the store with the same arguments as the first-pick path in onClick.
        ActivityNavigator.startMusicStore(activity, 5, recordModel.mCaptureMaxTimeMode, "music_from_record");
        RecordStatistics.reportChangeMusicClick();
    }

    /**
     * Same reset as clearMusic, plus a log line and the close-music statistic.
     */
    private void cancelMusic() {
        MLog.info(getKey(), "MusicOperationDialog cancel music.");
        resetMusicState();
        updateMusicIcon(null, false);
        RecordStatistics.reportCloseMusicClick();
        RecordStatistics.recordStats.musicFlag = "0";
    }

    /**
     * Resets the same way as cancelMusic, but reports no close-music click.
     */
    public void clearMusic() {
        resetMusicState();
        updateMusicIcon(null, false);
        RecordStatistics.recordStats.musicFlag = "0";
    }

    public void updateMusicIcon(MusicItem musicItem, boolean recovery) {
        // A null item sets the URL to an empty string, which makes updateTitle fall back to the
        // add-music hint.
        if (musicItem == null) {
            recordModel.mMusicBtnIconUrl = "";
        } else {
            recordModel.mMusicBtnIconUrl = musicItem.imgUrl;
        }
        updateTitle();
    }

    /**
     * This loader and restoreBeatConfig below both only store the config in recordModel; they are
     * the success targets for applyMusicItem and onClipEnd respectively.
     */
    private void onBeatConfigLoaded(MusicBeatConfig config) throws Exception {
        recordModel.mMusicBeatConfig = config;
    }

    private void restoreBeatConfig(MusicBeatConfig config) throws Exception {
        recordModel.mMusicBeatConfig = config;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes so no further bus events arrive, detaches animator listeners so a running
        // fade cannot re-enable the layout, and nulls the progress view so the download handlers
        // return early.
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
        }
        musicDownloadProgress = null;
    }
}
