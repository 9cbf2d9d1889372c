/*
 * Builds disk cache entries that store JCE structs as raw bytes in CacheStore, one entry per key
 * and mode. Loading rebuilds a fresh instance from the stored bytes, and saving serializes the
 * struct and overwrites the entry.
 */
package app.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceStruct;

import app.arch.result.CacheFactory;
import app.arch.result.DataCache;

import app.cache.CacheStore;

public class JceCacheFactory extends CacheFactory {

    public Context context;

    public JceCacheFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> DataCache<T> createWithMode(Class<T> cls, String cacheKey, int cacheMode) {
        return new JceCacheEntry<T>(context, cls, cacheKey, cacheMode);
    }

    public static class JceCacheEntry<T> extends DataCache<T> {
        public Context context;
        public Class<T> type;

        public JceCacheEntry(Context context, Class<T> type, String key, int cacheMode) {
            super(key, cacheMode);
            this.context = context;
            this.type = type;
        }

        @Override
        public T load() {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            try {
                byte[] bytes = CacheStore.of(context).getBytes(key);
                JceInputStream jis = new JceInputStream(bytes);
                // T must be a JceStruct with a public no-argument constructor; otherwise the
                // failure is caught below and load returns null.
                T data = type.newInstance();
                ((JceStruct) data).readFrom(jis);
                return data;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void save(T data) {
            // A T that is not a JceStruct throws ClassCastException here.
            byte[] bytes = ((JceStruct) data).toByteArray();
            CacheStore.of(context).putBytes(key, bytes);
        }
    }
}
