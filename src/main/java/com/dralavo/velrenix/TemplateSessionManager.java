/*
 * Tracks open TemplateSession objects by int id in a synchronized map shared by opening, lookup
 * and closing. openSession opens a new session when subscribed and stores it only if its open code
 * is non-negative. It emits the id on success, the negative open code on failure, or -100 if
 * opening threw. closeSession removes and closes a session on the io scheduler, and getSession
 * returns null for unknown or closed ids.
 */
package com.dralavo.velrenix;

import android.annotation.SuppressLint;

import com.dralavo.velrenix.bean.TemplateSessionConfig;

import app.velrenix.TemplateSession;

import app.log.Logger2;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.annotation.ServiceRegister;

@SuppressWarnings("unused")
@ProguardKeepClass
@ServiceRegister(serviceInterface = TemplateSessionManager.class)
public class TemplateSessionManager {

    private static final String TAG = "TemplateSessionManager";

    @SuppressLint("UseSparseArrays")
    private Map<Integer, TemplateSession> mSessionMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * incrementAndGet makes the first id 2, and ids stay positive until the counter overflows,
     * which keeps them apart from the negative error codes openSession can emit.
     */
    private AtomicInteger mSessionIdGenerator = new AtomicInteger(1);


    private Boolean releaseSession(Integer sessionId) throws Exception {
        TemplateSession session = mSessionMap.remove(sessionId);

        if (session != null) {
            session.close();
        }

        // False when the id is unknown or already closed, so closing twice only logs false.
        return session != null;
    }

    private Integer createSession(TemplateSessionConfig config) throws Exception {
        int sessionId = mSessionIdGenerator.incrementAndGet();
        TemplateSession session = new TemplateSession(sessionId);
        int errCode = session.open(config);
        if (errCode >= 0) {
            mSessionMap.put(sessionId, session);
            return sessionId;
        } else {
            //传递错误码给外层
            return errCode;
        }
    }

    @SuppressLint("CheckResult")
    public void closeSession(int sessionId) {
        // Fire and forget: the subscription is discarded, and any exception from close is logged
        // rather than thrown to the caller.
        Observable.just(sessionId)
                .map(this::releaseSession)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(result -> {
                    Logger2.info(TAG, "closeSession " + result);
                }, throwable -> {
                    Logger2.error(TAG, throwable);
                });
    }

    public TemplateSession getSession(int sessionId) {
        return mSessionMap.get(sessionId);
    }

    public Observable<Integer> openSession(TemplateSessionConfig config) {
        // No scheduler is set, so createSession runs on whatever thread subscribes.
        return Observable.fromCallable(() -> createSession(config))
                .onErrorReturn(throwable -> {
                    Logger2.error(TAG, throwable, "openSession fail");
                    return -100;
                });
    }
}
