package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushFileHelper;
import com.yy.pushsvc.util.PushSPHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 目前支持quic
 */
public class FetchOutlineMsgService extends Service {

    /**
     * Chinese note above: currently supports quic. The service polls for offline messages on its
     * own thread and hands each reply to the bound client's IPushUnreadCallback.
     */
    private final static String TAG = "FetchOutlineMsgService";

    public boolean isTestEvn = false;
    public boolean isEnable = false;
    public boolean isStart = false;
    public long account;
    public int appid;

    /**
     * 首次执行允许的延迟时间 默认5分钟
     */
    public final static long FIRST_EXEC_DELAY_TIME = 5 * 60 * 1000;

    /**
     * Static, so every instance of the service shares it. Holds seconds, is sent with each request
     * and is passed to loopRunner after every reply.
     */
    public static long lastDelaySec = 15;

    /**
     * Set over binder by the bound client and null until then; a null passed in clears it.
     */
    public IPushUnreadCallback fetchCallback;

    public IPushSvcInterface.Stub iPushSvcInterface = new IPushSvcInterface.Stub() {

        @Override
        public void setDispacthUnreadMsg(IPushUnreadCallback fetchCallback) throws RemoteException {
            FetchOutlineMsgService.this.fetchCallback = fetchCallback;
        }
    };

    public final HandlerThread handlerThread = new HandlerThread("fetch_outline_msg_thread");
    public final LoopRunner loopRunner;

    public FetchOutlineMsgService() {
        // The thread must be started before LoopRunner is built, because LoopRunner takes its
        // Looper; all polls then run on this thread, not the main one.
        handlerThread.start();
        loopRunner = new LoopRunner(handlerThread, new Runnable() {
            @Override
            public void run() {
                PushLog.inst().log("FetchOutlineMsgService LoopRunner run");
                runnerBody();
            }
        });
    }

    private void initPushFileHelper() {
        try {
            PushFileHelper.instance().init(getApplicationContext()).setLogConfig(AppInfo.instance().getLogConfig(getApplicationContext()));
            PushLog.inst().log("FetchOutlineMsgService- initLog>>>>>>.");
        } catch (Throwable t) {
            PushLog.inst().log("FetchOutlineMsgService- initPushFileHelper: ");
        }
    }

    /**
     * If the foreground query or an encoding step throws, whatever was appended so far is
     * returned, so the result can be empty or partial.
     */
    private String requestParams(final long lastDelaySec) {
        StringBuilder builder = new StringBuilder();
        try {
            boolean isFrontGround = false;
            if (fetchCallback != null) {
                // Blocking binder call: the poll thread waits until the client's process answers.
                isFrontGround = fetchCallback.isActivityFrontGround();
            }
            final boolean isFGround = isFrontGround;
            // HashMap order is unspecified, so the order of the pairs in the string is not fixed.
            // Only values are URL-encoded; keys are plain literals.
            Map<String, String> params = new HashMap<String, String>() {{
                put("deviceId", DeviceProxy.getHdid(FetchOutlineMsgService.this.getBaseContext()));
                put("appid", FetchOutlineMsgService.this.appid + "");
                // Value is milliseconds since the epoch, as returned by currentTimeMillis.
                put("lastPullSec", System.currentTimeMillis() + "");
                put("lastDelaySec", lastDelaySec + "");
                put("isFrontGround", (isFGround ? 1 : 0) + "");
                put("ver", AppInfo.getYYPushVersion() + "");
                put("extJson", "");
                put("uid", FetchOutlineMsgService.this.account + "");
            }};

            Iterator<String> it = params.keySet().iterator();

            int index = 0;
            while (it.hasNext()) {
                String key = it.next();
                if (index > 0) {
                    builder.append("&");
                }
                builder.append(String.format("%s=%s",
                        key,
                        URLEncoder.encode(params.get(key), "utf-8")));
                index += 1;
            }
        } catch (Throwable e) {
            PushLog.inst().log("requestParams failed!" + Log.getStackTraceString(e));
        }

        return builder.toString();
    }


