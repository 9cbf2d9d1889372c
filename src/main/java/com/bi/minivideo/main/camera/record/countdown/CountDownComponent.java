/*
 * Shows a bottom-anchored dialog where the user picks a start delay and drags a pause point on a
 * seek bar. The bar's primary progress is the auto-pause point and its secondary progress is the
 * part already recorded. Ranges come from the shared RecordModel in refreshProgressRange, and the
 * chosen point is written back to it on dismiss. Finishing a drag on either the bar or the thumb
 * view animates the needle over at most the last four seconds before the pause point while the
 * matching stretch of music plays; the animation's stop hook pauses playback and reloads the
 * ranges. When a beat config arrives, its samples are painted as a waveform bitmap behind the bar.
 */
package com.bi.minivideo.main.camera.record.countdown;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.OnGuideShowEvent;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.PcmInfo;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import app.core.base.dialog.BaseDialogFragment3;
import app.util.permission.ToastUtil;
import f.s.layout.ScreenUtils;
import music.data.MusicDataRepository;
import app.core.main.camera.record.component.setting.TimerAudioPlayerHelper;
import app.component.manager.progress.RecordProgressBar;
import app.wellato.RecordStatistics;
import app.core.main.util.animation.CountDownTimer;
import app.core.main.util.animation.CountDownTimerBuilder;
import androidx.annotation.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class CountDownComponent extends BaseDialogFragment3 {
    private static final String TAG = "CountDownComponent";
    // Length in ms of the needle animation that leads up to the chosen pause point.
    private static final int START_VOLUMES = 4000;
    /**
     * View references bound in initViews; they stay null until onActivityCreated has run.
     */
    public RadioGroup delayGroup;
    public ImageView timeNeedle;
    public TextView autoPauseTimeText;
    public TextView progressTimeText;
    public RadioGroup totalTimeGroup;
    public RadioButton twentySecondRadio;
    public RadioButton fiftySecondRadio;
    public SeekBar progressBar;
    public ImageView progressThumb;
    public TextView hintText;

    /**
     * Shared recording state, read without null checks from initViews onward, so it has to be set
     * before the dialog is shown; written on dismiss and when the total time changes.
     */
    public RecordModel recordModel;
    /**
     * Built by startCountDownAnimation only when the player has a current path; stopped on any
     * seek bar change and on dismiss.
     */
    public CountDownTimer countDownTimer;
    /**
     * Assigned from outside this class; released and set to null in releaseResources.
     */
    public TimerAudioPlayerHelper musicPlayer;
    /**
     * Waveform samples taken from the loaded beat config; null until initMusicData's subscription
     * delivers one.
     */
    public List<PcmInfo> pcmInfos;
    /**
     * Beat config load started in initMusicData; disposed in releaseResources so the callback
     * cannot draw after dismissal.
     */
    public Disposable musicBeatSubscription;
    public Disposable pendingSubscription;
    /**
     * Latches true once syncCountDownProgress has restored a saved pause point, so that restore
     * happens at most once per instance.
     */
    public boolean countDownFinished = false;
    /**
     * When true, the next dismiss skips posting the dialogs-hidden event; onDismiss resets it to
     * false every time.
     */
    public boolean suppressDismissEvent = false;
    /**
     * Always 0, 3 or 6 after onDelaySelected runs.
     */
    public int delaySeconds = 0;
    /**
     * Time span covered by all of pcmInfos, in the same unit as mMusicStartTime; drawMusicWaveform
     * draws nothing while it is zero or negative.
     */
    public int waveDuration;
    /**
     * Told the new delay on every delay selection, including ones made by checkDelayOption.
     */
    public OnDelayChangeListener delayListener;

    public interface OnDelayChangeListener {
        void onDelayChanged(int delay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full-screen no-title theme; onCreateDialog then shrinks the window to a bottom sheet.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns the window into a transparent, undimmed strip 250dp high pinned to the bottom that
        // closes on an outside tap.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) ResolutionUtils.convertDpToPixel(250, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the window size set in onCreateDialog governs the layout.
        view = inflater.inflate(R.layout.fragment_count_down_layout, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In DialogFragment, onGetLayoutInflater is where the dialog gets built; calling it here
        // makes sure a dialog exists before super attaches the view.
        if (getDialog() == null) {
            this.onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the view is already inside the dialog.
        initViews(view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tells listeners the record dialogs are hidden unless a caller suppressed it for this one
        // dismissal.
        if (!suppressDismissEvent) {
            Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));
        }
        suppressDismissEvent = false;
        // Only when an animation was built is there needle motion and music to stop.
        if (countDownTimer != null) {
            countDownTimer.stop();
            pausePlayback();
        }
        releaseResources();
        // Saves the pause point and snapshots the recorded duration; syncCountDownProgress later
        // restores the point only if the recorded duration on reopening equals this snapshot.
        recordModel.mCountDownProgress = progressBar.getProgress();
        recordModel.mTempCaptureDuration = recordModel.mCaptureDuration;
        super.onDismiss(dialog);
    }

    /**
     * Order matters: max and secondary are set before the first clamp, listeners go in before
     * checkDelayOption so its check can reach onDelaySelected, and onLayoutReady is posted because
     * the pixel math needs the bar's drawable bounds, which are empty before layout.
     */
    public final void initViews(View view) {
        hintText = view.findViewById(R.id.text_hint);
        progressBar = view.findViewById(R.id.sbRecordProgress);
        delayGroup = view.findViewById(R.id.rgDelayInterval);
        timeNeedle = view.findViewById(R.id.ivTimeNeedle);
        progressThumb = view.findViewById(R.id.ivThumb);
        bindThumbTouch();
        autoPauseTimeText = view.findViewById(R.id.auto_pause_time);
        progressTimeText = view.findViewById(R.id.progress_time);
        progressBar.setMax(recordModel.mCaptureMaxTime);
        // The recorded part shown never exceeds the current total time mode.
        progressBar.setSecondaryProgress((int) Math.min(recordModel.mCaptureDuration, recordModel.mCaptureMaxTimeMode));
        totalTimeGroup = view.findViewById(R.id.record_total_time);
        twentySecondRadio = view.findViewById(R.id.record_time_twenty);
        fiftySecondRadio = view.findViewById(R.id.record_time_fifty);
        syncProgressWithSecondary();
        applyExpressionModeUi();
        initListener();
        progressBar.post(this::onLayoutReady);
        checkDelayOption(recordModel.mCaptureReadyMode);
        checkTotalTimeOption();
        initMusicData();
    }

    /**
     * True only when the expression service is available, has a current expression of that type,
     * and that expression's operationType is "1".
     */
    public boolean isMusicMagicActive(GroupExpandJson.ExpressionType musicMagic) {
        IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
        ExpressionInfo expressionInfo = expressionCore == null ? null : expressionCore.getCurrentExpression(musicMagic);
        return expressionInfo != null && expressionInfo.operationType.equals("1");
    }

    public final void bindThumbTouch() {
        progressThumb.setOnTouchListener((v, event) -> onThumbTouch(v, event));
    }

    /**
     * Dragging the thumb maps the finger to a progress value; lifting it plays back the lead-up to
     * the chosen point. Returns false so the event is not consumed.
     */
    private boolean onThumbTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: max 15000, bar width 900px, finger 450px right of the 32dp inset gives 0.5
            // and progress 7500. SeekBar clamps out-of-range values, and the next sync lifts
            // anything below the recorded part.
            float normalizedProgress = (event.getRawX() - ScreenUtils.INSTANCE.dipToPx(32)) / progressBar.getWidth();
            float progressValue = progressBar.getMax() * normalizedProgress;
            progressBar.setProgress((int) (progressValue));
            syncProgressWithSecondary();
            pausePlayback();
            refreshTimeLabels(progressBar.getProgress(), progressBar.getSecondaryProgress());
            MLog.info(TAG, "ivThumb onTouch ");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            syncProgressWithSecondary();
            // Lead-up window: progress 10000 with secondary 3000 gives start 6000 and duration
            // 4000; progress 5000 with secondary 3000 is cut to start 3000 and duration 2000.
            int startTime = 0, duration = START_VOLUMES;
            startTime = progressBar.getProgress() - START_VOLUMES;
            if (startTime < progressBar.getSecondaryProgress()) {
                startTime = progressBar.getSecondaryProgress();
                duration = progressBar.getProgress() - progressBar.getSecondaryProgress();
            }
            MLog.info(TAG, "onStopTrackingTouch moveTimeNeedleByProgress");
            animateNeedleFromTo(startTime, progressBar.getProgress(), duration);
            if (getRecordProgressBar() != null) {
                // With the pause point at the very end, the record bar gets 60000 and its
                // count-down marker is hidden instead of mirroring the point.
                if(progressBar.getProgress() == progressBar.getMax()) {
                    getRecordProgressBar().setProgress(60 *1000);
                    getRecordProgressBar().setCountDownPointVisibility(View.INVISIBLE);
                } else {
                    getRecordProgressBar().setProgress(progressBar.getProgress());
                }
            }
            // startMusicPlayback adds the music's own start offset to this time.
            startMusicPlayback(startTime);
        }
        return false;
    }

    private void onLayoutReady() {
        refreshProgressRange();
    }

    /**
     * Called when the needle animation ends: stops the music and reloads progress and secondary
     * from the model, which puts the needle back on the recorded position.
     */
    private void onMoveAnimationStop() {
        MLog.info(TAG, "moveTimeNeedleAnimation onStop()");
        pausePlayback();
        refreshProgressRange();
    }

    public final void initListener() {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for changes made by code too, such as in refreshProgressRange, so any such
                // change also stops a running needle animation.
                syncProgressWithSecondary();
                refreshTimeLabels(seekBar.getProgress(), seekBar.getSecondaryProgress());
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                syncProgressWithSecondary();
                MLog.info(TAG, "onStartTrackingTouch");
                pausePlayback();
                refreshTimeLabels(seekBar.getProgress(), seekBar.getSecondaryProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncProgressWithSecondary();
                // Same lead-up window as in onThumbTouch: at most START_VOLUMES ms, never starting
                // before the recorded part.
                int startTime = 0, duration = START_VOLUMES;
                startTime = seekBar.getProgress() - START_VOLUMES;
                if (startTime < seekBar.getSecondaryProgress()) {
                    startTime = seekBar.getSecondaryProgress();
                    duration = seekBar.getProgress() - seekBar.getSecondaryProgress();
                }
                MLog.info(TAG, "onStopTrackingTouch moveTimeNeedleByProgress");
                // Unlike the thumb path, the needle only animates without a music expression and
                // with a music path; startCountDownAnimation additionally needs a current player
                // path.
                if (!isMusicMagicActive(GroupExpandJson.ExpressionType.MUSIC_MAGIC) && !StringUtils.isEmpty(recordModel.mMusicPath)) {
                    animateNeedleFromTo(startTime, seekBar.getProgress(), duration);
                }
                if (getRecordProgressBar() != null) {
                    if(progressBar.getProgress() == progressBar.getMax()) {
                        getRecordProgressBar().setProgress(60 *1000);
                        getRecordProgressBar().setCountDownPointVisibility(View.INVISIBLE);
                    } else {
                        getRecordProgressBar().setProgress(progressBar.getProgress());
                    }
                }
                startMusicPlayback(startTime);
            }
        });
        delayGroup.setOnCheckedChangeListener((group, checkedId) -> onDelayGroupChecked(group, checkedId));
        // When something is already recorded, break points exist or max-time switching is off, the
        // total time is locked: the radios swallow taps. Otherwise a change of the group applies
        // the new mode.
        if (recordModel.mCaptureDuration > 0 || recordModel.mBreakPoints > 0 || !recordModel.captureMaxTimeEnable) {
            twentySecondRadio.setOnTouchListener((v, event) -> {
                return onTwentySecondTouch(v, event);
            });
            fiftySecondRadio.setOnTouchListener((v, event) -> {
                return onFiftySecondTouch(v, event);
            });
        } else {
            totalTimeGroup.setOnCheckedChangeListener((group, checkedId) -> onTotalTimeGroupChecked(group, checkedId));
        }
    }

    /**
     * Stores the samples and repaints the waveform right away.
     */
    private void onBeatConfigLoaded(MusicBeatConfig musicBeatConfig) throws Exception {
        pcmInfos = musicBeatConfig.mPcmInfos;
        drawMusicWaveform();
    }

    /**
     * Moves the thumb and pause label to the progress value and rewrites the hint; does nothing
     * while progress is below the recorded part.
     */
    public void refreshTimeLabels(int progress, int secondProgress) {
        if (progress < secondProgress) {
            return;
        }
        int startX = progressBar.getPaddingLeft();
        float percent = (progress * 1.0f) / progressBar.getMax();
        float width = percent * progressBar.getProgressDrawable().getBounds().width();
        // Pixel offset = left padding - half thumb width + fraction of drawable width; e.g.
        // padding 20, thumb 40, width 1000, 7500 of 15000 gives 20 - 20 + 500 = 500.
        float percentX = startX - progressThumb.getWidth() / 2 + width;
        progressThumb.setTranslationX(percentX);
        autoPauseTimeText.setTranslationX(percentX);
        float needleTime = (float) (progressBar.getProgress() / 1000.0);
        // Whole-second comparison: 3900 against 3100 is 3 against 3, so the label is blanked; 4000
        // against 3900 is 4 against 3, so it shows "4.0s".
        if (Math.abs(progressBar.getProgress() / 1000 - progressBar.getSecondaryProgress() / 1000) < 1) {
            autoPauseTimeText.setText("");
            if (!isMusicMagicActive(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
                hintText.setText("拖动指针设置自动暂停");
            }
        } else {
            autoPauseTimeText.setText(formatSeconds(needleTime) + "s");
            if (!isMusicMagicActive(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
                hintText.setText("将在第" + formatSeconds(needleTime) + "s自动暂停拍摄");
            }
        }
    }

    /**
     * Puts the needle and its label at the secondary progress read from the bar; the label shows
     * whole seconds, truncated.
     */
    public final void updateSecondaryTimeLabel() {
        int startX = progressBar.getPaddingLeft();
        int boundsWidth = progressBar.getProgressDrawable().getBounds().width();
        float percentX = ((progressBar.getSecondaryProgress() * 1.0f) / progressBar.getMax()) * boundsWidth;
        timeNeedle.setTranslationX(startX - timeNeedle.getWidth() / 2 + percentX);
        progressTimeText.setTranslationX(startX - timeNeedle.getWidth() / 2 + percentX);
        int seconds = progressBar.getSecondaryProgress() / 1000;
        progressTimeText.setText(seconds + "s");
    }

    /**
     * Without a music file nothing is built and countDownTimer keeps any earlier value. The stop
     * hook is what pauses playback and resets the ranges afterwards.
     */
    public final void startCountDownAnimation(float startX, float endX, long duration) {
        if (hasMusicFile()) {
            MLog.info(TAG, "fallbackMillSecond =" + duration);
            CountDownTimerBuilder timerBuilder = CountDownTimer.create(timeNeedle);
            timerBuilder.setRange(startX, endX);
            timerBuilder.setDuration(duration);
            timerBuilder.setOnStart(() -> {
            });
            timerBuilder.setOnStop(() -> onMoveAnimationStop());
            countDownTimer = timerBuilder.build();
        }
    }

    /**
     * Reads musicPlayer without a null check, so it needs a player to be set.
     */
    public boolean hasMusicFile() {
        return !StringUtils.isEmpty(musicPlayer.getCurrentPath());
    }

    /**
     * Each resource is set to null after release, so a second call skips it.
     */
    public void releaseResources() {
        MLog.info(TAG, "destroy() ");
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (musicBeatSubscription != null && !musicBeatSubscription.isDisposed()) {
            musicBeatSubscription.dispose();
            musicBeatSubscription = null;
        }
        if (pendingSubscription != null && !pendingSubscription.isDisposed()) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }
    }

    private void onDelayGroupChecked(RadioGroup group, int checkedId) {
        onDelaySelected(checkedId);
    }

    /**
     * A tap-up on an unchecked radio is consumed, so the selection does not change and a toast
     * explains why; its text depends on captureMaxTimeEnable. Other events pass through.
     */
    private boolean onTwentySecondTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !twentySecondRadio.isChecked()) {
            String tips = "该表情不支持切换哦";
            if (recordModel.captureMaxTimeEnable) {
                tips = "拍摄过程不支持切换哦";
            }
            ToastUtil.show(tips);
            return true;
        }
        return false;
    }

    /**
     * Same rule as onTwentySecondTouch, applied to the other radio.
     */
    private boolean onFiftySecondTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !fiftySecondRadio.isChecked()) {
            String tips = "该表情不支持切换哦";
            if (recordModel.captureMaxTimeEnable) {
                tips = "拍摄过程不支持切换哦";
            }
            ToastUtil.show(tips);
            return true;
        }
        return false;
    }

    private void onTotalTimeGroupChecked(RadioGroup group, int checkedId) {
        onTotalTimeSelected(checkedId);
    }

    /**
     * With no music info nothing loads and no waveform is drawn; a load error is only logged.
     */
    public final void initMusicData() {
        if (recordModel.musicInfo == null) {
            return;
        }
        MusicDataRepository repository = MusicDataRepository.getInstance();
        musicBeatSubscription = repository.loadMusicBeatConfig(recordModel.musicInfo.id, recordModel.musicInfo.beatConfigPath)
                .subscribe(musicBeatConfig -> onBeatConfigLoaded(musicBeatConfig), error -> MLog.warn(TAG, "no beat config"));
    }

    /**
     * Looked up by name in the component manager; it can be null, so every caller checks first.
     */
    public final RecordProgressBar getRecordProgressBar() {
        return (RecordProgressBar) recordModel.recordComponentManager.getComponent("RecordProgressBar");
    }

    /**
     * Positions the needle from the argument but takes the label's seconds from the bar's own
     * secondary progress.
     */
    public final void updateNeedlePosition(int secondaryProgress) {
        int startX = progressBar.getPaddingLeft();
        float percent = (secondaryProgress * 1.0f) / progressBar.getMax();
        float width = percent * progressBar.getProgressDrawable().getBounds().width();
        timeNeedle.setTranslationX(startX - timeNeedle.getWidth() / 2 + width);
        progressTimeText.setTranslationX(startX - timeNeedle.getWidth() / 2 + width);
        int seconds = progressBar.getSecondaryProgress() / 1000;
        progressTimeText.setText(seconds + "s");
    }

    /**
     * Turns both progress values into needle translations with the same formula as
     * refreshTimeLabels, e.g. with padding 20, needle 40 and width 1000 on max 15000, 6000 to
     * 10000 becomes 400 to 666.67.
     */
    public final void animateNeedleFromTo(int fromProgress, int toProgress, long duration) {
        int startX = progressBar.getPaddingLeft();
        int boundsWidth = progressBar.getProgressDrawable().getBounds().width();
        float fromPercent = (fromProgress * 1.0f) / progressBar.getMax();
        float fromPercentX = fromPercent * boundsWidth;
        float fromTranslationX = startX - timeNeedle.getWidth() / 2 + fromPercentX;
        float toPercent = (toProgress * 1.0f) / progressBar.getMax();
        float toPercentX = toPercent * boundsWidth;
        float toTranslationX = startX - timeNeedle.getWidth() / 2 + toPercentX;
        MLog.info(TAG, "left=" + startX + ",boundsWidth=" + boundsWidth +
                ",fromPercent=" + fromPercent + ",fromPercentX=" + fromPercentX + "" +
                ",fromTranslationX=" + fromTranslationX + "toPercent=" + toPercent +
                ",toPercentX=" + toPercentX + ",toTranslationX=" + toTranslationX);
        startCountDownAnimation(fromTranslationX, toTranslationX, duration);
    }

    /**
     * Seeks to the music's start offset plus the time on the bar, e.g. offset 2000 and startTime
     * 6000 seek to 8000; nothing plays while a music expression is active or without a player or
     * path.
     */
    public void startMusicPlayback(int startTime) {
        boolean isExpressionVoice = isMusicMagicActive(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (!isExpressionVoice) {
            String musicPath = recordModel.mMusicPath;
            if (musicPlayer != null && !StringUtils.isEmpty(musicPath)) {
                musicPlayer.setPlaying(true);
                musicPlayer.seekTo(recordModel.mMusicStartTime + startTime);
                musicPlayer.setPlaying(true);
            }
        } else {
            MLog.info(TAG, "[startPlay] isExpressionVoice = true");
        }
    }

    /**
     * Reads musicPlayer without a null check.
     */
    public void pausePlayback() {
        MLog.info(TAG, "pausePlay");
        musicPlayer.setPlaying(false);
    }

    /**
     * 音频波形绘制
     */
    public final void drawMusicWaveform() {
        // Slices the samples that fall inside the part of the music that can be recorded and
        // paints one centred column per sample across a bitmap about as wide as the screen minus
        // 31dp on each side.
        if (pcmInfos != null && !pcmInfos.isEmpty()) {
            if (waveDuration <= 0) {
                return;
            }
            int length = pcmInfos.size();
            // Played length is the shorter of the music and the total time mode.
            int playLength = recordModel.mMusicDuration > recordModel.mCaptureMaxTimeMode
                    ? recordModel.mCaptureMaxTimeMode : recordModel.mMusicDuration;
            // Example: 300 samples over 30000, music start 3000 and play length 15000 give indexes
            // 30 and 180, so 150 column slots.
            int startIdx = (int) (recordModel.mMusicStartTime / 1.0f / waveDuration * length);
            int endIdx = (int) ((recordModel.mMusicStartTime + playLength) / 1.0f / waveDuration * length);
            // Gives up when the slice is empty or runs past the samples.
            if (endIdx <= startIdx || endIdx > length) {
                return;
            }
            float maxWidth = ResolutionUtils.getScreenWidth(getContext()) - ResolutionUtils.convertDpToPixel(31 * 2, getContext());
            float columnWidth = maxWidth / (endIdx - startIdx);
            List<PcmInfo> subPcmInfos = new ArrayList<>();
            // subList copies samples startIdx through endIdx - 2.
            subPcmInfos.addAll(pcmInfos.subList(startIdx, endIdx - 1));
            float rectHeight = ResolutionUtils.convertDpToPixel(15 * 2, getContext());
            Bitmap bitmap = Bitmap.createBitmap((int) ((endIdx - startIdx) * columnWidth), (int) rectHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            paint.setColor(Color.parseColor("#aaaaaa"));
            float startX = 0;
            RectF rect = new RectF(0, 0, 0, 0);
            for (PcmInfo pcm : subPcmInfos) {
                // strengthRatio is a percentage of the height: 50 gives a column half as tall as
                // the bitmap, centred by the top offset.
                float columnHeight = pcm.strengthRatio * rectHeight / 100;
                float right = startX + columnWidth;
                float top = (rectHeight - columnHeight) / 2;
                float bottom = top + columnHeight;
                // Zero-height samples draw nothing but still advance x, keeping later columns
                // aligned with time.
                if (columnHeight != 0) {
                    rect.left = startX;
                    rect.top = top;
                    rect.right = right;
                    rect.bottom = bottom;
                    canvas.drawRect(rect, paint);
                }
                startX = right;
            }
            canvas.save();
            canvas.restore();

            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            bd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The bitmap replaces the seek bar's background, so the waveform sits behind the
            // track.
            progressBar.setBackground(bd);
        }
    }

    /**
     * Restores the pause point saved on dismiss, once, if the recorded duration is unchanged since
     * then and the point lies beyond it. Example: dismissed with point 10000 and duration 4000;
     * reopened with secondary 4000, progress becomes 10000 and both saved values clear; at 5000
     * nothing is restored.
     */
    public final void syncCountDownProgress(int maxProgress) {
        if (countDownFinished) {
            return;
        }
        if (recordModel.mCountDownProgress == 0) {
            return;
        }
        if (maxProgress >= recordModel.mCountDownProgress) {
            return;
        }
        if (maxProgress != recordModel.mTempCaptureDuration) {
            return;
        }
        countDownFinished = true;
        progressBar.setProgress(recordModel.mCountDownProgress);
        recordModel.mCountDownProgress = 0;
        recordModel.mTempCaptureDuration = 0;
    }

    /**
     * Keeps the pause point from sitting inside the part already recorded, then redraws the needle
     * at the recorded position.
     */
    public final void syncProgressWithSecondary() {
        if (progressBar.getProgress() < progressBar.getSecondaryProgress()) {
            progressBar.setProgress(progressBar.getSecondaryProgress());
        }
        updateNeedlePosition(progressBar.getSecondaryProgress());
    }

    /**
     * Dismisses first if already added, so showing again does not add the fragment twice.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            dismiss();
        }
        super.show(manager, tag);
    }

    /**
     * Any id other than the three-second and six-second buttons counts as no delay; each choice
     * reports its own statistics code.
     */
    public final void onDelaySelected(int checkedId) {
        if (checkedId == R.id.rbDelaySixSecond) {
            delaySeconds = 6;
            RecordStatistics.reportSetCountDownClick("3");
        } else if (checkedId == R.id.rbDelayThreeSecond) {
            delaySeconds = 3;
            RecordStatistics.reportSetCountDownClick("2");
        } else {
            delaySeconds = 0;
            RecordStatistics.reportSetCountDownClick("1");
        }
        if (delayListener != null) {
            delayListener.onDelayChanged(delaySeconds);
        }
    }

    /**
     * Values other than 3 or 6 select the zero-delay button.
     */
    public final void checkDelayOption(int delay) {
        if (delay == 6) {
            delayGroup.check(R.id.rbDelaySixSecond);
        } else if (delay == 3) {
            delayGroup.check(R.id.rbDelayThreeSecond);
        } else {
            delayGroup.check(R.id.rbDelayZeroSecond);
        }
    }

    /**
     * Closes the dialog when a guide is shown; the state-loss variant lets this run even after
     * state has been saved.
     */
    @MessageBinding
    public void onGuideShow(OnGuideShowEvent event) {
        MLog.debug(TAG, "onGuideShow:" + (event == null ? "null event" : "isShow：" + event.isShow));
        if (event.isShow && isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The twenty button sets 15000 ms and the fifty button 60000 ms. With music, the max becomes
     * the shorter of music and mode, e.g. 40000 of music under 60000 gives 40000; otherwise the
     * mode itself. Other ids keep the mode but still recompute.
     */
    public final void onTotalTimeSelected(int checkedId) {
        if (checkedId == R.id.record_time_twenty) {
            recordModel.mCaptureMaxTimeMode = 15 * 1000;
            ToastUtil.show("已选择20s拍摄模式", 500);
        } else if (checkedId == R.id.record_time_fifty) {
            recordModel.mCaptureMaxTimeMode = 60 * 1000;
            ToastUtil.show("已选择50s拍摄模式", 500);
        }
        if (!BlankUtil.isBlank(recordModel.mMusicPath) && recordModel.mMusicDuration > 0) {
            if (recordModel.mMusicDuration < recordModel.mCaptureMaxTimeMode) {
                recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }
        } else {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        refreshProgressRange();
        // Resets the record bar, gives it the new max, then mirrors the pause point only if the
        // count-down time fits under that max; otherwise it hides the marker.
        if (getRecordProgressBar() != null) {
            getRecordProgressBar().setProgressAndLeastPoint();
            getRecordProgressBar().setProgressMax(recordModel.mCaptureMaxTime);
            if(recordModel.mCountDownTime < recordModel.mCaptureMaxTime) {
                getRecordProgressBar().setProgress(progressBar.getProgress());
            } else {
                getRecordProgressBar().setCountDownPointVisibility(View.INVISIBLE);
            }
        }
        drawMusicWaveform();
    }

    /**
     * Any mode other than 15000 ms selects the fifty button.
     */
    public final void checkTotalTimeOption() {
        if (recordModel.mCaptureMaxTimeMode == 15 * 1000) {
            totalTimeGroup.check(R.id.record_time_twenty);
        } else {
            totalTimeGroup.check(R.id.record_time_fifty);
        }
    }

    /**
     * Loads the bar from the model: max only if positive, progress from mCountDownTime, secondary
     * from the recorded duration capped at the mode. Then it may restore a saved point and redraws
     * both labels.
     */
    public final void refreshProgressRange() {
        if (recordModel.mCaptureMaxTime > 0) {
            progressBar.setMax(recordModel.mCaptureMaxTime);
        }
        int totalDurationMs = (int) recordModel.mCaptureDuration;
        if (totalDurationMs > recordModel.mCaptureMaxTimeMode) {
            totalDurationMs = recordModel.mCaptureMaxTimeMode;
        }
        int shotTimeMs = (int) recordModel.mCountDownTime;
        int currentShotMs = (int) totalDurationMs;
        progressBar.setProgress(shotTimeMs);
        progressBar.setSecondaryProgress(currentShotMs);
        syncCountDownProgress(currentShotMs);
        updateSecondaryTimeLabel();
        refreshTimeLabels(progressBar.getProgress(), progressBar.getSecondaryProgress());
    }

    /**
     * English locale keeps the decimal point a dot, e.g. 7.5f gives "7.5".
     */
    public String formatSeconds(float secondsType) {
        return String.format(Locale.ENGLISH, "%.1f", secondsType).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A music expression disables the bar and thumb, hides the needle, shows the whole range as
     * recorded and dims the bar; otherwise everything is re-enabled at full opacity.
     */
    public final void applyExpressionModeUi() {
        if (isMusicMagicActive(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
            hintText.setText("有声表情不支持自动暂停");
            progressBar.setEnabled(false);
            progressBar.setClickable(false);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(recordModel.mCaptureMaxTime);
            timeNeedle.setVisibility(View.INVISIBLE);
            progressThumb.setEnabled(false);
            progressThumb.setClickable(false);
            progressBar.setAlpha(0.4f);
            autoPauseTimeText.setTextColor(Color.parseColor("#80FFFFFF"));
        } else {
            hintText.setText("拖动指针设置自动暂停");
            progressBar.setEnabled(true);
            progressBar.setClickable(true);
            timeNeedle.setVisibility(View.VISIBLE);
            progressThumb.setEnabled(true);
            progressThumb.setClickable(true);
            progressBar.setAlpha(1.0f);
            autoPauseTimeText.setTextColor(Color.parseColor("#fff222"));
        }
    }
}
