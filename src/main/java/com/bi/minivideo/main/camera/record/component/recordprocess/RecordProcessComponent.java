/*
 * Drives the segmented recording flow on the camera screen: it starts each segment into a numbered
 * mp4 file, pauses and stops it, marks and deletes the last segment, gives up a session, and
 * merges all segments into one video before opening the editor. State is shared through
 * recordModel (segment count, a stack of segment end times, per-segment maps, the button views)
 * and through controller. Sibling components are fetched from manager by string key to show or
 * hide their parts of the screen. A usual path is startCountdown into startCaptureVideo, then
 * pauseCaptureVideo, then onRecordStop into handleRecordStop, which either restores the idle
 * controls or, when finish was requested, starts combineSegments. Deleting takes two steps: one
 * click marks a segment and a second click, or the dialog confirm, removes it through
 * deleteLastSegment.
 */
package com.bi.minivideo.main.camera.record.component.recordprocess;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.dialog.LoadingDialog;
import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.TopicDataManager;
import com.bi.minivideo.main.camera.record.component.capturebtn.CaptureBtnComponent;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.event.VideoRecordEventResult;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.zalsaza.api.videorecord.VideoSurfaceView;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import app.filecache.DensityUtils;
import app.video.main.draft.DraftDirectory;
import app.component.core.action.RecordAction;
import app.component.core.countdown.ShortVideoCountdownFragment;
import app.component.manager.RecordComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.material.MaterialEntryComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.component.manager.progress.RecordProgressBar;
import app.component.manager.shadow.ShadowComponent;
import app.component.manager.speedbar.SpeedBarComponent;
import app.video.main.camera.record.module.component.topbar.TopBarComponent;
import app.wellato.InspirationCollection;
import app.wellato.RecordStatistics;
import app.nav.ActivityNavigator;
import app.ui.util.RecordFileUtils;
import androidx.fragment.app.FragmentTransaction;
import media.sdk.edit.AudioEditEngine;
import media.sdk.edit.VideoEditEngine;
import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;

/**
 * 录制流程 Component视图处理
 *
 */
public class RecordProcessComponent extends RecordComponent {
    /**
     * Built lazily by showLoadingDialog and reused for each merge. onMergeVideo and onDestroy
     * dismiss it, and onDestroy also drops it so a later show builds a new one.
     */
    public LoadingDialog loadingDialog;

    /**
     * Host callback set through setRecordView. This class sends it record states 0 (reset or give
     * up), 1 (segment started) and 3 (exported), plus topic and break point refresh requests.
     */
    public RecordViewCallback recordView;
    /**
     * Set true in onCapture. onMergeVideo shows the preview or opens the editor only while it is
     * true, and nothing in this class sets it back to false.
     */
    public boolean resumed;
    /**
     * Set by markMusicPending when a clip ends with music chosen. The next startCaptureVideo for a
     * segment after the first restarts the music file and clears the flag.
     */
    public boolean musicPending = false;

    /**
     * Overlay bound in bindViews. startCountdown shows it with a dimmed background and the
     * countdown finish hides it again.
     */
    public RelativeLayout cameraReadyArea;
    /**
     * Wall-clock milliseconds of the last finishRecord that went ahead. onDeleteClick ignores
     * clicks within 2000 ms of it, and a merge error sets it to 0 so deletes work again at once.
     */
    public long lastFinishTime = 0;

    /**
     * Implemented by the host screen so it can mirror the recording flow driven by this component.
     */
    public interface RecordViewCallback {
        void refreshTopicState();

        void onPrepareRecord();

        void onCaptureStart();

        void onCaptureStop();

        void onRecordFinish();

        void onBreakPointChanged();

        void setRecordState(int state);
    }

    /**
     * Each construction calls RecordStatistics.resetWellatoInfo, so a new component starts with
     * that info cleared.
     */
    public RecordProcessComponent() {
        super();
        new Handler(Looper.getMainLooper());
        RecordStatistics.resetWellatoInfo();
    }

    @Override
    public String getKey() {
        // Key under which manager holds this component, in the same way this class looks up its
        // siblings by key.
        return "RecordProcessComponent";
    }

    /**
     * Base handling runs first, then the segment bookkeeping in handleRecordStop.
     */
    @Override
    public void onRecordStop() {
        super.onRecordStop();
        handleRecordStop();
    }

    @Override
    public void onClipEnd() {
        // After the base handling, flags that the music must restart on the next segment when a
        // music path is set.
        super.onClipEnd();
        markMusicPending();
        emptyHook();
    }

    /**
     * Only ever sets the flag. A blank mMusicPath leaves musicPending as it was, so a flag set
     * earlier is kept.
     */
    public final void markMusicPending() {
        if (!BlankUtil.isBlank(recordModel.mMusicPath)) {
            musicPending = true;
        }
    }

    public final void emptyHook() {

    }

