/*
 * Shows a loading panel while game materials or music are fetched, and drives its progress bar.
 * show() records the awaited material ids, reveals the panel through showLoading(), and starts a
 * simulated counter on an io thread that climbs loadProgress toward 100. Bus handlers raise
 * loadProgress to at least 94 once no material is pending, so the counter finishes quickly and
 * hides the panel. The music path either posts a ready event for a stored item or downloads it,
 * feeding real progress into the same bar. hide() is postponed while the show animation runs;
 * attach() must be called before show(), because it creates downloadManager.
 */
package com.bi.minivideo.main.camera.record.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.baseui.widget.progressbar.HorizontalProgressbarWithProgress;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadCompleteEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionUnderCarriEvent;
import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicDownloadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.OnPreLoadHideEvent;
import com.bi.minivideo.main.camera.record.game.event.OnPreLoadLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowGameListEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.player.MSAudioPlayer;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import app.util.DensityUtil2;
import app.core.naming.NetworkState;
import app.util.permission.ToastUtil;
import app.game.model.task.ExpressionRecordTask;
import app.game.model.task.MusicRecordResult;
import app.game.model.task.MusicRecordTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import app.log.Logger;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * 负责预加载游戏资源
 */
public class PreloadComponent {
    private static final String TAG = "PreloadComponent";
    public ViewStub viewStub;
    public View panelView;
    public View backgroundView;
    public View downloadView;
    public HorizontalProgressbarWithProgress progressBar;
    /**
     * The last value given to updateProgress(). progressUpdater reads it when it runs on the UI
     * thread.
     */
    public int progress;
    public ImageView closeButton;

    public ExpressionRecordPresenter presenter;

    public int screenWidth = 0;
    public int screenHeight = 0;
    public boolean isShowing = false;
    /**
     * Set true by the close button and false by resetDownloadState(). In music mode, a true value
     * keeps the panel visible after the corner animation ends.
     */
    public volatile boolean isDownloading = false;
    // 1: preloading materials, 2: downloading music
    public int showMode = 1;
    /**
     * Set by hide() during the show animation. The update listener then ends that animation on its
     * next frame and clears this flag.
     */
    public boolean animEndRequested = false;
    /**
     * True from the start to the end of the show animation. While it is true, hide() only records
     * a request.
     */
    public boolean isShowAnim = false;
    /**
     * Makes the show animation's end callback call hide() again, completing a hide that was
     * postponed.
     */
    public boolean shouldHide = false;
    /**
     * Keys are the material ids still awaited, and every value is FALSE. Once the map is empty,
     * loadProgress jumps to 94.
     */
    public HashMap<Integer, Boolean> pendingMaterials = new HashMap<>();
    public ExpressionRecordTask downloadManager;
    public MusicRecordTask musicRepository;
    /**
     * Written by the simulation loop on an io thread and by the bus handlers. Both sides raise or
     * increment it while holding this object's lock, so a jump to 94 cannot be lost to a
     * concurrent increment.
     */
    public volatile int loadProgress = 0;
    /**
     * The current subscription to the progress simulation. It is disposed on restart, detach() and
     * release().
     */
    private DisposableObserver progressObserver;

    /**
     * Where downloadView is put back when the panel is shown again. X is derived from screenHeight
     * and Y from screenWidth: with a screenHeight of 1920 and dip2px(120) returning 360, startX is
     * (1920 - 360) / 2 = 780.
     */
    public float startX = 0;
    public float startY = 0;

    public PreloadComponent(ViewStub viewStub) {
        this.viewStub = viewStub;
        screenWidth = DensityUtil2.getScreenWidth();
        screenHeight = DensityUtil2.getScreenHeight();
        int centerX =
                (screenWidth + (int) DensityUtil2.dip2px(100)) / 2;
        startX = (screenHeight - DensityUtil2.dip2px(120)) / 2.0f;
        startY = (screenWidth - DensityUtil2.dip2px(80)) / 2.0f;
    }

