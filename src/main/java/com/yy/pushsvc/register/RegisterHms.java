/*
 * Connects a HuaweiApiClient with the push API when the device supports HMS. Once connected, it
 * requests a push token on the thread pool and logs the return code. Connection suspension and
 * connection failure are reported as failure events carrying the cause or error code. The
 * "RegisterHuawei" success event is sent right after connect() is called, before the connection
 * result is known. The callbacks read the shared client field, so it is assigned before connect()
 * runs.
 */
package com.yy.pushsvc.register;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;

public class RegisterHms implements IRegister {

    private static final String TAG = "RegisterHms";
    /**
     * Shared with the connection callbacks; each register call replaces it with a new client.
     */
    private HuaweiApiClient client;
    @Override
    public boolean register(Context context, Object... args) {
        try {
            PushLog.inst().log(TAG + "- register, begin");
            // Without HMS support nothing is built or reported and register returns false.
            if (!AppPackageUtil.isSupportHms(context)) {
                PushLog.inst().log(TAG + "- register, unSupport");
                return false;
            }
            HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    PushLog.inst().log(TAG + "- register HuaweiApiClient 连接成功");
                    try {
                        // If the client reports it is not connected, a new connect attempt is made
                        // instead of requesting a token.
                        if (!client.isConnected()) {
                            PushLog.inst().log(TAG + "- register 获取token失败 原因：HuaweiApiClient未连接");
                            client.connect();
                        } else {
                            // The token request blocks in await, so it runs on the pool instead of
                            // the connection callback thread.
                            PushThreadPool.getPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // await blocks this pool thread until the token request
                                        // finishes; only the return code is read, and the token
                                        // itself is not stored here.
                                        TokenResult tokenResult = (TokenResult) HuaweiPush.HuaweiPushApi.getToken(client).await();
                                        int retCode = tokenResult.getTokenRes().getRetCode();
                                        PushLog.inst().log(TAG + "- register getToken retCode:" + retCode);
                                    } catch (Throwable e) {
                                        PushLog.inst().log(TAG + "- register getToken exception:" + e);
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        PushLog.inst().log(TAG + "- register onConnect exception:" + e);
                    }
                }
                @Override
                public void onConnectionSuspended(int cause) {
                    PushLog.inst().log(TAG + "- register HuaweiApiClient 连接断开");
                    // The suspension cause is sent as the error code string together with the
                    // bound account and token ID.
                    PushReporter.getInstance().newReportFailEvtToWellato(
                            TokenStore.getInstance().getBindAccount(), "HuaweiTokenResEventId", String.valueOf(cause), "HuaweiApiClient 连接断开", TokenStore.getInstance().getTokenID());
                }
            };
            HuaweiApiClient.OnConnectionFailedListener onConnectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    PushLog.inst().log(TAG + "- register HuaweiApiClient连接失败, 错误码：" + connectionResult.getErrorCode());
                    // Uses the connection result's error code as the reported code.
                    PushReporter.getInstance().newReportFailEvtToWellato(
                            TokenStore.getInstance().getBindAccount(), "HuaweiTokenResEventId", String.valueOf(connectionResult.getErrorCode()), "HuaweiApiClient连接失败", TokenStore.getInstance().getTokenID());
                }
            };
            // The listeners must be built first, because the builder attaches them before connect
            // is called.
            client = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .build();
            client.connect();
            // Sent as soon as connect is called, so it marks an attempt and not a received token.
            PushReporter.getInstance().newReportSucEvtToWellato(TokenStore.getInstance().getBindAccount(), "RegisterHuawei", TokenStore.getInstance().getTokenID());
            // True means a connection was started; the token result arrives later through the
            // callbacks.
            return true;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- register, erro=" + e);
            return false;
        }
    }

}
