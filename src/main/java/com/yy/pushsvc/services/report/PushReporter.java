/*
 * Collects push-service telemetry in one process-wide singleton. Events go through a dedicated
 * Wellato StatisAPI instance, and return-code counters go through a MetricsWorker. init must run
 * first: it stores the Context, reads the metrics channel code from manifest meta-data, builds the
 * metrics wrapper and then the StatisAPI, and replays any wake event that arrived before the API
 * existed. Report methods then return early when closeWellato is set, when the API or worker is
 * still null, or (in most cases) when PushSPHelper's ext-report preference is off. Many of them
 * catch and log errors instead of throwing.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.api.WellatoSDK;
import com.yy.hiidostatis.api.MetricsWorker;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.controller.HttpSendController;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.AbstractConfig;
import com.yy.hiidostatis.pref.HdStatisConfig;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.util.TimeUtil;

import java.io.File;
import java.util.Map;

/**
 * 负责所有的上报数据
 */
public class PushReporter {

    private static final String TAG = "PushReporter";
    private final static String BIND_SERVICE = "BIND_SERVICE";
    private final static String START_SERVICE = "START_SERVICE";
    private final static String CONTENTPROVIDER = "CONTENTPROVIDER";


    /**
     * Created eagerly, so every caller shares this one instance and the fields below act as
     * process-wide state.
     */
    private static final PushReporter instance = new PushReporter();

    /**
     * Built once by initMetricsWorker and null until init runs; newReportReturnCodeToMetrics does
     * nothing while it is null.
     */
    private ReportMertics reportmetrics;
    private Context mContext;
    /**
     * Metrics channel code, where 0 means unset. Every ReportMertics report method returns on 0,
     * so metrics are dropped until the manifest supplies a non-zero value.
     */
    public int scode = 0;

    //for wellato
    private StatisAPI statisAPI;
    /**
     * Result codes for uploadHttpResponseToWellato. REPORT_TIMEOUT has no case of its own and
     * falls into the default branch.
     */
    private final static int REPORT_SUCCESS = 0;
    private final static int REPORT_FAILED = 1;
    private final static int REPORT_TIMEOUT = 2;

    /**
     * Holds a wake event that came in while statisAPI was null. A type of 0 means nothing is
     * pending, so a wake type of 0 can never be queued.
     */
    private int saveJiGuangWakeReporWakeType = 0;
    private long saveJiGuangWakeReportUid = 0;
    /**
     * Set on the first report attempt after the API exists. The wake event therefore goes out at
     * most once per process, even if that attempt was suppressed by the ext-report preference.
     */
    private boolean isReportedJiGuangWake = false;
    /**
     * Kill switch read at the top of nearly every method, including setMetricsScodeFromManifest.
     * Once true, init and reports become no-ops.
     */
    private boolean closeWellato= false;

    private PushReporter() {
    }

    public static PushReporter getInstance() {
        return instance;
    }


    private void initWellatoSdk(Context context) {
        if(closeWellato) return;
        //init
        if (null == statisAPI) {
            StringBuilder builder = new StringBuilder();
            builder.append("PushReporter.initWellatoSdk, begin to initWellatoSdk.");
            PushLog.inst().log(builder.toString());
            StatisOption option = new StatisOption();
            option.setAppkey(AppInfo.WELLATO_APP_KEY);
            option.setAppId("");
            option.setFrom(Integer.toString(AppRuntimeUtil.getAppKey(context)));
            option.setVer(AppInfo.getYYPushVersion());
            // A separate API instance from WellatoSDK, so these reports use this option set with the
            // push key and version.
            this.statisAPI = WellatoSDK.instance().createNewStatisApi();
            statisAPI.init(context, option);
            statisAPI.reportDo(0L);
            // Replays the queued wake event. This runs inside synchronized init, and Java monitors
            // are reentrant, so the nested synchronized call goes ahead. statisAPI is now set, so
            // it takes the reporting path.
            if (saveJiGuangWakeReporWakeType != 0) {
                reportJiGuangWakeSucEvtToWellato(saveJiGuangWakeReportUid, saveJiGuangWakeReporWakeType);
            }

        }
    }

    private void initMetricsWorker(Context context){
        if(closeWellato) return;
        //init
        if(scode == 0) {
            setMetricsScodeFromManifest(context);
        }
        if (null == reportmetrics) {
            reportmetrics = new ReportMertics();
            // reportmetrics is created even when scode is 0, but then no worker is built. Because
            // reportmetrics is no longer null, later init calls do not build one either, and
            // return-code reports stop at reportReturnCode's scode check.
            if(scode != 0) {
                reportmetrics.initMetricsWorker(context, AppInfo.WELLATO_APP_KEY, AppInfo.getYYPushVersion());
            }
        }
    }

