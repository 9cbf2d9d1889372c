/*
 * Generic DownloadListener2 that does nothing on failure or success. It hands loading and
 * subscribe callbacks to DownloadCallbacks, passing itself as the listener. Progress arrives as
 * Object and is cast unchecked to T, so nothing checks the type at that cast.
 */
package app.material.edit;

import app.download.DownloadCallbacks;
import app.download.DownloadListener2;

import io.reactivex.disposables.Disposable;

public class WaterObserverBase<T> implements DownloadListener2<T> {
    @Override
    public void onFailure(Object subProgressCacheFile, T t) {

    }

    @Override
    public void onLoading(Object subProgressCacheFile, Object progress) {
        DownloadCallbacks.dispatchLoading(this, subProgressCacheFile, (T) progress);
    }

    @Override
    public void onSubscribe(Object subProgressCacheFile, Disposable disposable) {
        DownloadCallbacks.dispatchSubscribe(this, subProgressCacheFile, disposable);
    }

    @Override
    public void onSuccess(Object subProgressCacheFile, T t) {

    }
}
