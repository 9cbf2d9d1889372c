/*
 * Builds the pull-message URL for offline messages and fetches it with a blocking
 * HttpURLConnection GET. The response code and body, or an error, go to a Callback. A single
 * instance is shared through getsInstance, and the flag passed on the first call fixes the host
 * (test or production). init stores the context and resets the request mode to HTTP, which
 * getOutlineMsgFromNet checks on each call.
 */
package com.yy.pushsvc.services.outline;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CronetUtils {
    private static final String TAG = "CronetUtils:";

    private static final int REQUEST_USE_QUIC = 0;
    private static final int REQUEST_USE_HTTP = 1;

    /**
     * Rebuilt in the constructor so the host uses AppInfo.httpsDNS as it is when the instance is
     * created, not only its value at class load.
     */
    private static String HOSTNAME_TEST = "push-link-test" + "." + AppInfo.httpsDNS;
    private static String HOSTNAME_PRODUCT = "push-link" + "." + AppInfo.httpsDNS;

    private final String hostName;

    private static CronetUtils sInstance = null;

    private int requestType = REQUEST_USE_HTTP;

    private Context mContext;

    private InputStream inputStream;

    /**
     * Only the first call's flag counts: getsInstance(true) followed by getsInstance(false) keeps
     * the "push-link-test" host.
     */
    public static synchronized CronetUtils getsInstance(boolean isTest) {
        if (sInstance == null) sInstance = new CronetUtils(isTest);
        return sInstance;
    }

    private CronetUtils(boolean isTest) {

        HOSTNAME_TEST = "push-link-test" + "." + AppInfo.httpsDNS;

        HOSTNAME_PRODUCT = "push-link" + "." + AppInfo.httpsDNS;

        hostName = isTest ? HOSTNAME_TEST : HOSTNAME_PRODUCT;

        PushLog.inst().log(TAG + "hostName:" + hostName);
    }

    public synchronized void init(Context context) {
        this.mContext = context;
        this.requestType = REQUEST_USE_HTTP;
    }


    public void getOutlineMsgFromNet(boolean isHttps, String parm, Callback callback) {
        // A null callback is replaced by a no-op so the request code below can call it without
        // null checks.
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onSuccess(int rescode, String retmsg) {

                }

                @Override
                public void onFailed(int rescode, String retmsg) {

                }
            };
        }

        try {
            String[] scheme = new String[]{"http", "https"};

            // The setting "vfly.server.url" (the local stand-in server of tests and the start
            // command) takes the push server's place.
            String server = System.getProperty("vfly.server.url");
            StringBuffer url = new StringBuffer(server != null ? server : (isHttps ? scheme[1] : scheme[0]) + "://" + hostName)
                    .append("/push/pullMsg?")
                    .append(parm);
            PushLog.inst().log(TAG + "getOutlineMsgFromNet url:" + url);
            // Any type other than REQUEST_USE_QUIC, including the default set by the field and
            // init, goes through useHttp.
            if (requestType != REQUEST_USE_QUIC) {
                useHttp(url.toString(), callback);
            } else {
                useQuic(url.toString(), callback);
            }

        } catch (Throwable e) {
            PushLog.inst().log(TAG + "getOutlineMsgFromNet exception!" + Log.getStackTraceString(e));
        }

    }


    private void useQuic(String url, Callback callback) throws IOException {
    }

    /**
     * Blocks for up to the two 10-second timeouts, so callers must run it off the Android main
     * thread, where network calls are rejected.
     */
    private void useHttp(String url, Callback callback) throws IOException {
        HttpURLConnection conn = null;
        try {
            URL okhttp = new URL(url);
            conn = (HttpURLConnection) okhttp.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            conn.setDoInput(true);
            // getResponseCode sends the request; any code other than 200, such as 204 or 500, goes
            // to onFailed with the server's message.
            int rescode = conn.getResponseCode();
            if(rescode!=HttpURLConnection.HTTP_OK){
                PushLog.inst().log(TAG + "useHttp onRequest Failed");
                callback.onFailed(rescode, conn.getResponseMessage());
                return ;
            }
            PushLog.inst().log(TAG + "useHttp onRequest Success");
            inputStream = conn.getInputStream();
             // The whole body is read into a string before onSuccess is called.
             callback.onSuccess(rescode, StringUtil.inStream2String(inputStream));

        } catch (Throwable e) {
            PushLog.inst().log(TAG + "useHttp exception!" + Log.getStackTraceString(e));
            // Every exception is reported with code 400 and the exception message, which can be
            // null.
            callback.onFailed(400, e.getMessage());
        } finally {
            // Runs on every path; close can throw IOException, which is why the method declares
            // it.
            if (inputStream != null) inputStream.close();
            if (conn != null) conn.disconnect();
        }

    }


}
