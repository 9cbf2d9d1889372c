// Stand-in for the maker's push SDK entry point (com.yy.pushsvc.YYPush, the "yypush" client library),
// which no registry serves. It keeps the settings and callbacks the app hands it and the account bound
// to push; it talks to no push server, so no token or message ever arrives from outside. Shown/clicked
// statistics are only logged. Called members only.
package com.yy.pushsvc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.log.ILogHandler;
import com.yy.pushsvc.template.TemplateConfig;

public class YYPush {
    private static final String TAG = "YYPush";
    private static final YYPush INSTANCE = new YYPush();

    private ILogHandler logHandler;
    private String logDir;
    private TemplateConfig templateConfig;
    private int accountSyncPeriod;
    private OptionConfig optionConfig;
    private Context context;
    private IYYPushTokenCallback tokenCallback;
    private IPushCallback pushCallback;
    private String boundAccount;

    /** The SDK's own (misspelt) accessor name. */
    public static YYPush getInstace() {
        return INSTANCE;
    }

    private void log(String msg) {
        ILogHandler h = logHandler;
        if (h != null) {
            h.log(msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public void setLogHandler(Context context, ILogHandler handler) {
        this.logHandler = handler;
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
        this.optionConfig = config;
    }

    public boolean init(Context context, IYYPushTokenCallback tokenCallback, IPushCallback pushCallback) {
        this.context = context;
        this.tokenCallback = tokenCallback;
        this.pushCallback = pushCallback;
        log("init: no push channel in this build, logDir=" + logDir + " syncPeriod=" + accountSyncPeriod);
        return true;
    }

    public IPushCallback getPushCallback() {
        return pushCallback;
    }

    public void bindAccount(String account, int type, String ticket) {
        boundAccount = account;
        log("bindAccount " + account);
    }

    public void unBindAccount(String account) {
        if (account != null && account.equals(boundAccount)) {
            boundAccount = null;
        }
        log("unBindAccount " + account);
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
