/*
 * Drives the recording progress bar: a main-thread timer advances the bar, white markers show
 * segment break points, and markers show the minimum length and the countdown stop. All timing
 * lives in the shared recordModel (millSecond, mCaptureDuration, mLastTime and the break point
 * stacks), which progressTask, updateProgressFromSdk, addBreakPoint and onClipEnd all read and
 * write. startAutoProgress posts progressTask, which adds stepMillis on each tick, moves the bar,
 * and after each 100 ms of advanced time runs countdownTask to enable finishing, pause at the
 * countdown mark or end at the max time. setRootView binds the views and resets the model, so it
 * must run before the other methods.
 */
package app.component.manager.progress;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.yy.mobile.util.log.MLog;

import app.util.DensityUtil2;
import app.component.manager.RecordComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.manager.material.MaterialEntryComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.wellato.RecordStatistics;

import java.util.Locale;

import tv.athena.core.axis.Axis;

/**
 * 录制进度条
 */

public class RecordProgressBar extends RecordComponent {

    public View leastPointView;
    public RelativeLayout pointLayout;
    public View countDownPoint;
    public ProgressBar progressBar;

    public TextView recordTimeText;

    /**
     * Bound to the main looper, so both posted tasks touch views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public String getKey() {
        return "RecordProgressBar";
    }

    /**
     * Cached pixel width of the progress area; 0 means not yet read, and getProgressBarWidth fills
     * it lazily.
     */
    public int progressBarWidth = 0;


    /**
     * 自动推进相关
     */
    public boolean autoProgressing = false;
    /**
     * Both defaults are replaced by startAutoProgress according to the speed mode.
     */
    public long stepMillis = 30;  //进度条驱动步长
    public long renderInterval = 30; //刷新间隔

    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already queued when the flag was cleared, which also ends the
            // self-rescheduling loop.
            if (!autoProgressing) {
                return;
            }
            recordModel.millSecond += stepMillis;
            // With more than one break point, the total is the end of earlier segments plus this
            // segment's time, e.g. mLastTime 4000 + millSecond 600 = 4600; otherwise the segment
            // time alone is the total.
            if (recordModel.mCaptureDuration > 0 && recordModel.mBreakPoints > 1) {
                //只有已断点时可用
                recordModel.mCaptureDuration = recordModel.mLastTime + recordModel.millSecond;
            } else {
                recordModel.mCaptureDuration = recordModel.millSecond;
            }
            if (progressBar != null) {
                int progress = (int) recordModel.mCaptureDuration;
                int oldp = progressBar.getProgress();
                // The timer only moves the bar forward, so a smaller computed value never pulls it
                // back.
                if (progress > oldp) {
                    progressBar.setProgress(progress);
                }
                MLog.debug("RecordProgressBar", "progress:" + progress + "/" + oldp + "/" + progressBar.getMax() + " duration:" + recordModel.mCaptureDuration);
            }

            // Throttles the countdown check to one run per 100 ms of advanced time, e.g. with a 54
            // ms step it runs about every second tick.
            if (recordModel.millSecond - recordModel.mLastNoticeTime >= 100) {
                recordModel.mLastNoticeTime = recordModel.millSecond;
                countdownTask.run();
            }

