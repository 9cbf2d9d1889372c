/*
 * Bridges one video export between the media processor and the caller's observer. It receives
 * processor callbacks for progress, end and error, records the outcome, and releases a one-count
 * latch that the export thread waits on. While a downstream observer is attached, it forwards
 * subscription, success, failure and percent events to it. Disposing it unblocks that wait and
 * cancels the Rx chain, then a background executor stops the processor and drops the downstream,
 * so any later events go nowhere.
 */
package app.video.export;

import com.dralavo.velrenix.export.ExportVideoException;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import com.zalsaza.mediarecord.MediaListener;
import app.mediasdk.api.processor.MediaProcessor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import app.log.Logger;

import java.util.concurrent.CountDownLatch;

public class ExportDisposable extends ExportObserver implements Disposable, MediaListener {
    public Exception error;
    public boolean finished = false;
    public Disposable mainDisposable;
    public Disposable subscribeDisposable;
    public MediaProcessor mediaProcessor;
    /**
     * End, error or dispose each count this down, and any countdown after the first has no effect,
     * so whichever comes first wakes the waiting export thread.
     */
    public CountDownLatch latch = new CountDownLatch(1);
    public ExportObserver downstream;

    public ExportDisposable(ExportObserver downstream) {
        this.downstream = downstream;
    }

    private void releaseAll() {
        stopMediaProcessor();
        downstream = null;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (downstream != null) {
            downstream.onSubscribe(disposable);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (downstream != null) {
            downstream.onFailure(t);
        }
    }

    @Override
    public void onPercent(int percent) {
        // Reads the field once so that a concurrent release nulling it cannot slip in between the
        // check and the call.
        ExportObserver current = downstream;
        if (current != null) {
            current.onPercent(percent);
        }
    }

    @Override
    public void onSuccess(Object path) {
        if (downstream != null) {
            downstream.onSuccess(path);
        }
    }

    @Override
    public void dispose() {
        // The latch is opened first so a blocked export thread resumes while the rest of the
        // teardown runs; processor release is deferred to a background task.
        this.latch.countDown();
        disposeSubscription();
        if (mainDisposable != null) {
            mainDisposable.dispose();
            mainDisposable = null;
        }
        releaseAsync();
    }

    public void releaseAsync() {
        YYTaskExecutor.execute(this::releaseAll);
    }

    /**
     * Synchronized and null-checked because both the export thread, after its wait, and the
     * deferred release call it; only the first call stops and releases the processor.
     */
    public synchronized void stopMediaProcessor() {
        if (mediaProcessor == null) {
            return;
        }
        mediaProcessor.stop();
        mediaProcessor.release();
        try {
            this.mediaProcessor.setMediaListener(null);
        } catch (Throwable e) {
            Logger.error("ExportVideoDisposable", "setMediaListener Error!!!", e);
        }

        mediaProcessor = null;
    }

    public final void disposeSubscription() {
        if (subscribeDisposable != null) {
            subscribeDisposable.dispose();
            subscribeDisposable = null;
        }
    }

    public Exception getError() {
        return this.error;
    }

    public CountDownLatch getLatch() {
        return this.latch;
    }

    @Override
    public boolean isDisposed() {
        // Reports true while no main disposable has been set, so any progress that arrives before
        // subscription is dropped.
        if (mainDisposable != null) {
            return mainDisposable.isDisposed();
        } else {
            return true;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setMainDisposable(Disposable disposable) {
        this.mainDisposable = disposable;
    }

    public void setMediaProcessor(MediaProcessor mediaProcessor) {
        this.mediaProcessor = mediaProcessor;
    }

    @Override
    public void onExtraInfo(int what, String message) {

    }

    @Override
    public final void onProgress(final float progress) {
        if (isDisposed()) {
            disposeSubscription();
            return;
        }

        // Hops to the main thread before forwarding and turns the 0 to 1 fraction into a whole
        // percent, so 0.456 becomes 45. Each call replaces the stored subscription handle.
        Observable.just("onProgress")
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscribeDisposable = disposable;
                    }

                    @Override
                    public void onNext(String s) {
                        onPercent((int) (progress * 100));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onEnd() {
        // Marks success before opening the latch so the waiting thread sees finished set.
        this.finished = true;
        this.latch.countDown();
    }

    @Override
    public final void onError(int code, String message) {
        // Stores the coded failure for the export thread to rethrow, then wakes that thread.
        finished = false;
        error = new ExportVideoException(code, message);
        latch.countDown();
    }
}
