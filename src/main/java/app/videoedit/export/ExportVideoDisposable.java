/*
 * Bridges one running export between the media processor's listener callbacks and an Rx result
 * observer. The processor calls onProgress, onEnd and onError. onProgress moves to the main thread
 * before passing on a percentage. onEnd and onError record the outcome and count down the latch
 * that the exporting thread waits on. dispose() also counts down that latch, cancels the upstream
 * subscription and releases the processor on a background thread; after that, downstream becomes
 * null and later callbacks are dropped.
 */
package app.videoedit.export;

import com.zalsaza.mediarecord.MediaListener;
import app.mediasdk.api.processor.MediaProcessor;
import app.common.util.thread.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import app.log.Logger;

import java.util.concurrent.CountDownLatch;

public class ExportVideoDisposable extends ResultObserver implements Disposable, MediaListener {

    /**
     * Receiver of forwarded callbacks; each forwarder reads it once into a local, so a concurrent
     * detach that nulls it cannot strike between the check and the call.
     */
    public ResultObserver downstream;

    public Disposable upstream;

    public MediaProcessor processor;

    public Disposable progressDisposable;

    public boolean success = false;

    public Exception error;

    /**
     * Counted down by onEnd, onError, dispose or a synchronous export failure; doExport awaits it,
     * and extra countDown calls at zero have no effect.
     */
    public CountDownLatch latch = new CountDownLatch(1);

    public ExportVideoDisposable(ResultObserver downstream) {
        this.downstream = downstream;
    }

    private void detachProcessor() {
        releaseProcessor();
        downstream = null;
    }

    @Override
    public void onFailure(Throwable e) {
        ResultObserver current = downstream;
        if (current != null) {
            current.onFailure(e);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        ResultObserver current = downstream;
        if (current != null) {
            current.onProgressChanged(progress);
        }
    }

    @Override
    public void onResult(Object o) {
        ResultObserver current = downstream;
        if (current != null) {
            current.onResult(o);
        }
    }

    @Override
    public void dispose() {
        // Counting down first frees a thread blocked in await, so disposing while the processor
        // runs lets the export thread continue past its wait.
        this.latch.countDown();
        disposeProgress();
        if (upstream != null) {
            upstream.dispose();
            upstream = null;
        }
        releaseInBackground();
    }

    public void releaseInBackground() {
        ThreadUtils.execute(() -> {
            detachProcessor();
        });
    }

    /**
     * The lock and null check mean the processor is stopped and released once, whether the
     * background detach or the export thread gets here first.
     */
    public synchronized void releaseProcessor() {
        if (processor != null) {
            processor.stop();
            processor.release();
            try {
                processor.setMediaListener(null);
            } catch (Throwable t) {
                Logger.error("ExportVideoDisposable", "setMediaListener Error!!!", t);
            }
            processor = null;
        }
    }

    public final void disposeProgress() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }

    public Exception getError() {
        return error;
    }

    @Override
    public boolean isDisposed() {
        if (upstream != null) {
            return upstream.isDisposed();
        }
        return true;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setUpstream(Disposable upstream) {
        this.upstream = upstream;
    }

    public void setProcessor(MediaProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onEnd() {
        success = true;
        this.latch.countDown();
    }

    @Override
    public void onExtraInfo(int what, String message) {
    }

    @Override
    public final void onError(int code, String message) {
        success = false;
        // For example, code 5 with message "fail" gives the text "fail(5)".
        error = new Exception((message + "("+code+")"));
        this.latch.countDown();
    }

    @Override
    public final void onProgress(final float progress) {
        if (isDisposed()) {
            disposeProgress();
            return;
        }
        // Each progress event is re-emitted on the main thread; its subscription replaces
        // progressDisposable, so disposeProgress can cancel the pending delivery.
        Observable.just("onProgress").subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        progressDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        // Scales the fraction to a percent and truncates it, so a progress of
                        // 0.427 becomes 42.
                        onProgressChanged((int)(100 * progress));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The handler passes this object itself here, so the caller's Disposable is this export.
        if (downstream != null) {
            downstream.onSubscribe(d);
        }
    }
}
