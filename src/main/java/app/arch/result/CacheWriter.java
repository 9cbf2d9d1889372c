/*
 * Wraps a DataCache as an RxJava mapping step that saves each value passing through and returns it
 * unchanged; a null cache skips the save.
 */
package app.arch.result;

import io.reactivex.functions.Function;

/**
 * 把网络数据下载成功的缓存到本地的桥接器。
 */
public final class CacheWriter implements Function {
    public final DataCache cache;

    public CacheWriter(DataCache cache) {
        this.cache = cache;
    }

    @Override
    public final Object apply(Object data) throws Exception {
        return DataFetcher2.writeCache(cache, data);
    }
}