            // Reschedules itself; the loop continues until autoProgressing is false or the
            // callback is removed.
            handler.postDelayed(this, renderInterval);
        }
    };

    //进度条更新任务刷新
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // 2000 ms is the minimum length: past it, finishing is allowed and the minimum marker
            // is hidden.
            if (recordModel.mCaptureDuration >= 2000) {
                enableFinishButton();
                leastPointView.setVisibility(View.INVISIBLE);
            }
            // 定时拍制
            if (recordModel.mCountDownTime < recordModel.mCaptureMaxTime &&
                    recordModel.mCaptureDuration >= recordModel.mCountDownTime) {
                // Reaching a countdown time set below the max pauses capture and stops the timer;
                // hideCountDownPoint then sets the countdown to 60000, so this branch cannot fire
                // again for any max of 60000 or less.
                RecordProcessComponent process = (RecordProcessComponent) manager.getComponent("RecordProcessComponent");
                process.pauseCaptureVideo();
                autoProgressing = false;
                handler.removeCallbacks(progressTask);
                hideCountDownPoint();
            }
            // At the max length, recording is finished and dispatched and the timer stops;
            // otherwise only the time label is refreshed.
            if (recordModel.mCaptureDuration >= recordModel.mCaptureMaxTime) {
                RecordProcessComponent process = (RecordProcessComponent) RecordProgressBar.this.manager.getComponent("RecordProcessComponent");
                process.finishRecord();
                manager.dispatchCapture();
                autoProgressing = false;
                handler.removeCallbacks(progressTask);
            } else {
                MLog.debug("RecordProgressBar", "mRecordingTimeTV setText : " + (float) recordModel.mCaptureDuration / 1000 + "s");
                // Locale.ENGLISH keeps a dot separator, e.g. 4600 ms shows as "4.6s".
                recordTimeText.setText(String.format(Locale.ENGLISH, "%.1fs", (float) recordModel.mCaptureDuration / 1000));
            }
        }
    };

    /**
     * Translation is relative to the view's laid-out position.
     */
    private void moveCountDownPoint(int x) {
        countDownPoint.setTranslationX(x);
    }

    /**
     * 在当前进度处添加断点标记
     */
    public void addBreakPoint() {
        if (null == pointLayout) {
            return;
        }
        // A bar with no max gets mCaptureMaxTime, or the mode value when that is not positive,
        // before being used as a divisor below.
        if (0 >= progressBar.getMax()) {
            progressBar.setMax(recordModel.mCaptureMaxTime > 0 ? recordModel.mCaptureMaxTime : recordModel.mCaptureMaxTimeMode);
        }
        // Multiplies before dividing to keep integer precision, e.g. width 1000, progress 4600,
        // max 15000 gives 306 px.
        int progress = getProgressBarWidth() * (progressBar.getProgress()) / progressBar.getMax();
        if (progress >= 0 && progress <= getProgressBarWidth()) {

            // Each marker is a 1 dp wide white line as tall as the layout.
            int width = (int) DensityUtil2.dip2px((float) 1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

            lp.leftMargin = progress;
            View point = new View(activity);
            point.setBackgroundColor(Color.WHITE);
            pointLayout.addView(point, lp);
            // Records the segment end on the break point stack and makes it the base (mLastTime)
            // for the next segment's total; the audio stack gets the previous audio end before it
            // moves to the current duration.
            recordModel.mBreakPointTimes.push((int) recordModel.mCaptureDuration);
            recordModel.mLastTime = recordModel.mCaptureDuration;
            recordModel.mAudioBreakPointTimes.push((int) recordModel.mAudioLastTime);
            recordModel.mAudioLastTime = (int) recordModel.mCaptureDuration;
        }
    }

    /**
     * 添加回删板砖
     *
     * @param position 当前位置断
     */
    public void addBreakPointMark(int position) {
        if (null == pointLayout) {
            return;
        }
        // Only draws a marker and moves mLastTime; unlike addBreakPoint it pushes nothing, so
        // onClipEnd can redraw restored points without duplicating stack entries.
        int progress = (getProgressBarWidth()) * (position) / progressBar.getMax();
        if (progress >= 0 && progress <= getProgressBarWidth()) {

            int width = (int) DensityUtil2.dip2px((float) 1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

            lp.leftMargin = progress;
            View point = new View(activity);
            point.setBackgroundColor(Color.WHITE);
            pointLayout.addView(point, lp);
            recordModel.mLastTime = recordModel.mCaptureDuration;
        }
    }

    /**
     * Starts a new segment's timer; a speed mode outside 0 to 4 keeps the previous step and
     * interval.
     */
    public void startAutoProgress() {
        autoProgressing = true;
        // 根据变速模式设置进度条推进速度
        switch (recordModel.mSpeedMode) {
            case 0:
                stepMillis = 60L;
                renderInterval = 15L;   //每15ms强制进行一次重绘
                break;
            case 1:
                stepMillis = 60L;
                renderInterval = 30L;
                break;
            case 2:
                stepMillis = 30L;
                renderInterval = 30L;
                break;
            case 3:
                stepMillis = 15L;
                renderInterval = 30L;   //每30ms强制进行一次重绘，降低消息频率
                break;
            case 4:
                stepMillis = 15L;
                renderInterval = 60L;   //每60ms强制进行一次重绘，降低消息频率
                break;
        }
        // Slows the step by 10 % with truncation, e.g. 60 becomes 54 and 15 becomes 13; the
        // segment clock restarts at zero.
        stepMillis = (long) (stepMillis * 0.9);  //降速
        recordModel.millSecond = 0;
        MLog.debug("RecordProgressBar", "startAutoProgress step :" + stepMillis + " render:" + renderInterval);
        handler.post(progressTask);
    }

    /**
     * Rescales the bar and its markers after the max length changes.
     */
    public void refreshLayout() {

        // Read before setMax so existing markers can be scaled by the ratio of old to new max.
        int currentMax = progressBar.getMax();

        // The secondary progress is set to a different value and back, so it ends unchanged after
        // the max change.
        int curSecondProgress = progressBar.getSecondaryProgress();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(recordModel.mCaptureMaxTime);
        progressBar.setSecondaryProgress(curSecondProgress + 1);
        progressBar.setSecondaryProgress(curSecondProgress);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leastPointView.getLayoutParams();
        int progressbarWidth = getProgressBarWidth();
        // Falls back to 15000 ms for the mode and to the mode for the max when either is not
        // positive.
        if (recordModel.mCaptureMaxTimeMode <= 0) {
            recordModel.mCaptureMaxTimeMode = 15000;
        }
        if (recordModel.mCaptureMaxTime <= 0) {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // Places the minimum marker at 2000 ms, e.g. 1000 px wide with a 15000 max gives 133 px.
        layoutParams.leftMargin = progressbarWidth * 2000 / recordModel.mCaptureMaxTime;
        leastPointView.setLayoutParams(layoutParams);
        int maxValue = progressBar.getMax();
        if (pointLayout != null && pointLayout.getChildCount() > 0) {
            int pointsize = pointLayout.getChildCount();
            for (int i = 0; i < pointsize; i++) {
                View view = pointLayout.getChildAt(i);
                RelativeLayout.LayoutParams pointlayoutParams = (RelativeLayout.LayoutParams) pointLayout.getChildAt(i).getLayoutParams();
                // Scales each marker by old max over new max, e.g. 306 px with 15000 then 60000
                // becomes 76 px.
                pointlayoutParams.leftMargin = pointlayoutParams.leftMargin * currentMax / maxValue;
                view.setLayoutParams(pointlayoutParams);
            }
        }
    }

    /**
     * Only the marker view is removed, and only when this is not an undo; the model's break point
     * stacks are left as they are.
     */
    public void removeLastBreakPoint(boolean isUndoOperation) {


        if (!isUndoOperation && pointLayout != null && pointLayout.getChildCount() > 0) {
            pointLayout.removeViewAt(pointLayout.getChildCount() - 1);
        }
        recordTimeText.setText(String.format(Locale.ENGLISH, "%.1fs", (float) recordModel.mCaptureDuration / 1000));

    }


    /**
     * Reads the measured width of the progress area; before layout this is 0, and the cache stays
     * 0, so the next call reads it again.
     */
    public final int getProgressBarWidth() {
        View recordProgress = null;
        if (progressBarWidth <= 0) {
            recordProgress = rootView.findViewById(R.id.rl_progress);
            progressBarWidth = recordProgress.getMeasuredWidth();
        }
        return progressBarWidth;
    }

    /**
     * Besides hiding the point, moves the countdown time to 60000 so countdownTask no longer
     * pauses at it when the max is 60000 or less.
     */
    public void hideCountDownPoint() {
        MLog.info("RecordProgressBar", "[hideCountDownPoint]");
        countDownPoint.setVisibility(View.INVISIBLE);
        recordModel.mCountDownTime = 60000L;
    }


    /**
     * 初始化进度条
     */
    public final void initProgressBar() {
        // Resets the bar and all segment state; the break point stack is seeded with 0 as the
        // start of the first segment, which onClipEnd skips by looping from index 1.
        MLog.info("RecordProgressBar", "initProgressBar");
        setProgressAndLeastPoint();
        recordModel.mBreakPoints = 0;
        recordModel.mBreakPointTimes.clear();
        recordModel.mBreakPointTimes.push(0);
        recordModel.mDeleteSelected = false;
        recordModel.mCaptureDuration = 0L;
        recordModel.mLastNoticeTime = 0;
        recordModel.mLastTime = 0;
        recordModel.mAudioLastTime = 0L;
        recordModel.mAudioBreakPointTimes.clear();
        // Reports the reset count of 0 break points to the core service.
        Axis.Companion.getService(ISmallVideoCore.class).updateRecordBreakPoints(recordModel.mBreakPoints);
    }

    /**
     * 处理SDK中的进度
     */
    public void updateProgressFromSdk(float sec) {
        MLog.debug("RecordProgressBar", "sdk progress :" + sec);
        // SDK time only moves millSecond forward, never back; mLastNoticeTime is pulled back with
        // it so the 100 ms check in progressTask stays measured from the current clock.
        recordModel.millSecond = Math.max(recordModel.millSecond, (long) (sec * 1000));
        if (recordModel.mLastNoticeTime > recordModel.millSecond) {  //同步
            recordModel.mLastNoticeTime = recordModel.millSecond;
        }
    }

    /**
     * Same reset as hideCountDownPoint, without the log line.
     */
    public void resetCountDownPoint() {
        countDownPoint.setVisibility(View.INVISIBLE);
        recordModel.mCountDownTime = 60000L;
    }

    /**
     * 设置最小时长
     */
    public void resetLeastPoint() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leastPointView.getLayoutParams();
        int progressbarWidth = getProgressBarWidth();
        MLog.info("RecordProgressBar", "resetLeastPoint ：getProgressBarWidth===" + (progressbarWidth));
        if (recordModel.mCaptureMaxTimeMode <= 0) {
            recordModel.mCaptureMaxTimeMode = 15000;
        }
        if (recordModel.mCaptureMaxTime <= 0) {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // Same 2000 ms position as in refreshLayout, set as a start margin here.
        int position = progressbarWidth * 2000 / recordModel.mCaptureMaxTime;
        layoutParams.setMarginStart(position);
        leastPointView.setLayoutParams(layoutParams);
        leastPointView.setVisibility(View.VISIBLE);
    }

    public void setCountDownPosition(float seconds) {
        int x;
        // seconds is compared with the bar max and thus in the bar's units; the point's right edge
        // is aligned to the time, e.g. width 1000, 5000 of 15000 and a 20 px point give 313.
        if (seconds > progressBar.getMax()) {
            x = getProgressBarWidth() - countDownPoint.getWidth();
        } else {
            x = (int) ((float) getProgressBarWidth() * seconds / progressBar.getMax()) - countDownPoint.getWidth();
        }
        // Out-of-range positions return early, and mCountDownTime is then left unchanged.
        if (x < 0 || x > getProgressBarWidth()) {
            return;
        }
        if (countDownPoint.getVisibility() != View.VISIBLE) {
            countDownPoint.setVisibility(View.VISIBLE);
        }
        final int finalX = x;
        // The move is posted to the view's queue rather than applied at once.
        countDownPoint.post(() -> moveCountDownPoint(finalX));
        recordModel.mCountDownTime = (long) seconds;
    }

    public void setCountDownPointVisibility(int visibility) {
        countDownPoint.setVisibility(visibility);
    }

    public void setLeastPointVisibility(int visibility) {
        leastPointView.setVisibility(visibility);
    }

    public void setProgressMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * 大于2s即可点击完成按钮
     */
    public final void enableFinishButton() {
        // Status 1 enables the button but leaves its visibility and image unchanged.
        if (null != recordModel.mFinishBtn) {
            recordModel.mFinishBtn.setEnabled(true);
            recordModel.mFinishBtn.setClickable(true);
            if (recordModel.mCaptureButtonStatus != 1) {
                recordModel.mFinishBtn.setVisibility(View.VISIBLE);
                recordModel.mFinishBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.record_finish));
            }

        }
    }


    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Returns early once anything is recorded, so existing progress is not wiped.
     */
    public void setProgressAndLeastPoint() {
        MLog.info("RecordProgressBar", "setProgressAndLeastPoint ：mCapturingProgress.setProgress(0)");
        if (recordModel.mCaptureDuration > 0) {
            return;
        }
        progressBar.setMax(recordModel.mCaptureMaxTime); //默认最大时长
        progressBar.setProgress(0); //设置主进度
        progressBar.setSecondaryProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        resetLeastPoint();
    }

    public void setSecondaryProgress(int progress) {
        progressBar.setSecondaryProgress(progress);
    }

    /**
     * Binds every view that the other methods use, then resets the bar and model.
     */
    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        leastPointView = rootView.findViewById(R.id.least_point);
        pointLayout = rootView.findViewById(R.id.point_layout);
        countDownPoint = rootView.findViewById(R.id.countdown_point);
        progressBar = rootView.findViewById(R.id.progress_horizontal);
        recordTimeText = rootView.findViewById(R.id.record_time_tv);
        initProgressBar();
    }

    /**
     * Stops the timer so no queued tick touches views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            autoProgressing = false;
            handler.removeCallbacks(progressTask);
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * A new recording clears any countdown and stops a running timer.
     */
    @Override
    public void onRecordStart() {
        super.onRecordStart();
        resetCountDownPoint();
        autoProgressing = false;
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onRecordResume() {
        recordTimeText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordStop() {
        recordTimeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears both progress values and every break point marker for a new clip.
     */
    @Override
    public void onClipStart() {
        if (progressBar != null) {
            MLog.info("RecordProgressBar", "onResetCaptureUI ：mCapturingProgress.setProgress(0)");
            progressBar.setProgress(0);  //主进度
            progressBar.setSecondaryProgress(0);
        }
        if (pointLayout != null) {
            try {
                pointLayout.removeAllViews();
            } catch (Throwable e) {
                MLog.error("RecordProgressBar", e.toString());
            }
        }
        recordTimeText.setVisibility(View.INVISIBLE);
        leastPointView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the UI from the model's saved duration and break points.
     */
    @Override
    public void onClipEnd() {
        MLog.info("RecordProgressBar", "RecordProgessBarOnRestore===" + recordModel.mCaptureDuration);
        Axis.Companion.getService(ISmallVideoCore.class).updateRecordBreakPoints(recordModel.mBreakPoints);
        // With restored break points, the music entry is hidden, the preview is told, and the
        // restore is reported.
        if (recordModel.mBreakPoints > 0) {
            ((MusicEntryComponent) manager.getComponent("MusicEntryComponent")).setEntryVisibility(View.INVISIBLE);
            ((RecordPreviewComponent) manager.getComponent("RecordPreviewComponent")).onBreakPointsRestored();
            RecordStatistics.reportKeyValue("recordRestore", "1");
        }

        progressBar.setMax(recordModel.mCaptureMaxTime);   //恢复最大值
        progressBar.setProgress((int) recordModel.mCaptureDuration); //设置主进度
        resetLeastPoint();

        ((LocalVideoComponent) manager.getComponent("LocalVideoComponent")).onRecordRestored();
        recordModel.mDeleteVideoBtn.setImageResource(R.drawable.icon_record_delete);
        recordModel.mDeleteVideoBtn.setVisibility(View.VISIBLE);
        recordModel.mFinishBtn.setVisibility(View.VISIBLE);
        ((MaterialEntryComponent) manager.getComponent("MaterialEntryComponent")).onRecordRestored();
        RecordComponent mvEntry = manager.getComponent("NewMaterialMvEntryComponent");
        if (mvEntry != null && mvEntry instanceof MaterialMvEntryComponent) {
            ((MaterialMvEntryComponent) mvEntry).onRecordRestored();
        }
        // Same 2000 ms minimum as countdownTask: below it, the finish button stays half
        // transparent and disabled.
        if (recordModel.mCaptureDuration >= 2000) {
            recordModel.mFinishBtn.setClickable(true);
            recordModel.mFinishBtn.setEnabled(true);
            recordModel.mFinishBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.record_finish));
            recordModel.mFinishBtn.setAlpha(1f);
            leastPointView.setVisibility(View.INVISIBLE);
        } else {
            recordModel.mFinishBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.record_finish));
            recordModel.mFinishBtn.setAlpha(0.5f);
            recordModel.mFinishBtn.setEnabled(false);

        }
        // Starts at 1 to skip the seeded 0 entry that marks the start of the first segment.
        for (int i = 1; i < recordModel.mBreakPointTimes.size(); i++) {
            addBreakPointMark(recordModel.mBreakPointTimes.get(i));
        }
        // Shows the restored duration with one decimal, e.g. 4600 as "4.6s".
        recordTimeText.setText(String.format(Locale.ENGLISH, "%.1fs", (float) recordModel.mCaptureDuration / 1000));
    }
}