    /**
     * Runs on the poll thread through loopRunner. Replies reschedule via loopRunner.onUpdate, but
     * if the request call itself throws, the catch below only logs and no next run is scheduled
     * from here.
     */
    private synchronized void runnerBody() {
        try {
            String reqParams = requestParams(lastDelaySec);
            PushLog.inst().log("FetchOutlineMsgService runnerBody reqParams: " + reqParams);
            CronetUtils.getsInstance(isTestEvn).getOutlineMsgFromNet(true,reqParams, new
                    Callback() {

                        @Override
                        public void onSuccess(int status, String msg) {
                            try {
                                PushLog.inst().log("FetchOutlineMsgService runnerBody parseJson: " + msg);
                                Log.i(TAG, "runnerBody parseJson: " + msg);
                                JSONObject msgJsonObj = new JSONObject(msg);
                                JSONObject dataJsonObj = msgJsonObj.optJSONObject("data");
                                // A reply without "data" makes dataJsonObj null and throws here,
                                // so the catch keeps the previous lastDelaySec. A delaySec of -1
                                // makes loopRunner stop polling.
                                lastDelaySec = dataJsonObj.optLong("delaySec", 15);
                                String msgs = dataJsonObj.optString("msgs", "");
                                // The callback is one-way, so a slow client does not hold up this
                                // thread.
                                if (fetchCallback != null && fetchCallback.asBinder().isBinderAlive()) {
                                    fetchCallback.callback(new PushUnreadMsg("quic", msgs));
                                }
                            } catch (Throwable e) {
                                // Only when logging itself throws is the loop rescheduled here
                                // before rethrowing; otherwise control falls through to the
                                // onUpdate below.
                                try {
                                    PushLog.inst().log("FetchOutlineMsgService,runnerBody parseJson failed!!" + msg);
                                } catch (Throwable t) {
                                    loopRunner.onUpdate(lastDelaySec);
                                    throw t;
                                }
                            }
                            loopRunner.onUpdate(lastDelaySec);
                        }

                        @Override
                        public void onFailed(int status, String msg) {
                            PushLog.inst().log("FetchOutlineMsgService,runnerBody request failed!! code=" + status + ",msg=" + msg);
                            // Backoff on failure: 15, 30, 60, 120, 240, then 480, which loopRunner
                            // clamps to 300 s; the next failure sets 300 directly.
                            lastDelaySec = lastDelaySec < LoopRunner.MAX_TIME ? lastDelaySec * 2 : LoopRunner
                                    .MAX_TIME;
                            loopRunner.onUpdate(lastDelaySec);
                        }
                    });
        } catch (Throwable e) {
            PushLog.inst().log("FetchOutlineMsgService runnerBody " + Log.getStackTraceString(e));
        }
    }

    private void startCommand(Intent intent) {
        // Without an "isEnable" extra, the values from an earlier bind are kept.
        if (intent != null && intent.hasExtra("isEnable")) {
            isEnable = intent.getBooleanExtra("isEnable", false);
            isTestEvn = intent.getBooleanExtra("isTestEvn", false);
            appid = intent.getIntExtra("appid", 1);
            account = intent.getLongExtra("account", 0L);
        }
        PushLog.inst().log("FetchOutlineMsgService.isEnableFetchOutlineMsg=" + isEnable +
                ",isTestEvn=" + isTestEvn + "，appid=" + appid);
        // isStart becomes true only after the network client is initialised on the pool thread.
        // The first poll comes FIRST_EXEC_DELAY_TIME later, 300000 ms.
        if (isEnable && !isStart) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("FetchOutlineMsgService=", "start time= " + System.currentTimeMillis());
                    CronetUtils.getsInstance(isTestEvn).init(getBaseContext());
                    Log.i("FetchOutlineMsgService=", "end time= " + System.currentTimeMillis());
                    isStart = true;
                    loopRunner.onStart(FIRST_EXEC_DELAY_TIME);
                }
            });

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The only caller of startCommand, so settings arrive through the bind intent.
        startCommand(intent);
        return iPushSvcInterface;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.httpsDNS = PushSPHelper.getInstance().getConfUrlDomain(this);
        PushLog.inst().log("FetchOutlineMsgService.onCreate()");
        AppInfo.instance().setAppVersion(AppRuntimeUtil.getAppVersion(getBaseContext()));
        initPushFileHelper();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the scheduled run of loopRunner.
        if (isEnable) {
            loopRunner.onStop();
        }
        handlerThread.quit();
        PushLog.inst().log("FetchOutlineMsgService.onDestroy()");
    }
}
