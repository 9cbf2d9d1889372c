/*
 * Keeps the latest third-party push token per channel type and, when one changes, registers the
 * device again on the push thread pool. addThirdpartyToken records the token and sets needUpload,
 * then tryUploadDeviceInfoToPushServerByHttp clears the flag and queues
 * YYTokenLoginHttp.registerYYPush. init must run first: until then uploads are skipped and
 * needUpload stays set.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the device's third-party push tokens (FCM, HMS) to the push server: each new token is kept
 * and the device registers again with it (YYTokenLoginHttp sends the tokens TokenStore holds).
 */
public class YYPushDeviceInfoHttp {
    private static final YYPushDeviceInfoHttp INSTANCE = new YYPushDeviceInfoHttp();
    private final Map<String, String> thirdpartyTokens = new ConcurrentHashMap<>();
    private volatile boolean needUpload;
    private volatile Context context;

    public static YYPushDeviceInfoHttp getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addThirdpartyToken(String type, String token) {
        // A null token, or one equal to the token already stored for that type, changes nothing.
        // For example, adding the same HMS token twice queues only one upload.
        if (token == null || token.equals(thirdpartyTokens.get(type))) {
            return;
        }
        thirdpartyTokens.put(type, token);
        needUpload = true;
        tryUploadDeviceInfoToPushServerByHttp();
    }

    public boolean isNeedTryUploadTokenToPushServer() {
        return needUpload;
    }

    public void tryUploadDeviceInfoToPushServerByHttp() {
        // Reads the context once into a local, so the queued task uses the same context even if
        // init runs again.
        final Context ctx = context;
        if (ctx == null) {
            PushLog.inst().log("YYPushDeviceInfoHttp- upload: not initialised");
            return;
        }
        // Cleared before the task runs. A token added meanwhile sets the flag again and queues its
        // own upload.
        needUpload = false;
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                YYTokenLoginHttp.getinstance().registerYYPush(ctx);
            }
        });
    }
}
