/*
 * Requests a Firebase instance ID token asynchronously and handles the result in listeners. The
 * token is normalised, then handed to TokenStore and the device-info uploader once per process
 * flag. It is also passed with an "fcm:" prefix to the app's token callback, and success or
 * failure events are reported. register returns as soon as the request is started; its boolean
 * only says whether starting it threw. On failure both the complete listener (unsuccessful task)
 * and the failure listener run, so one failure can be reported twice.
 */
package com.yy.pushsvc.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.thirdparty.PushFirebaseMessagingService;
import com.yy.pushsvc.util.JsonUtil;

import org.json.JSONObject;

public class RegisterFcm implements IRegister {

    private static final String TAG = "RegisterFcm";
    @Override
    public boolean register(final Context context, Object... args) {
        try {
            // Runs for both successful and failed tasks, so it checks isSuccessful before reading
            // the result.
            OnCompleteListener onCompleteListener = new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        PushLog.inst().log(TAG + "- registerFcm failed:" + task.getException());
                        //上报fcm获取失败事件
                        PushReporter.getInstance().reportEvent("register_fcm_token_failure",
                                task.getException().getMessage());
                        return;
                    }
                    // Starting from an empty string lets a null result fall into the empty-token
                    // branch below.
                    String token = "";
                    if (task.getResult() != null) {
                        token = task.getResult().getToken();
                    }
                    if (TextUtils.isEmpty(token)) {
                        PushReporter.getInstance().newReportFailEvtToWellato(
                                TokenStore.getInstance().getBindAccount(), "FcmTokenResEventId", "401",
                                "fcm token is empty", null);
                        PushReporter.getInstance().reportEvent("register_fcm_token_failure",
                                "fcm token is empty");
                        return;
                    }
                    // The token may come as a JSON object with a "token" field, e.g.
                    // {"token":"abc"} becomes "abc"; a plain token string fails to parse, the
                    // exception is only logged, and the raw string is kept.
                    try {
                        JSONObject jsonObject = new JSONObject(token);
                        token = JsonUtil.getStringFromJsonObject(jsonObject, "token");
                    } catch (Throwable e) {
                        PushLog.inst().log(TAG + "- registerFcm failed: " + e);
                    }
                    PushLog.inst().log(TAG + "- registerFcm: " + token);
                    // The static flag in PushFirebaseMessagingService lets only the first path
                    // that sets it dispatch and upload the token; later results skip this block
                    // but still reach the app callback below.
                    if (!PushFirebaseMessagingService.isDealFcmToken()) {
                        PushFirebaseMessagingService.setDealFcmToken(true);
                        //分发token
                        TokenStore.getInstance().dispatchToken(context, "FCM", token);

                        //上报token
                        YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("FCM", token);
                    }
                    //分发给业务方
                    token = "fcm:" + token;
                    // The callback receives the prefixed form, e.g. "abc" arrives as "fcm:abc";
                    // with no callback registered the token is only logged.
                    IYYPushTokenCallback tokenCallBack = YYPushCallBackManager.getInstance().getPushTokenCallBack();
                    if (null != tokenCallBack) {
                        tokenCallBack.onSuccess(token);
                    } else {
                        Log.e(TAG, "onComplete: IYYPushTokenCallback is Null");
                    }
                    //上报fcm获取成功事件
                    PushReporter.getInstance().reportEvent("register_fcm_token_success");
                    PushReporter.getInstance().newReportSucEvtToWellato(
                            TokenStore.getInstance().getBindAccount(), "FcmTokenResEventId", null);
                }
            };
            // Reports the exception's full stack trace as the failure detail, both to Wellato with
            // code "401" and as a plain event.
            OnFailureListener onFailureListener = new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    PushLog.inst().log(TAG + "- registerFcm onFailure:" + e);
                    //上报fcm获取失败事件
                    PushReporter.getInstance().newReportFailEvtToWellato(
                            TokenStore.getInstance().getBindAccount(), "FcmTokenResEventId", "401",
                            Log.getStackTraceString(e), null);
                    PushReporter.getInstance().reportEvent("register_fcm_token_failure",
                            Log.getStackTraceString(e));
                }
            };

            // Listeners added without an executor run on the main thread once the task finishes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(onCompleteListener)
                    .addOnFailureListener(onFailureListener);

        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- registerFcm exception:" + e);
            // False only when starting the request threw; a later token failure does not change
            // this return value.
            return false;
        }
        return true;
    }
}
