package com.yy.mobile.http;

/** Stores response bodies by key (the request URL), each with a time it expires. */
public interface Cache {
    void initialize();

    /** The stored body, or null when absent or expired. */
    byte[] get(String key);

    void put(String key, byte[] data, long expireAtMillis);

    void remove(String key);

    void clear();

    /** Drops entries until the cache is within its size limit. */
    void shrink();
}
