/*
 * Runs several file downloads in parallel and folds their results into BatchResult snapshots for
 * one batch emitter. start builds one observable per url and path through DownloadApi, reports
 * each item to the optional per-file listener keyed by a Pair, records successes and failures, and
 * recomputes overall progress from progressMap. The per-file streams are merged with delayed
 * errors and collected, so the emitter gets a SUCCESS snapshot only when every file succeeds, and
 * otherwise a FAILURE snapshot once all have finished. cancel sets a flag that stops intermediate
 * snapshots and disposes the merged subscription.
 */
package app.download.task;

import android.util.Pair;

import app.common.rx.ProgressUploadTask;
import app.download.BatchResult;
import app.download.DownloadApi;
import app.download.DownloadListener2;
import app.download.DownloadResult2;
import app.download.DownloadStatus;

import com.dralavo.storage.downloader.RequestException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BatchDownloadTask implements ProgressUploadTask<BatchResult> {

    public final List<String> urls, localPaths;
    public Disposable disposable;
    public final DownloadListener2 listener;

    /**
     * Changed only in callbacks running on the Android main thread. These same list objects go
     * into every snapshot, so earlier snapshots see later additions.
     */
    public List<DownloadResult2> successResults = new ArrayList<>();

    public List<DownloadResult2> failureResults = new ArrayList<>();

    // key是自定义对象，progress是计算比例,
    public Map<Object, Float> progressMap = new ConcurrentHashMap<Object, Float>();

    /**
     * Highest overall fraction emitted so far; Math.max in start keeps it from going backwards.
     */
    public float progress = 0;

    /**
     * Volatile because cancel may run on another thread than the main-thread callbacks that read
     * it.
     */
    public volatile boolean canceled = false;

    public BatchDownloadTask(List<String> urls, List<String> localPaths, DownloadListener2 downloadListener) {
        this.urls = urls;
        this.localPaths = localPaths;
        this.listener = downloadListener;
    }

    public ProgressCallback<BatchResult> emitter;

    @Override
    public void start(ProgressCallback<BatchResult> emitter) {
        this.emitter = emitter;
        List<Observable<DownloadResult2>> call = new ArrayList<>();
        // Reads localPaths by the same index; DownloadManager2 checks that both lists have equal
        // size before creating this task.
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            final String localPath = localPaths.get(i);
            // Pair equality compares both elements, so two entries with the same url and path
            // share one progressMap slot.
            final Pair pair = new Pair(url, localPath);
            // observeOn the main thread runs the callbacks and list updates on one thread; the
            // later observeOn io moves the merging off it.
            call.add(DownloadApi.downloadObservable(url, localPath)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<DownloadResult2>() {
                        @Override public void accept(DownloadResult2 it) throws Exception {
                            if (it.status == DownloadStatus.LOADING) {
                                if (listener != null) {
                                    listener.onLoading(pair, it);
                                }
                            } else if (it.status == DownloadStatus.SUCCESS) {
                                if (listener != null) {
                                    listener.onSuccess(pair, it);
                                }
                                successResults.add(it);
                            }
                            if (!isCanceled()) {
                                // The per-file fraction is progress / total; with 4 files, one at
                                // 512 of 2048 bytes adds 0.25 / 4 = 0.0625.
                                // With no usable total, the stored fraction is kept until the file succeeds.
                                Object key = it.total > 0 || it.status == DownloadStatus.SUCCESS ? pair : null;
                                float fraction = it.total > 0 ? it.progress * 1f / it.total : 1f;
                                progress = Math.max(progress, updateProgress(key, fraction));
                                // Intermediate snapshots have status 0 (LOADING), so the batch
                                // listener gets them through onLoading.
                                BatchResult realResult = new BatchResult(0, getCount(), progress, successResults, failureResults);
                                BatchDownloadTask.this.emitter.onNext(realResult);
                            }
                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override public void accept(Throwable throwable) throws Exception {
                            // The failed file is recorded and reported at once, but its progress
                            // entry is not updated; the error ends the batch only after the other
                            // files finish.
                            DownloadResult2 it = new DownloadResult2(localPath, url, DownloadStatus.FAILURE, RequestException.transformException(throwable));
                            if (listener != null) {
                                listener.onFailure(pair, it);
                            }
                            failureResults.add(it);
                            if (!isCanceled()) {
                                BatchResult realResult = new BatchResult(0, getCount(), progress, successResults, failureResults);
                                BatchDownloadTask.this.emitter.onNext(realResult);
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .takeLast(1)
            );
        }
        // Each file's stream ends with takeLast(1), so the collected list holds each file's final
        // result in completion order, not url order. Any file error makes toList fail instead.
        Observable.mergeDelayError(call).toList().toObservable()
                .subscribe(new Observer<List<DownloadResult2>>() {
                    @Override public void onSubscribe(Disposable b) {
                        // Only this merged subscription is kept, and disposing it also disposes
                        // every per-file download.
                        disposable = b;
                    }

                    @Override public void onNext(List<DownloadResult2> downloadResult) {
                        // The final snapshot forces progress to 1f, replaces the success list with
                        // the collected list and leaves failureResults null.
                        BatchResult realResult = new BatchResult(DownloadStatus.SUCCESS, getCount(), 1f, downloadResult, null);
                        BatchDownloadTask.this.emitter.onNext(realResult);
                        BatchDownloadTask.this.emitter.onComplete();
                    }

                    @Override public void onError(Throwable error) {
                        BatchResult realResult = new BatchResult(DownloadStatus.FAILURE, getCount(), progress, successResults, failureResults, RequestException.transformException(error));
                        BatchDownloadTask.this.emitter.onNext(realResult);
                        BatchDownloadTask.this.emitter.onComplete();
                    }

                    // Nothing to do here, because onNext and onError already complete the emitter.
                    @Override public void onComplete() {

                    }
                })
        ;
    }

    @Override
    public void cancel() {
        // The flag is set before disposing, so a callback already in flight skips its snapshot.
        canceled = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public int getCount() {
        return this.urls != null ? this.urls.size() : 0;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Stores the key's fraction (a null key only re-sums), then adds up every stored fraction
     * divided by the file count. With 4 files at 0.5, 1 and 0.25 stored, the result is (0.5 + 1 +
     * 0.25) / 4 = 0.4375. The lock keeps a put from interleaving with the sum.
     */
    public float updateProgress(Object key, float newValue) {
        synchronized (this.progressMap) {
            if (key != null) {
                this.progressMap.put(key, newValue);
            }
            float realProgress = 0f;
            Collection<Float> values = this.progressMap.values();
            for (Float val : values) {
                realProgress = realProgress + val * (1f / getCount());
            }
            return realProgress;
        }
    }
}
