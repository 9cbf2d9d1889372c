/*
 * Base for key-addressed caches: subclasses supply save and load, and the constructor keeps the
 * key.
 */
package app.arch.result;

/**
 * 缓存基类（若需要缓存网络响应的数据给应用提供数据，则需要提供此类的实现）
 */
public abstract class DataCache<T> {
    /**
     * 缓存KEY
     */
    public String key;

    public DataCache(String key, int mode) {
        this.key = key;
    }

    /**
     * 缓存数据
     */
    public abstract void save(T data);

    /**
     * 加载缓存数据
     */
    public abstract T load();
}
