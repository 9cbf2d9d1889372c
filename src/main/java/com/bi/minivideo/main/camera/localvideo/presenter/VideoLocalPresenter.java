/*
 * Handles transcoding a picked local video into a draft and opening the editor. Transcoding
 * progress and results arrive as bus events: progress moves the bar, success starts cover snapshot
 * capture, and error closes the dialog with a toast. The hide event then saves the transcoded path
 * and clip length into the draft record and opens the edit activity. When the app is in the
 * background at either step, resumeState records the pending step and onBack2foreground performs
 * it later; onDBChange keeps draftId pointing at the draft when its row is replaced. The public
 * fields must be set before these events arrive.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.config.IForeBackgroundCore;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_hideDownloadProgressDialog_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onTranscodeVideo_EventArgs;
import com.bi.minivideo.main.camera.localvideo.event.IForeBackgroundClient_onBack2foreground_EventArgs;
import com.bi.minivideo.main.camera.record.event.VideoRecordEventResult;
import com.bi.minivideo.opt.DraftChangeEvent;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.video.main.draft.DraftDirectory;
import app.video.clip.ClipVideoInfo;
import app.video.clip.ClipListener;
import app.component.holder.Holder;
import app.nav.ActivityNavigator;
import app.log.Logger;

import java.io.File;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;

/**
 * 本地相册视频的转码与草稿更新
 */

public class VideoLocalPresenter implements ClipListener {
    private static final String TAG = "VideoLocalPresenter";
    /**
     * Used only to log how long transcoding took.
     */
    public long startTime;
    private static final int RESUME_NULL = 0; // 回到前台时不执行任何操作
    private static final int RESUME_TO_EDIT = 1; // 回到前台时继续截取封面
    private static final int RESUME_DISMISS_DIALOG = 2;// 回到前台时关闭弹窗并进入编辑页
    public ProgressBar progressBar;
    public FragmentActivity activity;
    public VideoInfo videoInfo; // 原视频信息
    public String transcodedPath; // 转码后的视频路径
    public RecordPrivate draft; // 草稿bean
    public long draftId; // 草稿id
    public ClipVideoInfo captureRange; // 视频编辑信息
    /**
     * Set only while the app is in the background and cleared each time the app returns to the
     * foreground.
     */
    public int resumeState = RESUME_NULL; // 回到前台时的处理状态
    public Holder eventListener;
    public DraftDirectory draftStore;
    public PopupWindow downloadDialog;

    /**
     * 截取封面图
     */
    private void captureSnapshots(int videoLength) {
        // The snapshot count scales with length, for example a length of 10 at a level of 0.5
        // gives Math.round(5.0) = 5.
        int count = Math.round(videoLength * VideoRecordConstants.qualityLevel);
        Axis.Companion.getService(ICameraCore.class).captureMultiSnapshotOfImageVideo(videoInfo, count, VideoRecordConstants.getVideoHeight(), VideoRecordConstants.getVideoWidth());
    }

    public void captureAsync(final int videoLength) {
        MLog.debug(TAG, "asyncCaptureMultipleSnapshot " + "duration = " + videoLength);
        // Runs the capture on the task executor so the caller's thread is not blocked.
        YYTaskExecutor.execute(() -> captureSnapshots(videoLength));
    }

    public final long getHashTag() {
        if (activity == null || activity.getIntent() == null) {
            // 0 is also what getLongExtra yields when the intent has no hashTag extra.
            return 0;
        }
        Intent intent = activity.getIntent();
        return intent.getLongExtra("hashTag", 0);
    }

    /**
     * 判断dialog是否显示
     */
    public boolean isDialogShowing() {
        return downloadDialog != null && downloadDialog.isShowing();
    }