    /**
     * Must run before show(). It creates the material task with this component as a collaborator
     * and subscribes, so the binder starts delivering events.
     */
    public void attach(ExpressionRecordPresenter presenter) {
        this.presenter = presenter;
        this.downloadManager = new ExpressionRecordTask(presenter, this);
        musicRepository = new MusicRecordTask();
        Sly.Companion.subscribe(this);
    }

    /**
     * A failed lookup is not reported to the user. It falls back to downloading the music.
     */
    private void handleMusicRecordError(RecordGameParam gameInfo, Throwable error) throws Exception {
        MLog.error(TAG, "musicRecord", error);
        startMusicDownload(gameInfo);
    }

    private void handleMusicItem(RecordGameParam gameInfo, MusicItem item) throws Exception {
        // EMPTY_MUSIC is compared by identity as the marker for no usable item, which triggers a
        // download.
        if (item == MusicRecordTask.EMPTY_MUSIC) {
            startMusicDownload(gameInfo);
        } else {
            postMusicReady(item);
        }
    }

    public void loadMusicItem(RecordGameParam gameInfo) {
        musicRepository.getMusicItem(gameInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        musicItem -> handleMusicItem(gameInfo, musicItem),
                        error -> handleMusicRecordError(gameInfo, error)
                );
    }

    /**
     * Unlike release(), this releases the task and unsubscribes from the bus, so no further events
     * reach the handlers.
     */
    public void detach() {
        if (downloadManager != null) {
            downloadManager.release();
        }
        if (progressObserver != null) {
            progressObserver.dispose();
        }
        Sly.Companion.unSubscribe(this);
    }

    /**
     * Stops pending bar updates and the simulation, and detaches the listener, but keeps the bus
     * subscription.
     */
    public void release() {
        if (progressBar != null) {
            progressBar.removeCallbacks(progressUpdater);
        }
        if (progressObserver != null) {
            progressObserver.dispose();
        }
        if (downloadManager != null) {
            downloadManager.clearListener();
        }
    }

    public void show(RecordGameParam item, ExpressionRecordTask.ExpressionRecordListener listener) {
        downloadManager.setListener(listener);
        // The panel and the simulation start only when a material id or an array is given.
        // Otherwise the materials preload with no UI. If both are given, a non-empty array wins:
        // with materialId 5 and ids [3, 7], the pending set is {3, 7}.
        if (item.materialId > 0 || item.mArrayMaterialIds != null) {
            pendingMaterials.clear();
            if (item.mArrayMaterialIds != null && item.mArrayMaterialIds.length > 0) {
                int[] ids = item.mArrayMaterialIds;
                for (int id : ids) {
                    pendingMaterials.put(id, Boolean.FALSE);
                }
            } else if (item.materialId > 0) {
                pendingMaterials.put(item.materialId, Boolean.FALSE);
            }
            showLoading(1);
            startProgressSimulation();
        }
        // Runs whether or not the panel was shown.
        downloadManager.preloadMaterials(item);
    }

    public void hide() {
        // During the show animation, the hide is postponed. The animation is ended early and its
        // end callback calls hide() again.
        if (isShowAnim) {
            animEndRequested = true;
            shouldHide = true;
            MLog.info(TAG, "hide isShowAnim:" + isShowAnim);
            return;
        } else {
            shouldHide = false;
        }
        MLog.info(TAG, "hide");
        // These events are posted before the isShowing check, so listeners hear about a hide even
        // when the panel was never visible.
        Sly.Companion.postMessage(new OnHideLoadingEvent());
        Sly.Companion.postMessage(new OnPreLoadHideEvent());

        if (!isShowing) {
            MLog.info(TAG, "hide not show return!");
            return;
        }
        // The corner animation runs before isShowing is cleared. Its end callback decides whether
        // the panel becomes GONE.
        animateDownloadToCorner();
        if (progressBar != null) {
            progressBar.removeCallbacks(progressUpdater);
        }
        isShowing = false;
    }

