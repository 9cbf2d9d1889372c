/*
 * Adapts an Rx Observer to result callbacks: onNext calls onResult and onError calls onFailure.
 * onComplete, onResultWithExtras and onProgressChanged are empty hooks that subclasses may
 * override.
 */
package app.videoedit.export;

import io.reactivex.Observer;

import java.util.Map;

public abstract class ResultObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    public abstract void onResult(T t);

    public void onResultWithExtras(T t, Map<String, String> map){
    }

    public abstract void onFailure(Throwable e);

    public void onProgressChanged(int progress) {
    }
}