    /***
     * 关闭下载进度框，更新草稿并进入编辑页
     */
    @MessageBinding
    public void hideDownloadProgressDialog(ICameraClient_hideDownloadProgressDialog_EventArgs event) {
        // Events that arrive while no progress dialog is showing are ignored.
        if(!isDialogShowing()) return;
        if (!Axis.Companion.getService(IForeBackgroundCore.class).isAppOnBackground()) {
            updateDraft(transcodedPath);
            ActivityNavigator.startEditActivityWithHashTag(activity, 1, getHashTag());
            // The dialog is closed 300 ms after the edit activity is started rather than at the
            // same moment.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if(activity != null) {
                        downloadDialog.dismiss();
                    }
                }
            }, 300);
        } else {
            resumeState = RESUME_DISMISS_DIALOG;
        }
    }

    /**
     * 保证封面图存在
     */
    public final void ensureCoverPath() {
        // An existing cover is kept; otherwise the first .jpg that File.list returns from the
        // draft directory is used, and list gives no ordering guarantee.
        if (FP.empty(draft.mCoverPath)) {
            String dirPath = draftStore.getDirectory(draftId);
            // With no directory or no snapshots the cover stays empty and the draft is saved
            // without one.
            if (FP.empty(dirPath)) {
                return;
            }
            File draftDir = new File(dirPath);
            String[] snapshots = draftDir.list((dir, name) -> name.endsWith(".jpg"));
            if (FP.empty(snapshots)) {
                return;
            }
            draft.mCoverPath = dirPath + File.separator + snapshots[0];
        }
    }

    /**
     * 更新草稿箱视频信息
     */
    public final void updateDraft(String src) {
        if (draft == null) {
            MLog.error(TAG, "updateDraft error, draft is null." + src);
            return;
        }
        Logger.debug(TAG, "updateDraft videoId:%s", videoInfo.videoId);
        draft.mSaveVideoFileName = videoInfo.videoId;
        draft.videoName = videoInfo.videoId;
        draft.src = src;
        // Stored as the clip span, for example clipStart 2000 and clipEnd 7000 give 5000.
        draft.mCaptureDuration = captureRange.clipEnd - captureRange.clipStart;
        draft.videoType = 2;
        ensureCoverPath();
        // The record is saved before its status is set to 3.
        draftStore.saveRecord(draftId, draft);
        draftStore.updateStatus(draftId, 3);
    }

    @MessageBinding(scheduler = 2)
    public void onBack2foreground(IForeBackgroundClient_onBack2foreground_EventArgs event) {
        if (resumeState == RESUME_NULL) {
            return;
        }
        if (resumeState == RESUME_TO_EDIT) {
            MLog.info(TAG, "onTranscodeVideo success, resume nav to edit activity on app on foreground");
            // Unlike the foreground path, this capture runs synchronously on the delivering thread
            // and counts from the original video's duration rather than the transcoded length.
            int videoLength = Math.round(videoInfo.duration * VideoRecordConstants.qualityLevel);
            Axis.Companion.getService(ICameraCore.class).captureMultiSnapshotOfImageVideo(videoInfo, videoLength, VideoRecordConstants.getVideoHeight(), VideoRecordConstants.getVideoWidth());
        } else if (resumeState == RESUME_DISMISS_DIALOG) {
            if(activity != null)downloadDialog.dismiss();
            updateDraft(transcodedPath);
            ActivityNavigator.startEditActivityWithHashTag(activity, 1, getHashTag());
        }
        // Reset after either action so a later return to the foreground does nothing.
        resumeState = RESUME_NULL;
    }

    @MessageBinding
    public void onDBChange(DraftChangeEvent event) {
        // The id is followed only when both the old and new records are present.
        if (event != null && event.now != null && event.old != null) {
            if (event.old.id == draftId) {
                draftId = event.now.id;
            }
        }
    }

    /**
     * 监听转码状态
     */
    @MessageBinding
    public void onTranscodeVideo(ICameraClient_onTranscodeVideo_EventArgs event) {
        if(!isDialogShowing()) return;
        VideoRecordEventResult result = event.getResult();
        MLog.info(TAG, " onTranscodeVideo result=" + result + "cost time=" + (System.currentTimeMillis() - startTime));

        // Each event falls into exactly one case: success, error, or otherwise a progress update.
        if (result.isSuccess()) {
            File oldFile = new File(videoInfo.url);
            File newFile = new File(transcodedPath);

            // Sizes in KB, computed only for the debug log below.
            double oldLen = oldFile.length() / 1024f;
            double newLen = newFile.length() / 1024f;
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(TAG, "onTranscodeVideo  newUrl=" + transcodedPath);
                MLog.debug(TAG, "原视频大小=" + oldLen + "KB,新视频大小=" + newLen + "KB");
            }
            // 转码完成后，若App切换到后台，则延迟跳转到草稿箱编辑界面
            if (!Axis.Companion.getService(IForeBackgroundCore.class).isAppOnBackground()) {
                // Capture uses the length reported by the transcoder.
                captureAsync(event.getResult().videoLength);
            } else {
                MLog.info(TAG, "onTranscodeVideo success, app on background, nav to edit activity later");
                resumeState = RESUME_TO_EDIT;
            }
        } else if (result.isError()) {
            if(activity != null) {
                downloadDialog.dismiss();
                // Error type 2 gets its own message; every other error type gets the generic
                // failure toast.
                if(result.errorType == 2) {
                    ((VideoLocalActivity)activity).showToast(BasicConfig.getInstance().getAppContext().getString(R.string.video_error_running_tip));
                } else {
                    ((VideoLocalActivity)activity).showToast("转码失败.");
                }
            }
        } else {
            if (progressBar != null) {
                // Progress is multiplied by 100 and truncated, so 0.427 becomes 42.
                progressBar.setProgress((int) (result.progress * 100));
            }
        }
    }
}
