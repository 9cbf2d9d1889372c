/*
 * Registers the device with the push server over HTTP and returns the server-issued token.
 * registerYYPush picks the endpoint and fills a JSON body from app, device and stored third-party
 * token data. It then runs the submit loop on the calling thread, which posts through doSubmit up
 * to four times. After the loop it reports the outcome to metrics. On success it resends any
 * pending set-tag and delete-tag requests and hands the returned tokenID to TokenStore and the
 * registered callback. It also saves the server's JiGuang push switch when the reply carries one.
 * The single shared instance keeps the body, URL, last response and running flag between calls.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenLoginHttp {
    private static String RELEASE_CN_URL = "https://pushsdk.example/push/PushLogin";
    private static String RELEASE_GL_URL = "https://global-pushsdk." + AppInfo.httpsDNS + "/push/PushLogin";
    private static String testLoginUrl = "https://%s:4080/push/PushLogin";
    public static String TAG = "YYTokenLoginHttp";

    /**
     * Body of the last reply that had HTTP 200, kept on the shared instance. It is set before
     * resCode is checked, so it can hold a reply whose resCode was rejected.
     */
    private String reposeContent;
    /**
     * Guards syncSubmitFrom against re-entry: a call made while a run is in progress returns at
     * once without posting.
     */
    private boolean isRunning = false;
    /**
     * One request body reused by every registration; setReportValue writes the same keys over it
     * each time.
     */
    private JSONObject mJsonData = new JSONObject();
    /**
     * Outcome of the latest submit loop, one of the REPORT_ codes, shared statically and passed to
     * both metrics uploads.
     */
    private static int reportState = 0;

    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;

    /**
     * Overwritten at each step of every attempt, including a successful one, so the final report
     * carries what the last attempt saw.
     */
    private static volatile String uploadFailReason;

    private YYTokenLoginHttp() {
    }

    /**
     * Posts the body once and returns true only for HTTP 200 with a non-empty body whose resCode
     * is 200 or absent. A resCode of 401 also clears the stored device info before failing. Any
     * exception, including a body that is not JSON, counts as failure, with its stack trace as the
     * reason.
     */
    private boolean doSubmit() {
        try {
            PushLog.inst().log(TAG + ".doSubmit start to upload");
            PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(mUrl, mJsonData.toString(), AppInfo.instance().getOptConfig().optTestModle);

            int statusCode = resp.statusCode;
            uploadFailReason = "httpStatusCode:" + statusCode + ", reason:" + resp.reason;
            if (statusCode != 200) {
                PushLog.inst().log(TAG + ".doSubmit postfrom data error " + statusCode);
                return false;
            }
            reposeContent = resp.result;
            PushLog.inst().log(TAG + ".doSubmit, mResult.content = " + reposeContent);
            if (reposeContent == null || reposeContent.isEmpty()) {
                uploadFailReason = "reposeContent is null or empty statusCode:" + statusCode;
                return false;
            }

            // 检查push server返回的resCode
            JSONObject jsonData = new JSONObject(reposeContent);
            // A reply without resCode is taken as success.
            if (jsonData.has("resCode")) {
                int resCode = jsonData.getInt("resCode");
                if (resCode != 200) {
                    PushLog.inst().log(TAG + ".doSubmit post from push server resCode:" + resCode);
                    uploadFailReason = "push server return resCode:" + resCode;
                    if (resCode == 401) {
                        PushLog.inst().log(TAG + ".doSubmit post from data errorcode is 401, remove yyToken from db");
                        TokenStore.getInstance().removeDeviceinfo();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            uploadFailReason = Log.getStackTraceString(e);
            PushLog.inst().log(TAG + ".doSubmit, post failed: " + Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    private final static YYTokenLoginHttp instance = new YYTokenLoginHttp();

    public static YYTokenLoginHttp getinstance() {
        return instance;
    }

    private String mUrl;

    /**
     * If a put throws, the keys already written stay in the body and the rest keep their earlier
     * values or stay absent, and the post still goes out.
     */
    private void setReportValue(Context context) {
        try {
            PushLog.inst().log("YYTokenLoginHttp.setReportValue");
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("android_sdk_ver", android.os.Build.VERSION.SDK);
            deviceInfo.put("app_ver", AppInfo.getAppVersion());

            mJsonData.put("deviceInfo", deviceInfo);
            mJsonData.put("appid", AppRuntimeUtil.getAppKey(context));
            mJsonData.put("sdkVer", AppInfo.getYYPushVersionNo());
            mJsonData.put("verify", "");
            mJsonData.put("hdid", DeviceProxy.getHdid(context));
            mJsonData.put("cliType", 0);
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("thirdtokenSys", TokenStore.getInstance().getSysToken());
            mJsonData.put("thirdtokenNonSys", TokenStore.getInstance().getUMengToken());
            // The mask is sent in its decimal string form.
            mJsonData.put("thirdtokenMask", String.valueOf(TokenStore.getInstance().getTokenMask()));
        } catch (JSONException e) {
            PushLog.inst().log("YYTokenLoginHttp.setReportValue exception " + e.getMessage());
        }
    }

    private void setRequestUrl() {
        String url = AppInfo.isAbroad() ? RELEASE_GL_URL : RELEASE_CN_URL;
        if (AppInfo.instance().getOptConfig().optTestModle) {
            String testIp = AppInfo.instance().getTestIP();
            url = String.format(testLoginUrl, testIp);
            PushLog.inst().log(TAG + ".setRequestUrl connect to Test Environment :" + testIp);
        } else {
            PushLog.inst().log(TAG + ".setRequestUrl connect to Production Environment");
        }
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
        // takes the push server's place.
        String server = System.getProperty("vfly.server.url");
        if (server != null) {
            url = server + "/push/PushLogin";
        }
        mUrl = url;
    }

    /**
     * Blocks the caller until the loop and follow-up steps end. An interrupt during a sleep stops
     * the retries, leaving the state at failed and the interrupt message as the reason.
     */
    private void syncSubmitFrom(final Context context) {
        if (isRunning) {
            return;
        }
        isRunning = true;

        uploadFailReason = "uploadInitState";

        PushReporter.getInstance().newReportReturnCodeToMetrics("YYLoginstate", "YYLoginReqByHttpCnt");

        // Each failed attempt overwrites this with failed before sleeping, and a success breaks
        // out with success.
        reportState = REPORT_TIMEOUT;
        // TIMEOUT ,retry
        int retry = 5;
        // Runs for retry 4 down to 1, so four attempts. After each failure it sleeps 5000 + (5 -
        // retry) * 500 ms, giving 5500, 6000, 6500 and 7000 ms, about 25 seconds in all when every
        // attempt fails.
        while (--retry > 0) {
            if (doSubmit()) {
                reportState = REPORT_SUCCESS;
                break;
            }

            try {
                reportState = REPORT_FAILED;
                // The sleep follows the last failed attempt too, before the loop condition ends
                // the loop.
                Thread.sleep(5000 + (5 - retry) * 500);
            } catch (InterruptedException e) {
                uploadFailReason = e.getMessage();
                PushLog.inst().log(TAG + ".run sleep exception " + e.getMessage());
                break;
            }
        }

        try {
            PushReporter.getInstance().uploadHttpResponseToWellato(reportState, "YyTokenResEventId", uploadFailReason);
            JSONObject jsonData;
            // With no stored reply the request body is read instead. It has no ctrlPolicy key, so
            // only the log line below runs.
            if (reposeContent == null) {
                jsonData = mJsonData;
            } else {
                jsonData = new JSONObject(reposeContent);
            }

            // Once registered, pending tag requests are replayed and the reply's tokenID goes to
            // TokenStore and then to the token callback. If tokenID is missing, getString throws,
            // which skips the metric and switch steps below.
            if (reportState == REPORT_SUCCESS) {
                // 登陆Svc成功后检查是否有未成功发送到SVC的setTag请求
                if (PushSetTagHttp.getInstance().getLastTag() != null) {
                    PushSetTagHttp.getInstance().reSubmit(context);
                }

                if (PushDelTagHttp.getInstance().getLastTag() != null) {
                    PushDelTagHttp.getInstance().reSubmit(context);
                }
                TokenStore.getInstance().dispatchToken(context, "yypush", jsonData.getString("tokenID"));
                String token = jsonData.getString("tokenID");
                if (token != null && YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    PushLog.inst().log(TAG + ".onToken , call IYYPushTokenCallback.onSuccess, token = " + token);
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
                }
            }
            uploadReturnCodeToMetrics(reportState);

            // A ctrlPolicy is applied from any stored reply, including one whose resCode was
            // rejected. The boolean is saved as the string true or false.
            if (jsonData.has("ctrlPolicy")) {
                JSONObject ctrlPolicyJsonDta = jsonData.getJSONObject("ctrlPolicy");
                if(ctrlPolicyJsonDta.has("JiGuangPushSwitch")){
                    String jiguangPushSwitch =  String.valueOf(ctrlPolicyJsonDta.getBoolean("JiGuangPushSwitch"));
                            PushLog.inst().log(TAG + ".syncSubmitFrom JiGuangPushSwitch:"+jiguangPushSwitch);
                    TokenStore.getInstance().saveJiGuangPushSwitchToDb(context,jiguangPushSwitch);
                }else{
                    PushLog.inst().log(TAG + ".syncSubmitFrom jsonData ctrlPolicy has no JiGuangPushSwitch");
                }
            }else{
                PushLog.inst().log(TAG + ".syncSubmitFrom jsonData  has no ctrlPolicy");
            }
        } catch (Exception e) {
            PushLog.inst().log(TAG + ".syncSubmitFrom failed: " + Log.getStackTraceString(e));
        }
        // Cleared after the catch, so a failure in the follow-up steps still lets the next
        // registration run.
        isRunning = false;
    }

    /**
     * Any state other than success or failed is counted as a timeout.
     */
    private void uploadReturnCodeToMetrics(int reportState) {
        if (reportState == REPORT_SUCCESS) {
            PushReporter.getInstance().newReportReturnCodeToMetrics("YYLoginstate", "YYLoginResByHttpSucCnt");
        } else if (reportState == REPORT_FAILED) {
            PushReporter.getInstance().newReportReturnCodeToMetrics("YYLoginstate", "YYLoginResFailCnt");
        } else {
            PushReporter.getInstance().newReportReturnCodeToMetrics("YYLoginstate", "YYLoginResTimeOutCnt");
        }
    }

    /**
     * The URL and body must be set first because syncSubmitFrom and doSubmit read them from the
     * shared fields. A call made during a run still rewrites both before syncSubmitFrom returns
     * early.
     */
    public void registerYYPush(Context ctx) {
        PushLog.inst().log(TAG + ".registerYYPush, begin to registerYYPush.");
        setRequestUrl();
        setReportValue(ctx);
        PushLog.inst().log("YYPush.registerYYPush, call syncSubmitFrom, appid = " + AppRuntimeUtil.getAppKey(ctx));
        syncSubmitFrom(ctx);
    }
}
