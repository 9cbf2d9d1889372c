/*
 * Static helpers that take a listener, key and value, and return without calling the listener.
 */
package app.download;

import io.reactivex.disposables.Disposable;

public final class DownloadCallbacks {

    public static<T> void dispatchLoading(DownloadListener2<T> listener, Object key, T result) {
    }


    public static<T> void dispatchSubscribe(DownloadListener2<T> listener, Object key, Disposable disposable) {
    }

}
