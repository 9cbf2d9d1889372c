/*
 * Creates typed caches by key; create always passes mode 0, and subclasses build each cache in
 * createWithMode.
 */
package app.arch.result;

public abstract class CacheFactory {
    /**
     * 以默认模式0创建缓存
     */
    public final <T> DataCache<T> create(Class<T> clazz, String key) {
        return createWithMode(clazz, key, 0);
    }

    /**
     * 以指定模式创建缓存
     */
    public abstract <T> DataCache<T> createWithMode(Class<T> clazz, String key, int mode);
}
