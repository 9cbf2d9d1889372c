/*
 * Adds caching under a fixed key to RemoteFetch. A validated result is stored after each
 * successful fetch and restored only when the remote path fails. Only result classes implementing
 * CacheableResult are cached; other results skip saving and always report a cache miss.
 */
package effect.remote;

import com.bi.basesdk.http.HttpResult;
import com.yy.mobile.util.log.MLog;

import app.mini.base.cache.CacheManager;
import app.mini.base.cache.CacheableResult;

public abstract class CachedFetch<R extends HttpResult> extends RemoteFetch<R> {

    public String cacheKey;
    public Class<R> resultClass;

    public CachedFetch(String cacheKey, Class<R> resultClass) {
        this.cacheKey = cacheKey;
        this.resultClass = resultClass;
    }

    @Override
    public R loadFromCache() {
        // The class is checked rather than an instance, because no result exists yet. A miss
        // returns null, which makes RemoteFetch rethrow the original error.
        if (CacheableResult.class.isAssignableFrom(resultClass)) {
            CacheableResult cacheableResult = (CacheableResult) CacheManager.getInstance().restore(cacheKey, resultClass, true);
            if (cacheableResult != null) {
                MLog.info("FetchCachedData", "Restore To Cache %s", cacheKey);
                cacheableResult.afterRestore();
                return (R) cacheableResult;
            }
        }
        MLog.info("FetchCachedData", "Failed to Restore Cache %s", cacheKey);
        return null;
    }

    @Override
    public void saveToCache(R result) {
        if (result instanceof CacheableResult) {
            MLog.info("FetchCachedData", "Save To Cache %s", cacheKey);
            CacheableResult cacheableResult = (CacheableResult) result;
            // The key is set and beforeSave runs before saving, so afterRestore in loadFromCache
            // sees the state this hook prepared.
            cacheableResult.setCacheKey(cacheKey);
            cacheableResult.beforeSave();
            CacheManager.getInstance().save(cacheableResult, true);
        }
    }
}