    /**
     * Handles the result of the merge started by combineSegments. On success it closes the loading
     * dialog and, only while resumed, either shows the preview or opens the editor through
     * onVideoExported. On error it makes the finish button clickable again, shows the retry entry
     * and a toast, restores the recording controls and clears lastFinishTime.
     */
    @MessageBinding
    public void onMergeVideo(VideoRecordEventResult event) {
        if (event.isSuccess()) {
            if (resumed) {
                // isPreview picks between the in-screen preview and the full hand-off to the
                // editor.
                if (event.isPreview) {
                    ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).showPreview();
                } else {
                    onVideoExported();
                }

            }
            // Runs after the resumed check, so the dialog also closes when the screen is not
            // resumed.
            dismissLoadingDialog();
        } else if (event.isError()) {
            dismissLoadingDialog();
            // finishRecord made the button unclickable when the merge began, and re-enabling it
            // lets the user try again.
            if (recordModel.mFinishBtn != null) {
                recordModel.mFinishBtn.setClickable(true);
            }
            ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).setRetryVisible(true);
            Toast.makeText(activity, activity.getString(R.string.video_error_and_retry), Toast.LENGTH_SHORT).show();
            // 恢复录制界面UI
            restoreRecordUi();
            // With 0 here, the next delete click passes the 2000 ms guard in onDeleteClick
            // immediately.
            lastFinishTime = 0;
        }
        Logger.infoFormat("RecordProcessComponent", "onMergeVideo %s", event);
    }

    /**
     * deleteLastSegment calls onBreakPointChanged on this field directly, so a view needs to be
     * set before any segment is deleted.
     */
    public void setRecordView(RecordViewCallback recordView) {
        this.recordView = recordView;
    }

    /**
     * Marks the screen as resumed and re-enables the finish button. When no segment exists yet,
     * both edit engines are reset so the session starts empty.
     */
    @Override
    public void onCapture() {
        MLog.info("RecordProcessComponent", "onResume");
        resumed = true;
        if (recordModel.mFinishBtn != null) {
            recordModel.mFinishBtn.setClickable(true);
        }
        if (recordModel.mBreakPoints <= 0) {
            VideoEditEngine.getInstance().reset();
            AudioEditEngine.getInstance().reset();
        }
    }

    /**
     * Brings back the idle recording controls after a stop or a failed merge. Only the close
     * button is restored when no TopBarComponent is registered, because the method returns there.
     * The finish button appears only at 2000 or more of capture duration, and the speed bar only
     * when speed mode is on. With segments present, the delete button and preview come back; with
     * none, the music entry is shown instead.
     */
    public void restoreRecordUi() {
        recordModel.mCloseRecordBtn.setVisibility(View.VISIBLE);
        RecordComponent topBarComponent = manager.getComponent("TopBarComponent");
        if (topBarComponent == null) {
            return;
        }
        ((TopBarComponent) topBarComponent).showButtons();
        if (recordModel.mCaptureDuration >= 2000L) {
            recordModel.mFinishBtn.setVisibility(View.VISIBLE);
        }
        if (recordModel.isSpeedOn) {
            ((SpeedBarComponent) manager.getComponent("SpeedBarComponent")).showSpeedBar();
        }
        // Ends the capture button's tap animation, then each entry component recomputes its own
        // visibility.
        getCaptureBtnComponent().stopPointPress();
        getLocalVideoComponent().refreshVisibility();
        getMaterialEntryComponent().refreshEntry();
        getNewMaterialMvEntryComponent().refreshMvEntry();
        if(getRecordGameComponent()!=null){
            getRecordGameComponent().getEntryComponent().setViewsVisibility(View.VISIBLE);
        }
        if (recordModel.mBreakPoints > 0) {
            recordModel.mDeleteVideoBtn.setVisibility(View.VISIBLE);
            ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).resumePreview();
        } else {
            ((MusicEntryComponent) manager.getComponent("MusicEntryComponent")).setEntryVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks whether to delete the segment marked by selectBreakPointForDeletion. Cancel undoes the
     * mark: it peeks the top end time, sets both progress values to it so the highlighted range
     * closes, and resets the delete icon and flag. Confirm drops pending clips and deletes the
     * last segment.
     */
    public final void showDeleteSliceDialog() {

        final String title = activity.getString(R.string.request_delete_record_slice);
        final String cancel = activity.getString(R.string.give_up_cancel);
        final String confirm = activity.getString(R.string.give_up_sure);

        new ConfirmDialog.Builder().title(title).cancelText(cancel)
                .cancelListener(new ConfirmDialog.Builder.CancelListener() {
            @Override
            public void onCancel() {
                // On an empty stack the peek yields 0, and that 0 is pushed back, so the stack
                // holds at least one entry after cancel.
                int currentBreakPoint = 0;
                if (!recordModel.mBreakPointTimes.isEmpty()) {
                    currentBreakPoint = recordModel.mBreakPointTimes.pop();
                }
                RecordProgressBar progressBar = getRecordProgressBar();
                if (progressBar != null) {
                    progressBar.setProgress(currentBreakPoint);
                    progressBar.setSecondaryProgress(currentBreakPoint);
                }
                recordModel.mBreakPointTimes.push(currentBreakPoint);
                recordModel.mDeleteSelected = false;
                recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete);
            }
        }).confirmText(confirm).confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
            @Override
            public void onConfirm() {
                discardClips();
                deleteLastSegment(false);
                // "2" is the value onDeleteClick also reports for an actual deletion, while "1"
                // marks the selection step.
                RecordStatistics.reportDelClipVideoClick("2");
            }
        }).canceledOnTouchOutside(false).showFullScreen(true).build().showInActivity(activity);
    }

    /**
     * Returns all components and the shared model to an empty session, starting with
     * manager.resetAll and then the buttons, counters and lists. mBreakPointTimes is refilled with
     * a single 0, which serves as the first segment's start time, and the core service is told the
     * segment count is now 0.
     */
    public final void resetRecordModel() {

        manager.resetAll();

        recordModel.mDeleteVideoBtn.setVisibility(View.INVISIBLE);
        recordModel.mCloseRecordBtn.setVisibility(View.VISIBLE);
        recordModel.mFinishBtn.setVisibility(View.GONE);

        recordModel.mBreakPoints = 0;
        recordModel.mBreakPointTimes.clear();
        recordModel.mBreakPointTimes.push(0);
        recordModel.mDeleteSelected = false;
        recordModel.mCaptureDuration = 0;
        recordModel.mLastNoticeTime = 0;
        recordModel.mLastTime = 0;
        recordModel.mAudioLastTime = 0;
        recordModel.mAudioBreakPointTimes.clear();
        recordModel.mCurrentShadowBitmap = null;
        recordModel.mShadowPicturePaths.clear();
        Axis.Companion.getService(ISmallVideoCore.class).updateRecordBreakPoints(recordModel.mBreakPoints);
    }

    /**
     * 选择待删除的分段
     */
    public final void selectBreakPointForDeletion() {
        // Peeks the top two end times without changing the stack: it pops both and pushes them
        // back in the same order. With 0, 3000 and 5000 from the bottom up, current is 5000 and
        // backTo is 3000. The progress bar then shows 3000, with the secondary range running to
        // 5000, which marks the last segment. An empty stack gives 0 for both.
        int currentBreakPoint = 0;
        if (!recordModel.mBreakPointTimes.isEmpty()) {
            currentBreakPoint = recordModel.mBreakPointTimes.pop();
        }
        int backToBreakPoint = 0;
        if (!recordModel.mBreakPointTimes.isEmpty()) {
            backToBreakPoint = recordModel.mBreakPointTimes.pop();
        }
        MLog.info("RecordProcessComponent", "onSelectDeletedVideo currentBreak =" + currentBreakPoint + " ; backToBreak =" + backToBreakPoint);
        if (getRecordProgressBar() != null) {
            getRecordProgressBar().setSecondaryProgress(currentBreakPoint);
            getRecordProgressBar().setProgress(backToBreakPoint);
        }
        // Pushing backTo first puts it back below current, so the stack ends as it began.
        recordModel.mBreakPointTimes.push(backToBreakPoint);
        recordModel.mBreakPointTimes.push(currentBreakPoint);
        // The next onDeleteClick sees this flag and performs the deletion.
        recordModel.mDeleteSelected = true;
    }

    /**
     * 选择待删除的剪辑分段
     */
    public final void selectClipForDeletion() {
        // Same peek as selectBreakPointForDeletion, but on the clip end-time stack, and it also
        // switches the delete icon to its selected drawable. onDeleteClick opens no dialog in this
        // case.
        int currentBreakPoint = 0;
        if (!recordModel.mClipBreakPointTimes.isEmpty()) {
            currentBreakPoint = recordModel.mClipBreakPointTimes.pop();
        }
        int backToBreakPoint = 0;
        if (!recordModel.mClipBreakPointTimes.isEmpty()) {
            backToBreakPoint = recordModel.mClipBreakPointTimes.pop();
        }
        MLog.info("RecordProcessComponent", "onSelectDeletedVideo currentBreak =" + currentBreakPoint + " ; backToBreak =" + backToBreakPoint);
        if (getRecordProgressBar() != null) {
            getRecordProgressBar().setSecondaryProgress(currentBreakPoint);
            getRecordProgressBar().setProgress(backToBreakPoint);
        }
        recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete_pre);
        recordModel.mClipBreakPointTimes.push(backToBreakPoint);
        recordModel.mClipBreakPointTimes.push(currentBreakPoint);
        recordModel.mDeleteSelected = true;
    }

    /**
     * Closes the bookkeeping for a segment that has just stopped. It holds the component's lock,
     * the same one startCaptureVideo and finishRecord use. If the segment was not already marked
     * stopped, it adds a progress break point, saves the music position while music plays, and
     * then either starts the merge when finish was requested or restores the idle controls. It
     * then records the current filter and expressions for the segment and refreshes the shadow.
     */
    public void handleRecordStop() {
        synchronized (this) {
            MLog.info("RecordProcessComponent", "onRecordStop");
            if (controller == null) {
                return;
            }
            // mHasStopped keeps a repeated stop from adding a second break point or starting a
            // second merge.
            if (!recordModel.mHasStopped) {
                getRecordProgressBar().addBreakPoint();
                if (isMusicPlaying()) {
                    // Saved position that startCaptureVideo passes to setFocusMode when the next
                    // segment continues the music.
                    recordModel.mAudioLastTime = (int) controller.getRecordedDuration();
                }

                // finishRecord sets mIsFinish when finish is clicked during capture, so the merge
                // starts here, only after this segment has stopped.
                if (recordModel.mIsFinish) {
                    controller.setCaptureState(4);
                    combineSegments(false);

                } else {
                    restoreRecordUi();
                }
            }
            // Set after both branches, which lets the next startCaptureVideo pass its stopped
            // check.
            recordModel.mHasStopped = true;
            recordModel.mIsFinish = false;
            // The map is locked here and in deleteLastSegment, which removes this segment's entry.
            synchronized (recordModel.inspirationsMap) {
                InspirationCollection inspirationCollection = new InspirationCollection();
                long startTime = 0;
                // The segment's start is the entry at index mBreakPoints - 1. For example, with 0,
                // 3000 and 5000 from the bottom and mBreakPoints 2, the start is 3000; the end is
                // the current capture duration.
                if (recordModel.mBreakPoints > 0) {
                    startTime = recordModel.mBreakPointTimes.get(recordModel.mBreakPoints - 1);
                }
                long endTime = recordModel.mCaptureDuration;

                // The filter is recorded only when every link of this chain is non-null.
                if (controller != null && controller.getEffectController() != null && controller.getEffectController().getCurrentFilter() != null && controller.getEffectController().getCurrentFilter().info != null) {
                    inspirationCollection.addFilterInspiration(controller.getEffectController().getCurrentFilter().info, startTime, endTime);
                }
                if (Axis.Companion.getService(IExpressionCore.class) != null && Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT) != null)
                    inspirationCollection.addEmojiInspiration(Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT), startTime, endTime);

                if (Axis.Companion.getService(IExpressionCore.class) != null && Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC) != null)
                    inspirationCollection.addEmojiInspiration(Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC), startTime, endTime);

                // Empty collections are not stored, so a segment number can be missing from
                // inspirationsMap.
                if (!inspirationCollection.isEmpty())
                    recordModel.inspirationsMap.put(recordModel.mBreakPoints, inspirationCollection);
            }

            // Lets the shadow component update its bitmap once the segment has stopped.
            getShadowComponent().updateShadowBitmap();

        }
    }

    /**
     * Pauses the running segment and switches the controls to the paused layout. It returns early
     * only when the segment is already marked stopped and the controller is not recording. When
     * pauseRecord2 succeeds, the delete button is enabled and the finish button shown, half
     * transparent and disabled up to 2000 of capture duration. The segment's topics are then
     * appended. The capture button is stopped by status: 0 ends the tap animation, while 1 or 2
     * end the long press.
     */
    public void pauseCaptureVideo() {
        MLog.info("RecordProcessComponent", "pauseCaptureVideo " + recordModel.mHasStopped + " " + controller.isRecordingNow());
        if (recordModel.mHasStopped && !controller.isRecordingNow()) {
            MLog.info("RecordProcessComponent", "can not pause " + recordModel.mHasStopped + " " + controller.isRecordingNow());
            return;
        }
        RecordStatistics.reportPauseCaptureClick();
        boolean pause = controller.pauseRecord2();
        if (pause) {
            MLog.debug("RecordProcessComponent", "pauseCaptureVideo");
            recordModel.mDeleteVideoBtn.setVisibility(View.VISIBLE);
            recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete);
            recordModel.mDeleteVideoBtn.setEnabled(true);
            recordModel.mFinishBtn.setVisibility(View.VISIBLE);
            // A duration of exactly 2000 still counts as too short, so the button stays disabled.
            if (recordModel.mCaptureDuration <= 2000L) {
                recordModel.mFinishBtn.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.record_finish));
                recordModel.mFinishBtn.setAlpha(0.5f);
                recordModel.mFinishBtn.setEnabled(false);
            } else {
                recordModel.mFinishBtn.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.record_finish));
                recordModel.mFinishBtn.setAlpha(1f);
                recordModel.mFinishBtn.setEnabled(true);
            }

            // Adds two topic entries for this segment, the same two that deleteLastSegment
            // removes.
            appendTopics();

        }
        // Runs whether or not the pause succeeded, so the capture button always leaves its pressed
        // state.
        if (getCaptureBtnComponent() != null) {
            if (recordModel.mCaptureButtonStatus == 0) {
                MLog.debug("RecordProcessComponent", "[captureButton] pauseCaptureVideo SVGACallback!");
                getCaptureBtnComponent().stopPointPress();
            } else if (recordModel.mCaptureButtonStatus == 2
                    || recordModel.mCaptureButtonStatus == 1) {
                MLog.debug("RecordProcessComponent", "[captureButton] pauseCaptureVideo STATUS_LONG_PRESS!");
                getCaptureBtnComponent().stopLongPress();
            }
        }
    }

    /**
     * The confirm in showGiveUpDialog also ends in stopRecording, so both paths share one
     * teardown.
     */
    public void requestStopRecord(boolean isFromDraft) {
        // 已有录制分段时先确认是否放弃
        if (recordModel.mBreakPoints > 0) {
            showGiveUpDialog(isFromDraft);
        } else {
            stopRecording(isFromDraft);
        }
    }

    /**
     * When clip duration is positive, each action in mClipActions runs in list order. An undo-clip
     * action first deletes the last segment as a clip deletion. The list and duration are then
     * cleared, so a second call leaves clips alone. Shadow visibility is set to 0 whenever shadow
     * mode is on, even with no clips.
     */
    public final void discardClips() {
        if (recordModel.mClipDuration > 0) {
            for (RecordAction action : recordModel.mClipActions) {
                if (action instanceof RecordAction.UndoClipAction) {
                    deleteLastSegment(true);
                }
                action.execute();
            }
            recordModel.mClipActions.clear();
            recordModel.mClipDuration = 0;
        }
        if (recordModel.isShadow && getShadowComponent() != null) {
            getShadowComponent().setShadowVisibility(0);
        }
    }

    /**
     * Clears the music path and game flag, and sets the three volumes to -1. It sets capture state
     * 5, resets the model and controls through resetRecordModel, reports state 0 to the host and
     * deletes the files in the current draft directory. deleteLastSegment calls it once the last
     * segment is gone.
     */
    public final void resetRecordState() {
        recordModel.mBackMusicPath = null;
        recordModel.mHasGameExpression = false;
        recordModel.mMusicVolume = -1.0f;
        recordModel.mAudioVolume = -1.0f;
        recordModel.mVoiceVolume = -1.0f;
        controller.setCaptureState(5);
        resetRecordModel();
        if (recordView != null) {
            recordView.setRecordState(0);
        }
        RecordStatistics.resetWellatoInfo();
        RecordFileUtils.deleteFilesInDir(new DraftDirectory().getDraftDir(CameraModel.getInstance().getDraftId()));
    }

    /**
     * Two-step delete. With nothing marked, the click marks the last clip when clips exist, or
     * else the last segment and opens the confirmation dialog. With something marked, it discards
     * clips and deletes the last segment. Example: after a finish at time t, a click at t+1500 ms
     * is ignored and one at t+2000 ms proceeds.
     */
    public void onDeleteClick() {
        // 刚完成录制时忽略删除操作
        if (System.currentTimeMillis() - lastFinishTime < 2000L) {
            Logger.info("RecordProcessComponent", "Had Finished Record! Skip delete operation!");
            return;
        }
        if (!recordModel.mDeleteSelected) {
            if (recordModel.mClipDuration > 0) {
                selectClipForDeletion();
            } else {
                selectBreakPointForDeletion();
                showDeleteSliceDialog();
            }
            // "1" reports the selection step, and "2" is sent below when a deletion happens.
            RecordStatistics.reportDelClipVideoClick("1");
        } else {
            discardClips();
            deleteLastSegment(false);
            RecordStatistics.reportDelClipVideoClick("2");
        }
    }

    /**
     * Pending clip edits are discarded before finishRecord decides whether to merge now or after
     * the stop, and the host is told capture has stopped.
     */
    public void onFinishClick() {
        discardClips();
        finishRecord();
        if (recordView != null) {
            recordView.onCaptureStop();
        }
    }

    /**
     * Removes segment number mBreakPoints: its mp4 and prefixed draft files, its per-segment map
     * entries and its top end time. It then rolls the model back to the previous end. With 0, 3000
     * and 5000 from the bottom and two segments, 5000 is dropped, 3000 becomes both capture
     * duration and mLastTime, and mBreakPoints falls to 1. Buttons, topics, engines and host are
     * then updated, and when no segment remains the whole session is reset.
     */
    public final void deleteLastSegment(boolean fromClip) {
        Logger.infoFormat("RecordProcessComponent", "delete last segment video %s", fromClip);
        // The path uses the count before the decrement, which matches the name startCaptureVideo
        // gave this segment's file.
        BasicFileUtils.removeDir(recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_" + recordModel.mBreakPoints
                + ".mp4");
        RecordFileUtils.deleteFilesWithPrefix(recordModel.mBreakPoints, new DraftDirectory().getDraftDir(CameraModel.getInstance().getDraftId()));
        // These maps are keyed by segment number and each is changed under its own lock.
        synchronized (recordModel.gameDetailMap) {
            recordModel.gameDetailMap.remove(Integer.valueOf(recordModel.mBreakPoints));
        }
        synchronized (recordModel.inspirationsMap) {
            recordModel.inspirationsMap.remove(Integer.valueOf(recordModel.mBreakPoints));
        }
        recordModel.ofDetailMap.clear();
        synchronized (recordModel.expressionExtendinfo) {
            recordModel.expressionExtendinfo.remove(Integer.valueOf(recordModel.mBreakPoints));
        }
        if (!recordModel.mGameDataList.isEmpty()) {
            recordModel.mGameDataList.pop();
        }
        getRecordProgressBar().setSecondaryProgress(0);
        // Both engines get the new count right after the decrement.
        recordModel.mBreakPoints--;
        VideoEditEngine.getInstance().setBreakPoints(recordModel.mBreakPoints);
        AudioEditEngine.getInstance().setBreakPoints(recordModel.mBreakPoints);
        // Pops the deleted segment's end, then pops the previous end (0 if none) and pushes it
        // back, so it stays on top as the start of the next segment.
        if (!recordModel.mBreakPointTimes.isEmpty()) {
            recordModel.mBreakPointTimes.pop();
        }
        int lastBreakPoint = 0;
        if (!recordModel.mBreakPointTimes.isEmpty()) {
            lastBreakPoint = recordModel.mBreakPointTimes.pop();
        }
        recordModel.mCaptureDuration = lastBreakPoint;
        recordModel.mBreakPointTimes.push(lastBreakPoint);
        recordModel.mLastTime = recordModel.mCaptureDuration;
        recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete);
        recordModel.mDeleteSelected = false;
        // 移除起点在删除位置之后的魔法音效
        for (int i = recordModel.mMagicAudioList.size() - 1; i >= 0; i--) {
            // Walking from the end means removing index i never shifts the entries still to be
            // checked.
            if (recordModel.mMagicAudioList.get(i).mStartTime >= recordModel.mLastTime) {
                recordModel.mMagicAudioList.remove(i);
            }
        }
        // One audio break point is popped per deletion, defaulting to 0. It becomes the
        // mAudioLastTime that startCaptureVideo passes on when the music continues.
        int audioLastTime = !recordModel.mAudioBreakPointTimes.isEmpty() ? recordModel.mAudioBreakPointTimes.pop() : 0;
        recordModel.mAudioLastTime = audioLastTime;
        getRecordProgressBar().removeLastBreakPoint(fromClip);
        getShadowComponent().undoShadow();
        // Capture is allowed again once the duration is back below the maximum.
        if (recordModel.mCaptureDuration < recordModel.mCaptureMaxTime) {
            getCaptureBtnComponent().setCaptureBtnEnabled(true);
        }
        // Up to 2000 of capture, the finish button stays visible but disabled at half alpha, and
        // the progress bar's least point is reset.
        if (recordModel.mCaptureDuration <= 2000L) {
            recordModel.mFinishBtn.setVisibility(View.VISIBLE);
            recordModel.mFinishBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.record_finish));
            recordModel.mFinishBtn.setEnabled(false);
            recordModel.mFinishBtn.setAlpha(0.5f);
            getRecordProgressBar().resetLeastPoint();
        } else {
            recordModel.mFinishBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.record_finish));
            recordModel.mFinishBtn.setEnabled(true);
            recordModel.mFinishBtn.setAlpha(1f);
        }
        RecordStatistics.recordStats.removeFace();
        // With no segment left, the engines, model, controller, music play id, statistics and any
        // running game are reset, as at the start of a session.
        if (recordModel.mBreakPoints <= 0) {
            VideoEditEngine.getInstance().reset();
            AudioEditEngine.getInstance().reset();
            resetRecordState();
            controller.resetRecord();
            recordModel.mAudioPlayId = -1;
            RecordStatistics.resetWellatoInfo();
            if (getRecordGameComponent() != null) {
                getRecordGameComponent().cancelGame();
            }
        }
        // This local name hides the component manager field for the rest of the method.
        TopicDataManager manager = TopicDataManager.INSTANCE;
        if (manager.getAll().size() > 0) {
            MLog.debug("RecordProcessComponent", "removeLastTopic");
            // Drops the two topic entries that appendTopics added for the segment, then stores the
            // updated topic state in the model.
            manager.removeLast();
            if (manager.getAll().size() > 0) {
                manager.removeLast();
            }
            recordModel.mTopicNames = manager.saveTopicState();
        }
        // The core service and host learn the new count after the model has been rolled back.
        Axis.Companion.getService(ISmallVideoCore.class).updateRecordBreakPoints(recordModel.mBreakPoints);
        recordView.onBreakPointChanged();
        if (recordView != null) {
            recordView.refreshTopicState();
        }
        if (controller != null) {
            controller.onSegmentDeleted();
        }
    }

    /**
     * With a controller, any running segment is paused first so the controls reach the paused
     * layout, then the controller itself pauses.
     */
    @Override
    public void onPause() {
        MLog.info("RecordProcessComponent", "onPause");
        if (controller != null) {
            pauseCaptureVideo();
            controller.onPause();
        }
    }

    /**
     * The dialog is dismissed and dropped, so a later showLoadingDialog builds a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("RecordProcessComponent", "onDestroy");
        dismissLoadingDialog();
        loadingDialog = null;

    }

    /**
     * 合并 breakpoints
     */
    public void combineSegments(boolean isFromDraft) {
        // Collects segment files _1.mp4 through _mBreakPoints.mp4 in order, the names
        // startCaptureVideo assigns; two segments with base name video give video_1.mp4 and
        // video_2.mp4. A missing file is only logged and still added to the list. The merged
        // output goes to the base path with no suffix, and the loading dialog stays up until
        // onMergeVideo closes it.
        ArrayList<String> list = new ArrayList<>();
        MLog.debug("RecordProcessComponent", "[combine_log] mRecordModel.mBreakPoints = " + recordModel.mBreakPoints);
        for (int i = 1; i <= recordModel.mBreakPoints; i++) {
            String tempFile = recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_" + i + ".mp4";
            MLog.debug("RecordProcessComponent", "[combine_log] if tempFile Exist = " + new File(tempFile).exists());
            list.add(tempFile);
        }

        String ouputPath = recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName;

        MLog.debug("RecordProcessComponent", "[combine_log] ouputPath before concat = " + ouputPath);
        showLoadingDialog();
        CameraModel.getInstance().combineVideos(activity, list, ouputPath, null, isFromDraft);
    }

    /**
     * Abandons the session. A segment in capture state 2 is paused first, while state 3 needs no
     * pause. The model is then reset, the draft files are deleted and the host gets state 0 and
     * onRecordFinish. Without a controller it does nothing.
     */
    public final void stopRecording(boolean isFromDraft) {
        if (controller == null) {
            return;
        }
        if (controller.getCaptureState() == 2
                || controller.getCaptureState() == 3) {
            if (controller.getCaptureState() == 2) {
                pauseCaptureVideo();
            }

        }
        resetRecordModel();
        RecordFileUtils.deleteFilesInDir(new DraftDirectory().getDraftDir(CameraModel.getInstance().getDraftId()));
        if (recordView != null) {
            recordView.setRecordState(0);
        }
        if (recordView != null) {
            recordView.onRecordFinish();
        }
    }

    /**
     * Only the confirm action stops recording; cancel just closes the dialog. The show itself is
     * reported once the dialog is displayed.
     */
    public final void showGiveUpDialog(boolean isFromDraft) {

        final String title = activity.getString(R.string.request_give_up_record);
        final String cancel = activity.getString(R.string.give_up_cancel);
        final String confirm = activity.getString(R.string.give_up_sure);

        new ConfirmDialog.Builder().title(title).cancelText(cancel).confirmText(confirm).confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
            @Override
            public void onConfirm() {
                stopRecording(isFromDraft);
                RecordStatistics.reportGiveUpClick();
            }
        }).canceledOnTouchOutside(false).showFullScreen(true).build().showInActivity(activity);
        RecordStatistics.reportShowGiveUpClick();
    }

    /**
     * Synchronized and tolerant of a null dialog, so it can run from merge results and onDestroy.
     * A dialog that is not added is left alone, and dismissAllowingStateLoss lets the dismiss go
     * through even after the activity has saved its state.
     */
    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isAdded()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
    }

    /**
     * Keeps a single dialog: an existing one is dismissed and shown again, and one is built only
     * when none exists, the first time or after onDestroy.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder().canceledOnTouchOutside(false).showFullScreen(true).build();
        }

        loadingDialog.showInActivity(activity);
    }

    /**
     * lastFinishTime is stamped only when one of the two paths goes ahead; the early return leaves
     * it unchanged.
     */
    public synchronized void finishRecord() {
        MLog.debug("RecordProcessComponent", "[combine_log] finishRecord controller.getCaptureState() =" + controller.getCaptureState());
        // While a segment is recording, the click only sets mIsFinish and pauses, and
        // handleRecordStop starts the merge. Otherwise the merge starts here, and only when nothing
        // is recording.
        if (controller.getCaptureState() == 2) {
            recordModel.mIsFinish = true;
            pauseCaptureVideo();
            RecordStatistics.reportFinishClick("2");

        } else {
            // There is nothing to merge until the last segment is marked stopped and the
            // controller is idle.
            if (!recordModel.mHasStopped || controller.isRecordingNow()) {
                return;
            }
            if (recordModel.mFinishBtn != null) {
                // Blocks a second merge from another tap. A merge error re-enables it, and so does
                // onCapture.
                recordModel.mFinishBtn.setClickable(false);
            }
            // State 4 is set before combining, as in the finish branch of handleRecordStop.
            controller.setCaptureState(4);
            combineSegments(false);
            RecordStatistics.reportFinishClick("1");
        }

        lastFinishTime = System.currentTimeMillis();

    }

    /**
     * -1 marks no music play id. startCaptureVideo stores the id returned by startRecordingFile,
     * and the full reset in deleteLastSegment restores -1.
     */
    public final boolean isMusicPlaying() {
        return recordModel.mAudioPlayId != -1;
    }

    /**
     * Typed lookups of sibling components by their manager key, each cast to the class the caller
     * needs.
     */
    public final CaptureBtnComponent getCaptureBtnComponent() {
        return (CaptureBtnComponent) manager.getComponent("CaptureBtnComponent");
    }

    public final LocalVideoComponent getLocalVideoComponent() {
        return (LocalVideoComponent) manager.getComponent("LocalVideoComponent");
    }

    public final MaterialEntryComponent getMaterialEntryComponent() {
        return (MaterialEntryComponent) manager.getComponent("MaterialEntryComponent");
    }

    public final MaterialMvEntryComponent getNewMaterialMvEntryComponent() {
        // Looked up under a key that differs from the class name.
        return (MaterialMvEntryComponent) manager.getComponent("NewMaterialMvEntryComponent");
    }

    public final RecordGameComponent getRecordGameComponent(){
        return (RecordGameComponent) manager.getComponent("RecordGameComponent");
    }

    public final RecordProgressBar getRecordProgressBar() {
        return (RecordProgressBar) manager.getComponent("RecordProgressBar");
    }

    public final ShadowComponent getShadowComponent() {
        return (ShadowComponent) manager.getComponent("ShadowComponent");
    }



    /**
     * startCaptureVideo calls this after setting capture state 2 and before the recorder starts.
     */
    public final void notifyRecordStarted() {
        if (recordView != null) {
            recordView.setRecordState(1);
        }
        if (recordView != null) {
            recordView.onCaptureStart();
        }
    }



    /**
     * Adds two topic entries for the segment: first the current effect's topic name, then the
     * music-magic topic name. With neither expression set, both entries are empty strings. The
     * saved topic state goes into the model and the host refreshes its topic display.
     */
    public final void appendTopics() {
        String topicName = "";
        if (recordView != null) {
            recordView.onPrepareRecord();
        }
        if (Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT) != null) {
            topicName = Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT).mTopicName;
        }
        MLog.debug("RecordProcessComponent", "append topic :" + topicName);
        TopicDataManager.INSTANCE.append(topicName);
        if (Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC) != null) {
            topicName = Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC).mTopicName;
        }
        MLog.debug("RecordProcessComponent", "append topic :" + topicName);
        TopicDataManager.INSTANCE.append(topicName);
        recordModel.mTopicNames = TopicDataManager.INSTANCE.saveTopicState();
        if (recordView != null) {
            recordView.refreshTopicState();
        }
    }

    /**
     * Gives the surface stored by bindViews, so it is only set after bindViews has run.
     */
    public final View getPreviewView() {
        return recordModel.mPreviewGLSurfaceView;
    }

    /**
     * Stores the layout's views in recordModel so every component reads them from the shared
     * model. adjustPreviewSize calls it, and the root and preview views are made visible here.
     */
    public final void bindViews() {
        recordModel.rootView = rootView.findViewById(R.id.root_view);
        recordModel.mPreviewGLSurfaceView = (VideoSurfaceView) rootView.findViewById(R.id.glSurfaceView);
        recordModel.mSurfaceBgView = rootView.findViewById(R.id.surface_bg);
        recordModel.rootView.setVisibility(View.VISIBLE);
        recordModel.mPreviewGLSurfaceView.setVisibility(View.VISIBLE);
        cameraReadyArea = rootView.findViewById(R.id.camera_ready_area);

        recordModel.mCloseRecordBtn = rootView.findViewById(R.id.close_record_btn);
        recordModel.mFinishBtn = rootView.findViewById(R.id.finish_record);
        recordModel.mDeleteVideoBtn = rootView.findViewById(R.id.delete_record);
        recordModel.mGameNoticeImg = rootView.findViewById(R.id.game_notice_img);
        recordModel.mGameNoticeSVGA = rootView.findViewById(R.id.game_notice_svga);

        recordModel.mRecordProgressbarArea = rootView.findViewById(R.id.rl_progress);
        recordModel.mRecordSettingArea = rootView.findViewById(R.id.record_setting_area);
        recordModel.mRecordMusicArea = rootView.findViewById(R.id.layout_music_entry);
        recordModel.mRecordExpressionArea = rootView.findViewById(R.id.expression_btn_icon);
        recordModel.mRecordCaptureArea = rootView.findViewById(R.id.capture_control_area);

    }

    /**
     * Counterpart of restoreRecordUi that hides all recording controls. The finish button is only
     * changed from visible to invisible, so a GONE button stays GONE.
     */
    public void hideRecordUi() {
        recordModel.mCloseRecordBtn.setVisibility(View.INVISIBLE);
        if (recordModel.mFinishBtn.getVisibility() == View.VISIBLE) {
            recordModel.mFinishBtn.setVisibility(View.INVISIBLE);
        }
        recordModel.mDeleteVideoBtn.setVisibility(View.INVISIBLE);
        TopBarComponent topBarComponent = (TopBarComponent) manager.getComponent("TopBarComponent");
        if (topBarComponent != null) {
            topBarComponent.hideAllButtons();
        }
        ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).hidePreview();
        ((SpeedBarComponent) manager.getComponent("SpeedBarComponent")).hideSpeedBar();
        getCaptureBtnComponent().hideAllButtons();
        getLocalVideoComponent().refreshVisibility();
        getMaterialEntryComponent().refreshEntry();
        getNewMaterialMvEntryComponent().refreshMvEntry();
        ((MusicEntryComponent) manager.getComponent("MusicEntryComponent")).setEntryVisibility(View.INVISIBLE);
        if (getRecordGameComponent() != null) {
            getRecordGameComponent().getEntryComponent().setViewsVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes the preview at 16:9 to cover the whole screen, centred, with the overflow cropped.
     */
    public void adjustPreviewSize() {
        bindViews();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recordModel.mPreviewGLSurfaceView.getLayoutParams();
        int width = DensityUtils.getScreenWidth(activity);
        int height = DensityUtils.getScreenHeight(activity);
        // 按 16:9 铺满屏幕
        double scaledHeight = width * 1.7777777777777777;
        double screenHeight = height;
        // Example: on 1080 by 1800, the scaled height 1920 exceeds 1800, so the height becomes
        // 1920. On 1080 by 2400, 1920 is less, so the width becomes 2400 / (16/9) = 1350 and the
        // height stays 2400.
        if (scaledHeight > screenHeight) {
            height = (int) scaledHeight;
        } else {
            width = (int) (screenHeight / 1.7777777777777777);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        MLog.debug("RecordProcessComponent", "preview height = " + height);
        MLog.debug("RecordProcessComponent", "preview width = " + width);
        recordModel.mPreviewGLSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the dimmed ready overlay, blocks capture and finish, hides the other controls and runs
     * the countdown fragment. When the countdown finishes, the controls are re-enabled and
     * startCaptureVideo begins the segment. It does nothing while capture state 2 is set.
     */
    public void startCountdown() {
        if (controller.getCaptureState() == 2) {
            return;
        }

        cameraReadyArea.setVisibility(View.VISIBLE);
        cameraReadyArea.setBackgroundColor(Color.parseColor("#6f000000"));
        getCaptureBtnComponent().setCaptureBtnEnabled(false);
        recordModel.mFinishBtn.setClickable(false);
        getPreviewView().invalidate();
        prepareCountdownUi();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        ShortVideoCountdownFragment shortVideoCountdownFragment = ShortVideoCountdownFragment.newInstance(recordModel.mCaptureReadyMode);
        shortVideoCountdownFragment.setListener(new ShortVideoCountdownFragment.CountdownListener() {
            @Override
            public void onCountdownStopped() {

            }

            @Override
            public void onCountdownFinished() {
                getCaptureBtnComponent().setCaptureBtnEnabled(true);
                recordModel.mFinishBtn.setClickable(true);
                startCaptureVideo();
                cameraReadyArea.setVisibility(View.GONE);
            }
        });
        fragmentTransaction.replace(R.id.camera_ready_img, shortVideoCountdownFragment, "ShortVideoCountdown");
        // commitAllowingStateLoss lets the transaction run even after the activity saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts a new segment under the component's lock. It needs the previous segment stopped and
     * the camera open, and it returns when the controller is already recording. The count is
     * raised before the output file is named, so the first segment writes <path>/<name>_1.mp4.
     * Audio, snapshot and music are then set by segment number, state 2 is set and the host is
     * notified. The recorder starts here, or through the active effect's listener. A failed direct
     * start undoes the count, or resets the model for the first segment.
     */
    public void startCaptureVideo() {
        synchronized (this) {

            if (!recordModel.mHasStopped || !recordModel.openCameraSucceed) {
                return;
            }

            // No segment yet, so the engines start empty.
            if (recordModel.mBreakPoints <= 0) {
                VideoEditEngine.getInstance().reset();
                AudioEditEngine.getInstance().reset();
            }
            if (controller.isRecordingNow()) {
                return;
            }

            // Pending clip edits are discarded before the new segment gets its number.
            discardClips();

            recordModel.mBreakPoints++;
            String output = recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_" + recordModel.mBreakPoints + ".mp4";
            controller.setRecordOutputFile(output);
            MLog.debug("RecordProcessComponent", "mRecordModel.mMusicPath =" + recordModel.mMusicPath);

            // Later segments reuse the audio choice made for the first one, so all segments share
            // it.
            if (recordModel.mBreakPoints > 1) {
                controller.setEnableAudioRecord(recordModel.mEnableAudioRecord);
            } else {
                // For the first segment, the snapshot is named after the number of files in the
                // draft directory, for example snapshot_3.jpg when three files exist.
                File draftDir = new File(new DraftDirectory().getDraftDir(CameraModel.getInstance().getDraftId()));
                if (draftDir.exists() && draftDir.listFiles() != null) {
                    File[] imgs = draftDir.listFiles();
                    if (imgs != null) {
                        File snapshotImage = new File(String.format(Locale.US, "%s/snapshot_%d.jpg", draftDir, imgs.length));
                        controller.setSnapshotPath(snapshotImage.getPath());
                    }
                }
                // With a music path the microphone is off; without one it is on.
                if (!BlankUtil.isBlank(recordModel.mMusicPath)) {
                    recordModel.mEnableAudioRecord = false;
                    controller.setEnableAudioRecord(false);
                } else {
                    recordModel.mEnableAudioRecord = true;
                    controller.setEnableAudioRecord(true);
                }
                // 使用游戏表情时录制原声
                if (Axis.Companion.getService(IExpressionCore.class) != null && Axis.Companion.getService(IExpressionCore.class).isUsingGameExpression()) {
                    recordModel.mEnableAudioRecord = true;
                    controller.setEnableAudioRecord(true);
                }

            }
            // Segment 1 starts the music from mMusicStartTime. A later segment restarts it only
            // when musicPending was set by a clip end; otherwise it just passes the saved
            // mAudioLastTime to setFocusMode.
            if (!BlankUtil.isBlank(recordModel.mMusicPath)) {
                if (recordModel.mBreakPoints == 1) {
                    if (recordModel.mAudioPlayId != -1) {
                        int audioPlayId = recordModel.mAudioPlayId;
                        controller.setRotation(audioPlayId);
                    }
                    controller.setFocusMode(0);
                    recordModel.mAudioPlayId = controller.startRecordingFile(recordModel.mMusicPath, recordModel.mMusicStartTime, -1L, false, 0L);
                } else if (musicPending) {
                    if (recordModel.mAudioPlayId != -1) {
                        int audioPlayId = recordModel.mAudioPlayId;
                        controller.setRotation(audioPlayId);
                    }
                    recordModel.mAudioPlayId = controller.startRecordingFile(recordModel.mMusicPath, recordModel.mMusicStartTime, -1L, false, 0L);
                    controller.setFocusMode((int) recordModel.mAudioLastTime);
                    musicPending = false;
                } else {
                    controller.setFocusMode((int) recordModel.mAudioLastTime);
                }
            }
            controller.setZoom(recordModel.mSpeed);

            controller.setCaptureState(2);

            notifyRecordStarted();

            // With an active effect, the recorder start happens in rollbackBreakPoint when the
            // effect's listener fires, instead of here.
            int activeEffect = controller.getActiveEffectId();
            if (activeEffect != -1) {
                controller.setFilterListener(activeEffect, () -> rollbackBreakPoint());
            } else {
                boolean success = controller.startRecord();
                if (!success) {
                    // A failure on the first segment resets everything. Later, only the count is
                    // lowered, so the next start reuses the same file name.
                    if (recordModel.mBreakPoints <= 1) {
                        resetRecordModel();
                    } else {
                        recordModel.mBreakPoints--;
                    }
                    return;
                }
            }

            // Both expression types are applied from position mLastTime.
            controller.applyExpression((int) recordModel.mLastTime, GroupExpandJson.ExpressionType.MUSIC_MAGIC);
            controller.applyExpression((int) recordModel.mLastTime, GroupExpandJson.ExpressionType.EFFECT);

            // Cleared only once the start has succeeded or been handed to the listener, so
            // handleRecordStop will then process the stop.
            recordModel.mHasStopped = false;
            Axis.Companion.getService(IExpressionCore.class).isUsingMusicExpression();
            Axis.Companion.getService(ISmallVideoCore.class).updateRecordBreakPoints(recordModel.mBreakPoints);
            recordModel.mDeleteSelected = false;
            MLog.info("RecordProcessComponent", "startCaptureVideo mRecordModel.mHasStopped = " + recordModel.mHasStopped);

            if (recordModel.mDeleteVideoBtn != null) {
                recordModel.mDeleteVideoBtn.setVisibility(View.INVISIBLE);
                recordModel.mDeleteVideoBtn.setEnabled(false);
            }

            if (manager.getComponent("RecordProgressBar") != null) {
                RecordProgressBar recordProgressBar = ((RecordProgressBar) manager.getComponent("RecordProgressBar"));
                recordProgressBar.startAutoProgress();
            }
            // Status 0 starts the tap animation and reports "1", status 1 only reports "2", and
            // other statuses report nothing.
            if (recordModel.mCaptureButtonStatus == 0) {
                MLog.debug("RecordProcessComponent", "[captureButton] startCaptureVideo STATUS_CLICK!");
                ((CaptureBtnComponent) manager.getComponent("CaptureBtnComponent")).startPointPress();
                reportCaptureState("1");
            } else if (recordModel.mCaptureButtonStatus == 1) {
                MLog.debug("RecordProcessComponent", "[captureButton] startCaptureVideo STATUS_LONG_PRESS!");
                reportCaptureState("2");
            }
            getPreviewView().invalidate();
            RecordStatistics.fillRecordStats(recordModel, controller);
        }
    }

    /**
     * Hides the controls that should not be touched during a countdown. The finish button stays
     * visible only with more than 2000 of capture and a status other than 1. The MV entry is also
     * cleared, not just hidden.
     */
    public void prepareCountdownUi() {
        recordModel.mCloseRecordBtn.setVisibility(View.INVISIBLE);
        ((TopBarComponent) manager.getComponent("TopBarComponent")).hideTopButtons();
        ((MusicEntryComponent) manager.getComponent("MusicEntryComponent")).setEntryVisibility(View.INVISIBLE);
        //录制界面游戏面板隐藏
        if(getRecordGameComponent()!=null){
            getRecordGameComponent().getEntryComponent().setViewsVisibility(View.INVISIBLE);
        }
        recordModel.mDeleteVideoBtn.setVisibility(View.INVISIBLE);
        if (recordModel.mCaptureDuration > 2000L
                && recordModel.mCaptureButtonStatus != 1) {
            recordModel.mFinishBtn.setVisibility(View.VISIBLE);
        } else {
            recordModel.mFinishBtn.setVisibility(View.INVISIBLE);
        }
        ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).hidePreview();
        getCaptureBtnComponent().stopPointPress();
        getLocalVideoComponent().hideEntry();
        getMaterialEntryComponent().hideEntry();
        MaterialMvEntryComponent entryMvComponent = getNewMaterialMvEntryComponent();
        if (entryMvComponent != null) {
            entryMvComponent.hideMvEntry();
            entryMvComponent.clearMvEntry();
        }
    }

    /**
     * The filter id stays 0 unless the named filter and its info exist. The music id falls back
     * from mExpressionId to mMusicGroupExpressionId and then to "0"; for example, an empty
     * expression id with group id "12" reports "12".
     */
    public void reportCaptureState(String step) {
        int filterId = 0;
        if (!TextUtils.isEmpty(recordModel.mFilterName)) {
            LocalEffectItem filter = controller.getEffectController().findFilterByName(recordModel.mFilterName);
            if (filter != null && filter.getInfo() != null) {
                filterId = filter.getInfo().id;
            }
        }
        String musicGroupId = TextUtils.isEmpty(recordModel.mMusicGroupExpressionId) ? "0" : recordModel.mMusicGroupExpressionId;
        String musicId = TextUtils.isEmpty(recordModel.mExpressionId) ? musicGroupId : recordModel.mExpressionId;
        RecordStatistics.reportStartCaptureClick(step, musicId, filterId + "");

    }

    /**
     * Sets host state 3, restores the recording controls, then opens the editor with 3 and the
     * hashTag from the launch intent, which is 0 when absent, and reports the recording end.
     */
    public final void onVideoExported() {
        if (recordView != null) {
            recordView.refreshTopicState();
            recordView.setRecordState(3);
        }
        restoreRecordUi();
        RecordStatistics.recordStats.extraSource = "1";
        long hashTag = 0;
        if (activity.getIntent() != null) {
            hashTag = activity.getIntent().getLongExtra("hashTag", 0);
        }
        ActivityNavigator.startEditActivityWithHashTag(activity, 3, hashTag);
        reportRecordEnd();
    }

    /**
     * Reports the total capture duration with the joined face ids.
     */
    public final void reportRecordEnd() {
        long length = recordModel.mCaptureDuration;
        RecordStatistics.reportDoneToEdit(String.valueOf(length), RecordStatistics.recordStats.getFaceIdsJoined());
    }

    /**
     * Repeats the delete-button and topic part of pauseCaptureVideo, without the stopped check,
     * the finish button or the capture button handling.
     */
    public void resumeAfterPause() {
        boolean pause = controller.pauseRecord2();
        if (pause) {
            MLog.debug("RecordProcessComponent", "pauseCaptureVideo");
            recordModel.mDeleteVideoBtn.setVisibility(View.VISIBLE);
            recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete);
            recordModel.mDeleteVideoBtn.setEnabled(true);
            appendTopics();
        }
    }

    /**
     * 防止点击回调重入
     */
    public abstract static class GuardedClickListener implements View.OnClickListener {

        /**
         * True while onGuardedClick runs. A click arriving meanwhile on the same listener returns
         * at once.
         */
        public boolean isClicking = false;

        public abstract void onGuardedClick(View v);

        @Override
        public void onClick(View v) {
            // Check and set share one locked block on the clicked view, so two callers cannot both
            // pass; the callback itself runs outside the lock.
            synchronized (v) {
                if (isClicking) {
                    return;
                }
                isClicking = true;
            }

            onGuardedClick(v);

            synchronized (v) {
                isClicking = false;
            }
        }

    }

    /**
     * Null-safe shortcut to the host's topic refresh.
     */
    public void refreshRecordView() {
        if (recordView != null) {
            recordView.refreshTopicState();
        }
    }

    /**
     * 录制启动失败时回滚分段
     */
    private void rollbackBreakPoint() {
        // Runs from the filter listener. If the deferred start fails, the segment is rolled back
        // here, as in the direct start path.
        if(!controller.startRecord()) {
            if (recordModel.mBreakPoints <= 1) {
                resetRecordModel();
            } else {
                recordModel.mBreakPoints--;
            }
        }
    }



}