    public final void postMusicReady(MusicItem item) {
        MLog.info(TAG, "musicStoreInfoData:" + item);
        OnMusicReadyEvent onMusicReady = new OnMusicReadyEvent(item);
        onMusicReady.during = MSAudioPlayer.INSTANCE.getDuration(item.musicPath) / 1000; //秒
        Sly.Companion.postMessage(onMusicReady);
    }

    public final void startMusicDownload(RecordGameParam gameInfo) {
        // Without a network, this returns silently, without the panel, a start event or an error
        // event.
        if (!NetworkState.isNetworkAvailable()) {
            MLog.error(TAG, " startMusicDownload isNetworkAvailable false");
            return;
        }
        // 下载音乐
        showLoading(2);
        Sly.Companion.postMessage(new OnMusicDownloadStartEvent(null));
        // The stream emits repeated progress results, and only a value of exactly 100 is treated
        // as finished.
        musicRepository.prepareRecordMusic(gameInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(musicResult -> {onMusicResult(musicResult);}, error -> {onMusicError(error);});
    }

    private void onMusicResult(MusicRecordResult musicResult) throws Exception {
        int progress = musicResult.progress;
        MLog.info(TAG, "musicResult %d", progress);
        updateProgress(musicResult.progress);
        // Every result is rebroadcast with its progress, so listeners can track the download step
        // by step.
        Sly.Companion.postMessage(new OnMusicDownloadingEvent(progress, musicResult.item));
        if (progress == 100) {
            resetDownloadState();
            // hide() returns early when the panel is not showing, so no corner animation would
            // run. The panel is removed directly instead.
            if (!isShowing) {
                if (panelView != null) {
                    panelView.setVisibility(View.GONE);
                }
            }
            hide();
            // The ready event follows hide(), so it is posted after the hide events.
            postMusicReady(musicResult.item);
        }
    }

    private void onMusicError(Throwable error) throws Exception {
        MLog.error(TAG, "musicResult ", error);
        resetDownloadState();
        if (!isShowing) {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
        }
        hide();
        Sly.Companion.postMessage(new OnMusicDownloadErrorEvent());
        ToastUtil.showToast("素材下载失败", Toast.LENGTH_SHORT);
    }

    /**
     * Also disables the close button, so it cannot be clicked again while the panel winds down.
     */
    public final void resetDownloadState() {
        if (closeButton != null) {
            closeButton.setClickable(false);
        }
        isDownloading = false;
    }

    /**
     * Mode 1 is the material preload and mode 2 the music download. The events are posted even
     * when viewStub is null and no view appears.
     */
    public void showLoading(int mode) {
        MLog.info(TAG, "showWithAnim");
        showMode = mode;

        Sly.Companion.postMessage(new OnShowLoadingEvent());
        Sly.Companion.postMessage(new OnPreLoadLoadingEvent());

        if (viewStub != null) {
            // The first call inflates the stub and caches the views. The background listener reads
            // the current mode.
            if (panelView == null) {
                panelView = viewStub.inflate();
                if (downloadView == null) {
                    downloadView = panelView.findViewById(R.id.tv_download);
                }
                if (backgroundView == null) {
                    backgroundView = panelView.findViewById(R.id.backgroud);
                    backgroundView.setOnClickListener(
                            v -> {
                                onBackgroundClick(showMode, v);
                            }
                    );
                }
                if (closeButton == null) {
                    closeButton = panelView.findViewById(R.id.img_close);
                    closeButton.setOnClickListener(
                            v -> {
                                onCloseClick(v);
                            }
                    );
                }
                if (progressBar == null) {
                    progressBar = panelView.findViewById(R.id.progress);
                }
            } else {
                // On a later show, downloadView is put back because the corner animation left it
                // moved, scaled to 0.4 and transparent.
                if (downloadView != null) {
                    downloadView.setAlpha(1.0f);
                    downloadView.setScaleX(1.0f);
                    downloadView.setScaleY(1.0f);
                    downloadView.setX(startX);
                    downloadView.setY(startY);
                    Logger.info(TAG, "resume anim befroe===" + startX + " " + startY);
                }
                if (closeButton != null) {
                    closeButton.setClickable(true);
                }
                panelView.setVisibility(View.VISIBLE);
            }
            isShowing = true;
            // Dereferences backgroundView and downloadView, so both ids must exist in the inflated
            // layout.
            startShowAnimation();
        }
    }

    private void onBackgroundClick(int mode, View v) {
        // Only shows a toast. The click does not hide the panel or cancel anything.
        if (mode == 2 && isDownloading) {
            ToastUtil.showToast("please waiting download finish！", Toast.LENGTH_SHORT);
        }
    }

    private void onCloseClick(View v) {
        // Setting isDownloading before hide() means that in music mode the panel stays visible
        // after the corner animation.
        isDownloading = true;
        hide();
    }

    public final void startShowAnimation() {
        backgroundView.setAlpha(0);
        backgroundView.animate()
                .alpha(1.0f)
                .setDuration(500)
                .setListener(null);

        ViewPropertyAnimator animator = downloadView.animate()
                .alpha(1.0f)
                .setDuration(100)
                .setListener(null);
        // When hide() arrives mid-animation, this ends the animation on the next frame. Ending it
        // fires onAnimationEnd, which clears isShowAnim and, because shouldHide is set, calls
        // hide() again.
        animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animEndRequested) {
                    animEndRequested = false;
                    MLog.info(TAG, "animation.end()");
                    animation.end();
                }
            }
        });
        animator.setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                isShowAnim = false;
                if (shouldHide) {
                    MLog.info(TAG, "onAnimationEnd shouldHide");
                    hide();
                }
            }

            @Override public void onAnimationStart(Animator animation) {
                isShowAnim = true;
            }
        });
    }

    /**
     * Posting to the bar makes setProgress() run on the UI thread. Before the first inflate, the
     * value is only stored.
     */
    public void updateProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.post(progressUpdater);
        }
    }

    /**
     * Reads the field when it runs, so several posts that are still queued all show the latest
     * value.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(progress);
        }
    };

    @MessageBinding
    public void onFinishDown(OnDownloadCompleteEvent event) {
        if (event != null && event.item != null) {
            Log.e(TAG, "onFinishDown=====" + event.item.id + " " + event.isRecording);
            // Math.max never lowers loadProgress. If it is at 40 when the last pending id
            // finishes, it becomes 94, and the loop needs about 210 ms (94, 96-99 at 20 ms each,
            // 95 at 110 ms) to reach 100.
            pendingMaterials.remove(event.item.id);
            if (pendingMaterials.size() == 0) {
                synchronized (this) { loadProgress = Math.max(loadProgress, 94); }
            }
        }
    }

    @MessageBinding
    public void onDownloadErr(OnExpressionDownloadErrorEvent event) {
        Log.e(TAG, "onDownloadErr=====event loading error==============");
        // An error finishes loading only when exactly one material is pending. With more pending,
        // progress is untouched and the counter keeps climbing at its normal pace.
        if (pendingMaterials.size() == 1) {
            pendingMaterials.clear();
            synchronized (this) { loadProgress = Math.max(loadProgress, 94); }
        }
    }

    @MessageBinding
    public void onExpressionUnderCarriage(OnExpressionUnderCarriEvent event) {
        Logger.info(TAG, " sticker staonExpressionUnderCarriage");
        // The removed effect ends the wait at once: pending ids are cleared, progress is raised so
        // the panel closes, and the game list is requested.
        pendingMaterials.clear();
        synchronized (this) { loadProgress = Math.max(loadProgress, 94); }
        ToastUtil.showToastRes(R.string.effect_removed, Toast.LENGTH_SHORT);
        Sly.Companion.postMessage(new OnShowGameListEvent());
    }

    public final void animateDownloadToCorner() {
        if (downloadView == null || backgroundView == null) {
            return;
        }
        // The target is 52 dp above screenWidth on Y. X is 0 in material mode, or 100 dp before
        // screenHeight in music mode.
        int translationY =
                screenWidth - (int) DensityUtil2.dip2px(52);
        MLog.info(TAG, "final Y:" + translationY);
        int translationX = 0;
        if (showMode == 2) {
            translationX =
                    screenHeight - (int) DensityUtil2.dip2px(100);
        }
        AnimatorSet animatorSetX = new AnimatorSet();
        animatorSetX.play(ObjectAnimator.ofFloat(downloadView, View.X, translationX))
                .with(ObjectAnimator.ofFloat(downloadView, View.Y, translationY))
                .with(ObjectAnimator.ofFloat(downloadView, View.SCALE_X, 0.4f))
                .with(ObjectAnimator.ofFloat(downloadView, View.SCALE_Y, 0.4f))
                .with(ObjectAnimator.ofFloat(downloadView, View.ALPHA, 0f));
        animatorSetX.setDuration(400);
        animatorSetX.setInterpolator(new DecelerateInterpolator());
        animatorSetX.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // On both end and cancel, the panel is removed unless music mode is still marked
                // as downloading.
                if (showMode == 1
                        || !isDownloading) {
                    if (panelView != null) {
                        panelView.setVisibility(View.GONE);
                    }
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                if (showMode == 1
                        || !isDownloading) {
                    if (panelView != null) {
                        panelView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animatorSetX.start();
        // The background fades on its own 500 ms animator, separate from the 400 ms set.
        backgroundView.animate().alpha(0).setDuration(500).setListener(null);
    }

    public final void startProgressSimulation() {
        // A restart disposes the previous run, so only one counter drives the bar at a time.
        if (progressObserver != null) {
            progressObserver.dispose();
        }
        Observable<Integer> observable = Observable.create(
                new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // Restarts at 1. Values divisible by 5 sleep 110 ms and are emitted, and
                        // other values sleep 20 ms without emitting. A full run emits 5 through
                        // 95, never 100, and takes about 19 × 110 + 80 × 20 = 3690 ms.
                        loadProgress = 1;
                        loadProgress = 1;
                        while (loadProgress < 100 && !e.isDisposed()) {
                            if (loadProgress % 5 == 0) {
                                try {
                                    Thread.sleep(110);
                                } catch (InterruptedException e1) {
                                    if (!e.isDisposed()) {
                                        e.onError(e1);
                                    }
                                }
                                e.onNext(loadProgress);
                            } else {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e1) {
                                    if (!e.isDisposed()) {
                                        e.onError(e1);
                                    }
                                }
                            }

                            // Shares its lock with the bus handlers. If the run was disposed, it
                            // stops without calling onComplete().
                            synchronized (PreloadComponent.this) {
                                if (e.isDisposed()) {
                                    return;
                                }
                                loadProgress++;
                            }
                        }
                        // Completes as soon as loadProgress reaches 100, whether by counting or
                        // after a jump to 94.
                        e.onComplete();
                    }
                }
        );

        DisposableObserver observer = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                android.util.Log.d("BackgroundActivity", "onNext=" + integer);
                // Runs on the main thread with a multiple of 5, driving the bar through
                // progressUpdater.
                updateProgress(integer);
            }

            // Same cleanup as completion, plus a failure toast. It is reached when a sleep is
            // interrupted on an emitter that is still live.
            @Override
            public void onError(Throwable e) {
                android.util.Log.d("BackgroundActivity", "onError=" + e);
                resetDownloadState();
                // hide() returns early when the panel is not showing, so the panel is removed
                // directly.
                if (!isShowing) {
                    if (panelView != null) {
                        panelView.setVisibility(View.GONE);
                    }
                }
                hide();
                ToastUtil.showToast("effect loading fail", Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete() {
                android.util.Log.d("BackgroundActivity", "onComplete");
                resetDownloadState();
                if (!isShowing) {
                    if (panelView != null) {
                        panelView.setVisibility(View.GONE);
                    }
                }
                hide();
            }
        };

        progressObserver = observer;
        // The blocking loop runs on an io thread, and every callback is delivered on the main
        // thread, where views are touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
