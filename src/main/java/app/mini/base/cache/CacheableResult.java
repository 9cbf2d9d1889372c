package app.mini.base.cache;

/**
 * A result that CacheManager can keep under a key: the key is set before saving, beforeSave and
 * afterRestore let the result prepare its fields for storing and rebuild them after reading.
 */
public interface CacheableResult {

    String getCacheKey();

    void setCacheKey(String cacheKey);

    void beforeSave();

    void afterRestore();
}
