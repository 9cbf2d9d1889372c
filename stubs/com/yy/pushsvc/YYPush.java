// Stand-in for the maker's push SDK entry point (com.yy.pushsvc.YYPush, the "yypush" client library),
// which no registry serves. It hands the app's settings and callbacks to the SDK's own parts in the
// app (YYPushCallBackManager, AppInfo) and, at init, registers the device with the
// push server (YYTokenLoginHttp, whose answer carries the push token), tries the FCM and HMS channels
// and, when the app enables it, starts the offline-message pull (FetchOutlineMsgLocalService).
// Messages reach the app through YYPushMsgDispacher, as the SDK's push receiver hands them on.
// Shown/clicked statistics are only logged. Called members only.
package com.yy.pushsvc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.ILogHandler;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.register.RegisterFcm;
import com.yy.pushsvc.register.RegisterHms;
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYTokenLoginHttp;
import com.yy.pushsvc.services.report.YYTokenUnBindHttp;
import com.yy.pushsvc.template.TemplateConfig;
import com.yy.pushsvc.util.AppRuntimeUtil;

public class YYPush {
    private static final YYPush INSTANCE = new YYPush();

    private String logDir;
    private TemplateConfig templateConfig;
    private int accountSyncPeriod;
    private Context context;
    private String boundAccount;

    /** The SDK's own (misspelt) accessor name. */
    public static YYPush getInstace() {
        return INSTANCE;
    }

    private void log(String msg) {
        PushLog.inst().log("YYPush " + msg);
    }

    public void setLogHandler(Context context, ILogHandler handler) {
        PushLog.inst().setLogHandler(handler);
    }

    public void setLogDir(String dir) {
        this.logDir = dir;
    }

    public void setTemplateConfig(TemplateConfig config) {
        this.templateConfig = config;
    }

    public void setAccountSyncPeriod(int seconds) {
        this.accountSyncPeriod = seconds;
    }

    public void setOptionConfig(OptionConfig config) {
        AppInfo.instance().setOptConfig(config);
    }

    public boolean init(Context context, IYYPushTokenCallback tokenCallback, IPushCallback pushCallback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = app;
        YYPushCallBackManager.getInstance().setPushCallback(pushCallback);
        YYPushCallBackManager.getInstance().setPushTokenCallBack(tokenCallback);
        AppInfo.instance().setAppVersion(AppRuntimeUtil.getAppVersion(app));
        PushReporter.getInstance().init(app);
        YYPushDeviceInfoHttp.getInstance().init(app);
        log("init logDir=" + logDir + " syncPeriod=" + accountSyncPeriod);
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                YYTokenLoginHttp.getinstance().registerYYPush(app);
                new RegisterFcm().register(app);
                new RegisterHms().register(app);
            }
        });
        if (AppInfo.instance().getOptConfig().optEnableOutline) {
            app.startService(new Intent(app, FetchOutlineMsgLocalService.class));
        }
        return true;
    }

    public IPushCallback getPushCallback() {
        return YYPushCallBackManager.getInstance().getPushCallback();
    }

    public void bindAccount(String account, int type, String ticket) {
        boundAccount = account;
        long uid = 0;
        try {
            uid = Long.parseLong(account);
        } catch (NumberFormatException ignored) {
        }
        TokenStore.getInstance().setBindAccount(uid);
        log("bindAccount " + account);
        if (context != null && YYPushCallBackManager.getInstance().getPushCallback() != null) {
            YYPushMsgDispacher.getInstance().onAppBindRes(0, account, context);
        }
    }

    public void unBindAccount(String account) {
        if (account != null && account.equals(boundAccount)) {
            boundAccount = null;
        }
        log("unBindAccount " + account);
        if (context != null) {
            YYTokenUnBindHttp.getinstance().unBindAccount(context, account);
        }
    }

    public String getBoundAccount() {
        return boundAccount;
    }

    public void uploadNotificationShowEvtToWellato(Context context, String channelType, long msgId, long pushId, boolean inner) {
        log("show channel=" + channelType + " msgId=" + msgId + " pushId=" + pushId);
    }

    public void uploadClickEvtToWellato(Context context, String channelType, long msgId, long pushId) {
        log("click channel=" + channelType + " msgId=" + msgId + " pushId=" + pushId);
    }

    /** Cancels the notification the intent was opened from (its "notificationId" extra), if any. */
    public void removeNotification(Intent intent) {
        Context ctx = context;
        if (intent == null || ctx == null || !intent.hasExtra("notificationId")) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(intent.getIntExtra("notificationId", 0));
        }
    }
}
