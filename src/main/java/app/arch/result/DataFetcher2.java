/*
 * Builds an Observable of tagged results from a cache, a network Single, or both, as chosen by a
 * FetchPolicy. The public fetch checks that each needed source is present. It turns the cache into
 * a Single that loads from it, and makes the network Single save its value through CacheWriter.
 * The private fetch methods wrap every outcome, value or error, in a FetchResult2 marked with
 * where it came from.
 */
package app.arch.result;

import android.app.Application;

import com.dralavo.arch.repository.DataFrom;
import com.dralavo.arch.repository.FetchPolicy;

import app.arch.cache.ArchContext;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class DataFetcher2 {
    public static Object writeCache(DataCache cache, Object data) throws Exception {
        // A null cache is allowed here: with ONLY_NET the network path is built with a null cache,
        // so saving is skipped and the data still passes on.
        if (cache != null) {
            cache.save(data);
        }
        return data;
    }

    public <T> Observable<FetchResult2<T>> fetch(FetchPolicy policy, DataCache<T> cache, Single<T> netSource) {
        Single<T> cacheObs = null;
        Single<T> netObs = null;

        if (policy != FetchPolicy.ONLY_NET) {
            if (cache == null) {
                throw new IllegalArgumentException("policy为ONLY_CACHE或CACHE_NET时，cache不能为null");
            }
            // The load runs at subscription time; if load returns null, RxJava's map turns it into
            // an error result rather than a value.
            cacheObs = Single.just(cache).map(DataCache::load);
        }
        if (policy != FetchPolicy.ONLY_CACHE) {
            if (netSource == null) {
                throw new IllegalArgumentException("policy为ONLY_NET或CACHE_NET时，netSource不能为null");
            }
            netObs = netSource.map(new CacheWriter(cache));
        }
        return fetch(policy, cacheObs, netObs);
    }

    private <T> Observable<FetchResult2<T>> fetch(FetchPolicy policy, Single<T> cacheObs, Single<T> netObs) {
        if (policy == FetchPolicy.ONLY_CACHE) {
            return fetch(cacheObs, DataFrom.Cache).toObservable();
        } else if (policy == FetchPolicy.ONLY_NET) {
            return fetch(netObs, DataFrom.NET).toObservable();
        } else {
            // Emits the cache result first, then the network result; each branch turns its errors
            // into results, so a failed cache load still lets the network fetch run.
            return Single.concat(fetch(cacheObs, DataFrom.Cache), fetch(netObs, DataFrom.NET)).toObservable();
        }
    }

    private <T> Single<FetchResult2<T>> fetch(Single<T> single, final DataFrom from) {
        return single.map(new Function<T, FetchResult2<T>>() {
            @Override
            public FetchResult2<T> apply(T data) throws Exception {
                return new FetchResult2<>(from, data, null);
            }
        }).onErrorReturn(new Function<Throwable, FetchResult2<T>>() {
            @Override
            public FetchResult2<T> apply(Throwable t) throws Exception {
                return new FetchResult2<>(from, null, t);
            }
        });
    }

    public <T extends Application> T getApplication() {
        return ArchContext.getApplication();
    }
}
