/*
 * On each connectivity broadcast, checks that a network is available and then retries whichever
 * push registrations still lack a token. It retries FCM when Google Play services report a usable
 * state, re-uploads device info when the uploader says it is needed, re-registers Xiaomi push when
 * the system token is empty on a supported device, and runs the YY token login on the thread pool.
 * An empty string in TokenStore marks a missing token. Every failure is caught and logged, so
 * onReceive does not throw.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.register.RegisterFcm;
import com.yy.pushsvc.register.RegisterMipush;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYTokenLoginHttp;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            // Returning early without a network skips requests that could not succeed; the next
            // connectivity broadcast makes another attempt.
            final boolean isConnected = NetUtil.isNetworkAvailable(context);
            PushLog.inst().log(TAG + "- onReceive: network isVaiable=" + isConnected);
            if (!isConnected) {
                return;
            }

            //FCM token:没有拿到，then register FCM
            if (TokenStore.getInstance().getFcmToken().equals("")) {
                GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
                int result = instance.isGooglePlayServicesAvailable(context);
                // 0: services available, 2: services need an update
                if (result == 0 || result == 2) {
                    // register only starts an asynchronous Firebase request and returns, so this
                    // receiver does not wait for the token.
                    new RegisterFcm().register(context);
                }
            }

            //deviceInfo没有上传成功，then try DeviceInfo again
            if (YYPushDeviceInfoHttp.getInstance().isNeedTryUploadTokenToPushServer()) {
                PushLog.inst().log(TAG + "- onReceive: try upload DeviceInfo again");
                // Only runs when the uploader reports that an earlier upload still needs retrying.
                YYPushDeviceInfoHttp.getInstance().tryUploadDeviceInfoToPushServerByHttp();
            }

            //sys token: register mipush again
            if (TokenStore.getInstance().getSysToken().equals("")) {
                if (AppPackageUtil.isSupportXiaomi(context)) {
                    PushLog.inst().log(TAG + "- onReceive: mipushToken try register again");
                    // Only attempted when AppPackageUtil reports Xiaomi support, so other devices
                    // skip this registration.
                    new RegisterMipush().register(context);
                }
            }

            //YY token
            if (TokenStore.getInstance().getTokenID().equals("")) {
                // The login does network work, so it goes to PushThreadPool instead of blocking
                // onReceive, which runs on the main thread.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        YYTokenLoginHttp.getinstance().registerYYPush(context);
                    }
                });
            }

        } catch (Throwable e) {
            // Catching Throwable keeps a failure in one retry step from crashing the receiver; the
            // steps after the failing one are skipped for this broadcast.
            PushLog.inst().log(TAG + "- onReceive, exception:" + Log.getStackTraceString(e));
        }

    }
}
