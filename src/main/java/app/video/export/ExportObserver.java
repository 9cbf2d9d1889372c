/*
 * Observer base that turns onNext into onSuccess and onError into onFailure, ignores completion,
 * and offers an empty onPercent hook for progress.
 */
package app.video.export;

import io.reactivex.Observer;

public abstract class ExportObserver<T> implements Observer<T> {
    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T path);

    public abstract void onFailure(Throwable t);

    public void onPercent(int percent) {

    }
}
