/*
 * Builds cache entries that store objects as JSON strings in CacheStore, all sharing the one Gson
 * made by the factory. Loading parses the stored string into the requested class. Saving writes
 * JSON, except for REST responses that report an error code.
 */
package app.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.ai.fly.base.bean.BasicRestResponse;
import com.google.gson.Gson;

import app.arch.result.CacheFactory;
import app.arch.result.DataCache;

import app.cache.CacheStore;

public class JsonCacheFactory extends CacheFactory {

    public Context context;

    /**
     * Created once per factory and handed to every entry it creates.
     */
    public Gson gson;

    public JsonCacheFactory(Context context) {
        this.context = context;
        gson = new Gson();
    }

    @Override
    public <T> DataCache<T> createWithMode(Class<T> cls, String cacheKey, int cacheMode) {
        return new JsonCacheEntry<T>(context, gson, cls, cacheKey, cacheMode);
    }

    public static class JsonCacheEntry<T> extends DataCache<T> {
        public Context context;
        public Gson gson;
        public Class<T> type;

        public JsonCacheEntry(Context context, Gson gson, Class<T> type, String key, int cacheMode) {
            super(key, cacheMode);
            this.context = context;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T load() {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            String json = CacheStore.of(context).getString(key);

            // The class must be one Gson can build from the stored JSON; a parse failure
            // propagates to the caller, since nothing is caught here.
            return gson.fromJson(json, type);
        }

        @Override
        public void save(T data) {
            if (data instanceof BasicRestResponse) {
                BasicRestResponse rsp = (BasicRestResponse) data;
                // A negative code keeps the previous cache entry: code -1 is not written, but code
                // 0 is.
                if (rsp.code >= 0) {
                    String json = gson.toJson(data);
                    CacheStore.of(context).putString(key, json);
                }
            } else {
                String json = gson.toJson(data);
                CacheStore.of(context).putString(key, json);
            }
        }
    }
}
