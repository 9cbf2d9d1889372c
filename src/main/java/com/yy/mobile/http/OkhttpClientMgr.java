package com.yy.mobile.http;

import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Hands out one OkHttpClient per use (the type number callers pass: 3 images, 4 data, 5 downloads,
 * 6 file loader, 7 alternative hosts). All of them derive from one base client, so they share its
 * connection pool and dispatcher.
 */
public final class OkhttpClientMgr {

    private static final OkhttpClientMgr INSTANCE = new OkhttpClientMgr();

    private final OkHttpClient base = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build();
    private final SparseArray<OkHttpClient> clients = new SparseArray<>();

    private OkhttpClientMgr() {
    }

    public static OkhttpClientMgr getIns() {
        return INSTANCE;
    }

    /** The client for the given use, created on first request. */
    public synchronized OkHttpClient getOkHttpClient(int type) {
        OkHttpClient client = clients.get(type);
        if (client == null) {
            client = base.newBuilder().build();
            clients.put(type, client);
        }
        return client;
    }
}
