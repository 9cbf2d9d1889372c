/*
 * Wraps a remote request in a stream with three stages. It validates the response, saves each
 * valid result through the subclass's cache hooks, and on any error substitutes the cached copy.
 * Subclasses supply loadFromRemote, loadFromCache and saveToCache, and callers read only
 * getObservable.
 */
package effect.remote;

import com.bi.basesdk.http.HttpResult;
import com.bi.basesdk.http.exception.ServerException;

import io.reactivex.Observable;

public abstract class RemoteFetch<R extends HttpResult> {

    public abstract R loadFromCache();

    public abstract Observable<R> loadFromRemote();

    public abstract void saveToCache(R result);

    public Observable<R> observable;

    public RemoteFetch() {
        // loadFromRemote runs inside this constructor, before any subclass constructor body, so it
        // must not depend on fields a subclass assigns.
        Observable<R> remoteObservable = loadFromRemote();
        observable = ((Observable<R>) remoteObservable
                .map(ResultValidator.instance)) // 基础检查
                .doOnNext(this::saveResult) // 缓存数据
                .onErrorReturn(this::restoreOnError); // 加载缓存数据
    }

    public static HttpResult checkResult(HttpResult o) throws Exception {
        // A result passes only with code 0 and non-null data. Anything else raises a
        // ServerException carrying the code, which the error branch then handles like a network
        // failure.
        if (o.code == 0 && o.data != null) {
            return o;
        } else {
            throw new ServerException(o.code);
        }
    }

    private void saveResult(HttpResult o) throws Exception {
        R result = (R) o;
        saveToCache(result);
    }

    private R restoreOnError(Throwable ex) throws Exception {
        R result = loadFromCache();
        // With no cached copy, the original error is rethrown wrapped in a RuntimeException.
        if (result == null) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    public Observable<R> getObservable() {
        return observable;
    }
}
