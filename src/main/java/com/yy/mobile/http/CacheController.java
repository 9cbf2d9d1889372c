package com.yy.mobile.http;

/** Says whether a GET may be answered from the cache, and how long a stored answer stays fresh. */
public class CacheController {
    /** How long a stored answer stays fresh, in ms; 0 stores nothing. */
    public final long maxAgeMillis;
    /** When true a fresh stored answer is used instead of asking the server. */
    public final boolean useCache;

    public CacheController(long maxAgeMillis, boolean useCache) {
        this.maxAgeMillis = maxAgeMillis;
        this.useCache = useCache;
    }
}