    /**
     * 获取上报metrics 的通道标识：metricsScode
     */
    private void setMetricsScodeFromManifest(Context context) {
        try {
            if(closeWellato) return;
            // GET_META_DATA is needed for metaData to be filled. If the app declares no meta-data,
            // metaData is null; the resulting NullPointerException lands in the catch below and
            // scode stays unchanged.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData.containsKey("metricsScode")) {
                scode = appInfo.metaData.getInt("metricsScode");
                StringBuilder builder = new StringBuilder();
                builder.append("PushReporter.setMetricsScodeFromManifest, will upload thirdparty tokenstate, ");
                builder.append("get metricsScode from AndroidManifest, metricsScode = ");
                builder.append(scode);
                PushLog.inst().log(builder.toString());
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("PushReporter.setMetricsScodeFromManifest, will upload thirdparty tokenstate, ");
                builder.append("get metricsScode from AndroidManifest, metricsScode = ");
                builder.append(scode);
                PushLog.inst().log(builder.toString());
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("PushReporter.AppPackageUtil, getmetricsScode error: ");
            builder.append(StringUtil.exception2String(e));
            PushLog.inst().log(builder.toString());
        }
    }

    /**
     * Metrics are set up before Wellato. mContext is replaced on each call, but both SDK setups
     * happen only once.
     */
    public synchronized void init(Context context) {
        if(closeWellato) return;
        mContext = context;
        initMetricsWorker(context);
        initWellatoSdk(context);
    }

