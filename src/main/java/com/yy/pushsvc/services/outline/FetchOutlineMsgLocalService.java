/*
 * When the outline option is enabled, binds to FetchOutlineMsgService with an intent carrying the
 * enable flag, test mode, app key and bound account. Once connected, it registers unreadCallback
 * with the bound service's interface. That service calls back with batches of unread messages as
 * JSON arrays, which go to NotificationDispatcher on the thread pool, and it can ask whether the
 * app is in the foreground. onDestroy unbinds the same connection object.
 */
package com.yy.pushsvc.services.outline;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.AppStateTracker;

import org.json.JSONArray;

public class FetchOutlineMsgLocalService extends Service {

    /**
     * Kept in a field so onDestroy can unbind the exact connection object used for binding.
     */
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Null marks that no bound service is available until the next connection.
                pushSvcInterface = null;
            } catch (Throwable t) {
                PushLog.inst().log("FetchOutlineMsgLocalService//onServiceDisconnected//Throwable= " + t);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // asInterface wraps the binder, and the callback is registered right away so
                // messages can be delivered; a RemoteException here is only logged.
                pushSvcInterface = IPushSvcInterface.Stub.asInterface(service);
                pushSvcInterface.setDispacthUnreadMsg(unreadCallback);
            } catch (Throwable e) {
                PushLog.inst().log("FetchOutlineMsgLocalService setDispacthUnreadMsg failed!!" + Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Its methods are invoked on binder threads, which is why dispatch work is moved to the thread
     * pool.
     */
    public IPushUnreadCallback.Stub unreadCallback = new IPushUnreadCallback.Stub() {

        @Override
        public boolean isActivityFrontGround() throws RemoteException {
            // Foreground is reported as the inverse of AppStateTracker's background state.
            boolean isBackground = AppStateTracker.isAppOnBackground();
            return !isBackground;
        }

        @Override
        public void callback(final PushUnreadMsg msg) throws RemoteException {

            PushLog.inst().log("FetchOutlineMsgLocalService callback " + msg);

            try {
                // A null or empty string is skipped, as is an empty array; malformed JSON is
                // caught and logged below.
                if (!TextUtils.isEmpty(msg.jsonString)) {
                    final JSONArray array = new JSONArray(msg.jsonString);
                    if (array.length() > 0) {
                        final String type = msg.type;
                        // Handing off to the pool lets the binder call return without waiting for
                        // notification dispatch.
                        PushThreadPool.getPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                NotificationDispatcher.dispacthUnreadMsg(getBaseContext(), type, array);
                            }
                        });
                    }

                }
            } catch (Throwable t) {
                PushLog.inst().log("IPushUnreadCallback parse JsonFailed!" + Log.getStackTraceString(t));
            }
        }
    };

    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    public IPushSvcInterface pushSvcInterface;


    /**
     * Scans every entry from getRunningServices and matches by fully qualified class name.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinding a connection that was never bound, for example when the outline option was
            // off, throws, and that is caught here.
            unbindService(conn);
        } catch (Throwable t) {
            PushLog.inst().log("FetchOutlineMsgLocalService//unbindService//Throwable= " + t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The option is read again on each start command, so a later start can bind after the
        // option is turned on.
        boolean isEnableFetchOutlineMsg = AppInfo.instance().getOptConfig().optEnableOutline;

        if (isEnableFetchOutlineMsg) {
            final Intent it = new Intent(FetchOutlineMsgLocalService.this, FetchOutlineMsgService.class);
            it.putExtra("isEnable", AppInfo.instance().getOptConfig().optEnableOutline);
            it.putExtra("isTestEvn", AppInfo.instance().getOptConfig().optTestModle);
            it.putExtra("appid", AppRuntimeUtil.getAppKey(getBaseContext()));
            it.putExtra("account", TokenStore.getInstance().getBindAccount());
            final boolean finalIsEnable = isEnableFetchOutlineMsg;
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("FetchLocalService=", "start bind time= " + System.currentTimeMillis() + ",isEnableFetchOutlineMsg=" + finalIsEnable);
                    // Checks that this service itself is running before binding; BIND_AUTO_CREATE
                    // creates FetchOutlineMsgService if it is not already running.
                    if (isServiceRunning(FetchOutlineMsgLocalService.class)) {
                        bindService(it, conn, Context.BIND_AUTO_CREATE);
                    }
                    Log.i("FetchLocalService=", "end bind time= " + System.currentTimeMillis());
                }
            });
        }
        // The start mode comes from the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }
}
