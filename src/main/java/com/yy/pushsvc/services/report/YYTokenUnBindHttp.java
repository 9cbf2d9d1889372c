/*
 * Unbinds an account from this device's push token through an HTTP request run on a pool thread.
 * unBindAccount checks its arguments and, under the instance lock, refuses a new request while one
 * is running. It then sets the endpoint and JSON body and queues a ReportTask. The task clears the
 * local bind info, posts through doSubmit up to four times and reports the outcome to metrics. It
 * records the account when unbinding failed and hands the server's or HTTP result code to
 * TokenStore. The running flag is set before queuing and cleared by the task under the same lock,
 * so the shared body is not rewritten during a run.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenUnBindHttp {
    private static String RELEASE_CN_URL = "https://pushsdk.example/push/UnRegPushApp";
    private static String RELEASE_GL_URL = "https://global-pushsdk." + AppInfo.httpsDNS + "/push/UnRegPushApp";
    private static String testUnBindUrl = "https://%s:4080/push/UnRegPushApp";
    public static String TAG = "YYTokenUnBindHttp";

    private Boolean isRunning = false;
    private JSONObject mJsonData = new JSONObject();
    /**
     * Outcome of the latest task, shared statically. It starts at timeout and becomes success or
     * failed inside the loop.
     */
    private static int reportState = 0;

    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;


    /**
     * Failure text for the report; the ReportTask constructor resets it and each attempt
     * overwrites it.
     */
    private static volatile String uploadFailReason;

    /**
     * Account of the last unbind that did not succeed, read through getUnBindFailedAccount; a
     * later success resets it to empty.
     */
    private volatile String mUnBindFailedAccount = "";

    private YYTokenUnBindHttp() {
    }

    private void saveUnBindFailedAccount(String currentAccount){
         mUnBindFailedAccount = currentAccount;
    }


    /**
     * Holds one unbind run's reply state. A new task is created for each queued request, so these
     * fields start empty each time, while the body and URL come from the outer instance.
     */
    public class ReportTask implements Runnable {
        private JSONObject responseJsonObject;
        private String reposeContent;
        /**
         * Stays -1 when no request was sent, for example with no stored yyToken, and that -1 is
         * then passed on as the result code.
         */
        private int statusCode = -1;
        private Context mContext;

        public ReportTask(Context ctx) {
            mContext = ctx;
            uploadFailReason = "uploadInitState";
        }

        @Override
        public void run() {

            // Local bind info is removed before any request, whatever the server later answers.
            TokenStore.getInstance().removeBindInfo();

            PushReporter.getInstance().newReportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindReqByHttpCnt");

            reportState = REPORT_TIMEOUT;
            // TIMEOUT ,retry
            int retry = 5;
            // Four attempts, for retry 4 down to 1, with sleeps of 5500, 6000, 6500 and 7000 ms
            // after each failure. A missing yyToken fails every attempt without a request but
            // still waits through each sleep.
            while (--retry > 0) {
                if (doSubmit()) {
                    reportState = REPORT_SUCCESS;
                    break;
                }

                try {
                    reportState = REPORT_FAILED;
                    Thread.sleep(5000 + (5 - retry) * 500);
                } catch (InterruptedException e) {
                    uploadFailReason = e.getMessage();
                    PushLog.inst().log(TAG + ".run sleep exception " + e.getMessage());
                    break;
                }
            }

            try {
                // After a failed run the account is kept, so callers can find it through
                // getUnBindFailedAccount.
                if(reportState != REPORT_SUCCESS){
                    saveUnBindFailedAccount(mJsonData.getString("account"));
                }
                PushReporter.getInstance().uploadHttpResponseToWellato(reportState, "AppUnBindResByHttpEventId", uploadFailReason);
                uploadReturnCodeToMetrics(reportState);
                if (reportState == REPORT_SUCCESS) {
                    try {
                        // A body that is not JSON leaves the reply object null, so the code falls
                        // back to the HTTP status, which is 200 here.
                        responseJsonObject = new JSONObject(reposeContent);
                    } catch (JSONException e) {
                        PushLog.inst().log(TAG + ".run parse response exception " + e.getMessage());
                    }
                    mUnBindFailedAccount = "";
                }
                // Example: an HTTP 200 reply of {"resCode":403} counts as success for metrics but
                // dispatches 403. An HTTP 500 reply, never parsed, dispatches 500.
                int resCode = -1;
                if (responseJsonObject != null && responseJsonObject.has("resCode")) {
                    resCode = responseJsonObject.getInt("resCode");
                } else {
                    resCode = statusCode;
                }
                // If appID cannot be read as an int, getInt throws, the exception is caught and no
                // result is dispatched.
                TokenStore.getInstance().dispatchUnBindRes(mContext, mJsonData.getInt("appID"), mJsonData.getString("account"), resCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the same monitor as unBindAccount. It sits outside the try, so the flag is
            // cleared even when reporting throws.
            synchronized (YYTokenUnBindHttp.this) {
                isRunning = false;
            }
        }

        /**
         * Fails without a request when no yyToken is stored. Fills in tokenID if the body's value
         * is empty or the key is absent.
         */
        private boolean doSubmit() {
            // Success means HTTP 200 with a non-empty body. The resCode is not checked here; run
            // passes it on instead.
            try {
                String yyToken = TokenStore.getInstance().getTokenID();
                if (yyToken == null || yyToken.equals("")) {
                    PushLog.inst().log(TAG + ".doSubmit yytoken is null");
                    uploadFailReason = "yyToken is null";
                    return false;
                } else {
                    if(mJsonData.optString("tokenID").equals("")) {
                        mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                    }
                    PushLog.inst().log(TAG + ".doSubmit yytoken is not null");
                    PushLog.inst().log(TAG + ".doSubmit start to upload");

                    PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(mUrl, mJsonData.toString(), AppInfo.instance().getOptConfig().optTestModle);
                    statusCode = resp.statusCode;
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
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailReason = e.toString();
                PushLog.inst().log(TAG + ".doSubmit, post failed " + e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * Reached only from unBindAccount under the instance lock, which has already returned -103
     * while a run is active.
     */
    private void asyncSubmitFrom(Context ctx) {
        // The flag is set before the task is queued, and the task clears it when it finishes.
        if (isRunning) {
            return;
        }
        isRunning = true;
        PushThreadPool.getPool().execute(new ReportTask(ctx));
    }


    private final static YYTokenUnBindHttp instance = new YYTokenUnBindHttp();

    public static YYTokenUnBindHttp getinstance() {
        return instance;
    }

    private String mUrl;

    /**
     * Writes over the keys of the shared body. appID holds the app key, which run later reads back
     * with getInt. The tokenID taken here is replaced from the store only if doSubmit finds it
     * empty.
     */
    private void setReportValue(Context ctx, String account) {
        try {
            PushLog.inst().log("YYTokenUnBindHttp.setReportValue uid:"+account);
            mJsonData.put("appID", AppRuntimeUtil.getAppKey(ctx));
            mJsonData.put("account", account);
            mJsonData.put("ticket", AppRuntimeUtil.getYYAuthTicket(ctx));
            mJsonData.put("term", "1");
            mJsonData.put("multiBind", false);
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("hdid", DeviceProxy.getHdid(ctx));
        } catch (JSONException e) {
            PushLog.inst().log("YYTokenUnBindHttp.setReportValue exception "+ e.getMessage());
        }
    }

    private void setRequestUrl() {
        String url = AppInfo.isAbroad() ? RELEASE_GL_URL : RELEASE_CN_URL;
        if (AppInfo.instance().getOptConfig().optTestModle) {
            String testIp = AppInfo.instance().getTestIP();
            url = String.format(testUnBindUrl, testIp);
            PushLog.inst().log(TAG + ".setRequestUrl connect to Test Environment :" + testIp);
        } else {
            PushLog.inst().log(TAG + ".setRequestUrl connect to Production Environment");
        }
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
        // takes the push server's place.
        String server = System.getProperty("vfly.server.url");
        if (server != null) {
            url = server + "/push/UnRegPushApp";
        }
        mUrl = url;
    }

    /**
     * Any state other than success or failed counts as a timeout.
     */
    private void uploadReturnCodeToMetrics(int reportState) {
        if (reportState == REPORT_SUCCESS) {
            PushReporter.getInstance().newReportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpSucCnt");
        } else if (reportState == REPORT_FAILED) {
            PushReporter.getInstance().newReportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindsResByHttpFailCnt");
        } else {
            PushReporter.getInstance().newReportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpTimeoutCnt");
        }
    }

    public String getUnBindFailedAccount(){
        return mUnBindFailedAccount;
    }

    /**
     * Returns -101 for a null context or an account rejected by StringUtil.isNullOrEmpty or equal
     * to "0". It returns -103 while an earlier unbind is still running and 0 once the task is
     * queued. The outcome itself arrives later through TokenStore.dispatchUnBindRes.
     */
    public int unBindAccount(Context ctx, String uid) {
        // TODO: 判断当前token是否是登陆状态而不是已经unbind的状态
        if (ctx == null || StringUtil.isNullOrEmpty(uid) || "0".equals(uid)) {
            PushLog.inst().log("YYPush.unBindAccountByHttp, can't bind null account");
            return -101;
        }

        // The check, the body rewrite and the queuing happen under one lock, so a running task
        // never sees its body change.
        synchronized (this){
            if(isRunning==true){
                return -103;
            }

            setRequestUrl();
            setReportValue(ctx, uid);
            asyncSubmitFrom(ctx);
        }
        PushLog.inst().log("YYPush.unBindAccount, call asyncSubmitFrom, appid = " + AppRuntimeUtil.getAppKey(ctx) + ", account = " + uid);
        return 0;
    }
}