    /**
     * @param errorApiName http请求名字
     * @param successCode  附加上报参数
     */
    public synchronized void newReportSucEvtToWellato(long yyUid, String errorApiName, String successCode) {
        if(closeWellato) return;
        PushLog.inst().log("PushReporter- newReportSucEvtToWellato: upload success to wellato, aid = " + errorApiName);
        if (statisAPI != null) {
            try {
                // The ext-report preference is read on every call, so turning it off stops uploads
                // without a new init.
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- newReportSucEvtToWellato: dont report, aid=" + errorApiName);
                    return;
                }
                // Success is always sent with code "200" and 0L, and the caller's successCode goes
                // in the last argument.
                statisAPI.reportSuccess(yyUid, errorApiName, "200", 0L, successCode);
            } catch (Throwable throwable) {
                Log.e(TAG, "newReportSucEvtToWellato: ", throwable);
            }
        }

    }

    /**
     * @param errorApiName http请求名字
     * @param errorCode    连接失败时 的返回码
     * @param errorMsg     连接失败时 返回的信息
     * @param deviceId     设备id
     */
    public synchronized void newReportFailEvtToWellato(long yyUid, String errorApiName, String errorCode, String errorMsg, String deviceId) {
        if(closeWellato) return;
        PushLog.inst().log("PushReporter- newReportFailEvtToWellato: upload fail to wellato, aid = " + errorApiName);
        if (statisAPI != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- newReportFailEvtToWellato: dont report, aid=" + errorApiName);
                    return;
                }
                // errorCode fills both code arguments and deviceId is passed last.
                statisAPI.reportFailure(yyUid, errorApiName, errorCode, errorCode, errorMsg, deviceId);
            } catch (Throwable throwable) {
                Log.e(TAG, "newReportFailEvtToWellato: ", throwable);
            }
        }
    }

    /**
     * 统计连接返回状况
     *
     * @param url  请求的url
     * @param code 头返回的code
     */
    public synchronized void newReportReturnCodeToMetrics(String url, String code) {
        if(closeWellato) return;
        PushLog.inst().log("PushReporter.newReportReturnCodeToMetrics: upload to metrics, code = " + code);
        if (reportmetrics != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- newReportReturnCodeToMetrics: dont report");
                    return;
                }
                // The URL is passed as the event id with a fixed counter type of 10; scode must be
                // non-zero or ReportMertics drops it.
                reportmetrics.reportReturnCode(scode, url, 10, code);
            } catch (Throwable throwable) {
                Log.e(TAG, "newReportReturnCodeToMetrics: ", throwable);
            }
        }
    }

    /**
     * upload http response result to wellato
     *
     * @param result       REPORT_SUCCESS, REPORT_FAILED or another failure
     * @param aid
     * @param errorMessage
     */
    public synchronized void uploadHttpResponseToWellato(int result, String aid, String errorMessage) {
        if(closeWellato) return;
        PushLog.inst().log("PushReporter- uploadHttpResponseToWellato before upload aid = " + aid);
        if (statisAPI != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- uploadHttpResponseToWellato: dont report, aid=" + aid);
                    return;
                }
                // The uid and token come from TokenStore rather than the caller, so they reflect
                // the current binding when this runs.
                long uid = TokenStore.getInstance().getBindAccount();
                String appToken = TokenStore.getInstance().getTokenID();

                PushLog.inst().log("PushReporter- uploadHttpResponseToWellato begin to upload aid = " + aid);
                // Example: result 0 sends "200", result 1 sends "401" with errorMessage, and
                // result 2 (REPORT_TIMEOUT) or any other value sends "0".
                switch (result) {
                    case REPORT_SUCCESS:
                        statisAPI.reportSuccess(uid, aid, "200", 0L, appToken);
                        break;
                    case REPORT_FAILED:
                        statisAPI.reportFailure(uid, aid, "401", "401", errorMessage, appToken);
                        break;
                    default:
                        statisAPI.reportFailure(uid, aid, "0", "0", errorMessage, appToken);
                        break;
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "uploadHttpResponseToWellato: ", throwable);
            }
        }
    }

    public void reportPermissionEventToWellato(final String label, final boolean isPermission) {
        if (closeWellato) return;
        if (statisAPI != null) {
                // Work runs on PushThreadPool so the caller does not block. This method is not
                // synchronized, and the task reads mContext and statisAPI when it runs.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the main process reports permission state, which keeps several
                            // processes from each sending it.
                            if (!AppRuntimeUtil.isMainProcess(mContext)) {
                                return;
                            }
                            long preTime = PushSPHelper.getInstance().getConfPushPermissionRreportTime(mContext);
                            long nowTime = System.currentTimeMillis();
                            // Permission is encoded as 1 or 0 and compared with the last saved
                            // value.
                            int lastState = isPermission ? 1 : 0;
                            int pre = PushSPHelper.getInstance().getConfPushPermission(mContext);
                            Property property = new Property();
                            property.putString("NotificationPermission", String.valueOf(lastState));
                            // With ext report off, the event is still sent but deduplicated: it
                            // goes out only on a new day or a changed state. Example: state 1 was
                            // reported at 09:00; a call at 15:00 the same day with 1 is skipped,
                            // while one with 0 is sent and saves 0 and the new time.
                            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                                if (!(TimeUtil.compareIsSameDay(nowTime, preTime) && pre == lastState)){
                                    PushSPHelper.getInstance().setConfPushPermission(mContext, lastState);
                                    PushSPHelper.getInstance().setConfPushPermissionReport(mContext,nowTime);
                                    PushLog.inst().log("PushReporter.reportPermissionEventToWellato11, label:" + label + ", eid:" + "NotificationPermission");
                                    statisAPI.reportTimesEvent(TokenStore.getInstance().getBindAccount(), "NotificationPermission", label, property);
                                }
                                return;
                            }
                            // With ext report on, every call reports and the saved state and time
                            // are left untouched.
                            PushLog.inst().log("PushReporter.reportPermissionEventToWellato22, label:" + label + ", eid:" + "NotificationPermission");
                            statisAPI.reportTimesEvent(TokenStore.getInstance().getBindAccount(), "NotificationPermission", label, property);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
    }

    public synchronized void reportRegisterEventToWellato(String state) {
        try {
            if (closeWellato) return;
            // The preference is checked before statisAPI here, so it is read even before init.
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportRegisterEventToWellato: dont report");
                return;
            }
            if (statisAPI != null) {
                Property property = new Property();
                property.putString("registerPushSdkEventId", state);
                PushLog.inst().log("PushReporter.reportRegisterEventToWellato state:" + state);
                // The device manufacturer is used as the label, and the caller's state travels as
                // a property.
                statisAPI.reportTimesEvent(TokenStore.getInstance().getBindAccount(), "registerPushSdkEventId", Build.MANUFACTURER, property);
            }
        } catch (Exception e) {
            Log.e(TAG, "reportRegisterEventToWellato exception:" + e);
        }
    }

    public void reportEvent(String event, String bak1) {
        if(closeWellato) return;
        // The shorter overloads fill the missing bak fields with empty strings and delegate to the
        // synchronized four-argument form.
        reportEvent(event, bak1, "", "");
    }

    public void reportEvent(String event) {
        if(closeWellato) return;
        reportEvent(event, "", "", "");
    }

    public synchronized void reportEvent(String event, String bak1, String bak2, String bak3) {
        try {
            if(closeWellato) return;
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportEvent: dont report,event=" + event);
                return;
            }
            if (statisAPI != null) {
                // Each event carries host app key, app version, network type and ROM info, plus
                // the three caller fields.
                StatisContent statisContent = new StatisContent();
                statisContent.put("event", event);
                statisContent.put("business_app", AppRuntimeUtil.getAppKey(mContext));
                statisContent.put("business_appver", AppRuntimeUtil.getAppVersion(mContext));
                statisContent.put("net", NetUtil.getNetWorkType(mContext));
                statisContent.put("rom", RomUtils.getRomInfo().display());
                statisContent.put("bak1", bak1);
                statisContent.put("bak2", bak2);
                statisContent.put("bak3", bak3);
                statisAPI.reportStatisticContent("pushevent", statisContent, true, true);
                PushLog.inst().log("PushReporter.reportEvent:" + statisContent);
            }
        } catch (Exception e) {
            Log.e(TAG, "reportEvent exception:" + e);
        }

    }

    /**
     * Unlike the other report methods, this one neither consults the ext-report preference nor
     * catches errors, and the caller supplies the uid.
     */
    public synchronized void reportNotificationEventToWellato(long uid, String eid, String label,Property property) {
        if (closeWellato) return;
        PushLog.inst().log("PushReporter.reportNotificationEventToWellato, label:" + label + ", eid:" + eid);
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, eid, label, property);
        }
    }

    public synchronized void reportJiGuangWakeSucEvtToWellato(long uid, int wakeType) {
        try {
            if (closeWellato) return;
            PushLog.inst().log("PushReporter.reportJiGuangWakeSucEvtToWellato");
            if (statisAPI == null) {
                PushLog.inst().log("PushReporter.reportJiGuangWakeSucEvtToWellato statisAPI is null, wait initWellatoSdk continue to report");
                // Only the first early event is kept. Example: wake types 1 then 2 arrive before
                // init, and only 1 is replayed.
                if (saveJiGuangWakeReporWakeType == 0) {
                    saveJiGuangWakeReporWakeType = wakeType;
                    saveJiGuangWakeReportUid = uid;
                }
                return;
            }
            // Also locks the class object on top of the instance monitor, so the check-and-set of
            // isReportedJiGuangWake runs under both locks.
            synchronized (PushReporter.class) {
                if (!isReportedJiGuangWake) {
                    // Pending state is cleared and the flag set before the preference check, so a
                    // suppressed attempt still counts as the one report.
                    saveJiGuangWakeReporWakeType = 0;
                    isReportedJiGuangWake = true;
                    if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                        PushLog.inst().log("PushReporter- reportJiGuangWakeSucEvtToWellato: dont report");
                        return;
                    }
                    PushLog.inst().log("PushReporter- reportJiGuangWakeSucEvtToWellato start to upload to wellato, wakeType:" + jiGuangWakeType2WakeName(wakeType));
                    statisAPI.reportSuccess(uid, "JiGuangEffectiveAwakeEvt", "200", 0L, jiGuangWakeType2WakeName(wakeType));
                } else {
                    PushLog.inst().log("PushReporter.reportJiGuangWakeSucEvtToWellato has reported to wellato, wakeType:" + jiGuangWakeType2WakeName(wakeType));
                }
            }
        } catch (Exception e) {
            PushLog.inst().log("PushReporter.reportJiGuangWakeSucEvtToWellato exception:" + e);
        }

    }

    /**
     * jg唤醒类型转换
     *
     * @param wakeType 唤醒类型
     */
    private static String jiGuangWakeType2WakeName(int wakeType) {
        // Wake codes map as 1 to START_SERVICE, 2 to BIND_SERVICE and 4 to CONTENTPROVIDER; any
        // other value, such as 3, gives an empty name.
        switch (wakeType) {
            case 1:
                return START_SERVICE;
            case 2:
                return BIND_SERVICE;
            case 4:
                return CONTENTPROVIDER;
            default:
                return "";
        }
    }



    /**
     * report outlineMsgFetch count to wellato
     */
    public void reportFetchOutlieMsgEventToWellato(String eid,String label,Map<String,String> bakValues) {
        try{
            if(closeWellato)return;
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportFetchOutlieMsgEventToWellato: dont report");
                return;
            }
            if (statisAPI != null) {
                Property property = new Property();
                // Each map entry becomes a string property. A null map throws here and is caught
                // below.
                for (Map.Entry<String,String> entry : bakValues.entrySet()){
                    property.putString(entry.getKey(),entry.getValue());
                }
                statisAPI.reportTimesEvent(TokenStore.getInstance().getBindAccount(),eid,label,property);
            }
        } catch (Throwable t){
            Log.e(TAG, "reportFetchOutlieMsgEventToWellato: ",t);
        }
    }


    public void reportThirdTokenEventToWellato(String label,String reason) {
        if(closeWellato) return;
        PushLog.inst().log("PushReporter.reportThirdTokenEventToWellato eid:" + label);
        try {
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportThirdTokenEventToWellato: dont report");
                return;
            }
            if (statisAPI != null) {
                Property property = new Property();
                property.putString("reportReason", reason);
                // The event id is fixed, the caller's label is passed through, and the reason
                // travels as the reportReason property.
                statisAPI.reportTimesEvent(TokenStore.getInstance().getBindAccount(), "reportThirdPartyTokenEvent", label,property);
            }
        } catch (Throwable t){
            Log.e(TAG,"reportThirdTokenEventToWellato: ",t);
        }
    }

    public void setCloseWellato(boolean closeWellato) {
        this.closeWellato = closeWellato;
    }

    public void reportRun(){
        if(closeWellato)return;
        if (statisAPI == null) return;
        // Does nothing before init because statisAPI is still null.
        statisAPI.reportRun(0L);
    }

    /**
     * Wraps one lazily built MetricsWorker. Every report method returns silently when scode is 0
     * or the worker is null.
     */
    public static class ReportMertics {
        /**
         * Passed to MetricsWorker as its expiry argument.
         */
        private int defaultMetricsExpire = 1800;
        /**
         * Created on the first successful path and reused by any later createMetricsWorker call on
         * this object.
         */
        private HttpSendController metricsSend;
        /**
         * volatile so the unsynchronized reportCount overloads see a worker assigned inside the
         * synchronized initMetricsWorker.
         */
        private volatile MetricsWorker worker = null;

        private MetricsWorker createMetricsWorker(Context context, String appKey, String mAppVersion) {
            try {
                PushLog.inst().log("ReportMertics.createMetricsWorker");
                AbstractConfig config = HdStatisConfig.getConfig(appKey);
                // Metrics data is kept under the app cache dir; mkdirs creates the folder if it is
                // missing, before the send controller uses it.
                String metricsPath = context.getCacheDir().getAbsolutePath() + "/wellato_metrics";
                File dir = new File(metricsPath);
                dir.mkdirs();
                if (metricsSend == null) {
                    metricsSend = new HttpSendController(config, dir, 20, 2);
                }

                return new MetricsWorker(context, 0, metricsSend, defaultMetricsExpire, appKey, mAppVersion, "3.4.39", 2);
            } catch (Throwable t) {
                // Any failure yields null, so worker stays null and a later initMetricsWorker call
                // on this object tries again.
                return null;
            }
        }

        /**
         * The third argument reaches createMetricsWorker as mAppVersion; PushReporter passes the
         * push SDK version here.
         */
        public synchronized void initMetricsWorker(Context context, String appKey, String mDeviceId) {
            if (worker == null) {
                worker = createMetricsWorker(context, appKey, mDeviceId);
            }
        }

        public void reportCount(int scode, String ev, String result, long ver) {
            if (scode == 0) {
                return;
            }
            if (worker != null) {
                worker.reportCount(scode, ev, result, ver);
            }
        }

        /**
         * Synchronized, unlike the reportCount overloads, and it logs every call before the scode
         * check.
         */
        public synchronized void reportReturnCode(int scode, String eid, long counterType, String returnCode) {
            PushLog.inst().log("ReportsMetrics::reportReturnCode, scode = " + scode + ", uri = " + eid + ", code = " + returnCode);
            if (scode == 0) {
                return;
            }
            if (worker != null) {
                worker.reportReturnCode(scode, eid, counterType, returnCode);
            }
        }

        public void reportCount(int scode, String ev, String result, long ver, int duration) {
            if (scode == 0) {
                return;
            }
            if (worker != null) {
                worker.reportCount(scode, ev, result, ver, duration);
            }
        }
    }
}
