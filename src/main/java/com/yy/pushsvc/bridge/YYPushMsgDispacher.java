/*
 * Routes push broadcast intents through an ordered chain of intercepts held by a single shared
 * dispatcher. dispatch() offers the intent to each intercept in turn and stops at the first one
 * that returns true. The built-in intercepts read intent extras and call the dispatcher's on*
 * methods. Those methods log and then forward to the callback obtained from YYPushCallBackManager.
 * add() and addFirst() let callers replace a built-in intercept or extend the chain.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotifyInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

public class YYPushMsgDispacher {
    private final static String TAG = "YYPushMsgDispacher";

    /**
     * List order is the order intents are offered in, and it decides which intercept can claim an
     * intent first.
     */
    private LinkedList<IChainIntercept> list = new LinkedList<IChainIntercept>();

    public static class Holder {
        /**
         * Created when Holder is first touched, which happens on the first getInstance() call.
         */
        public static YYPushMsgDispacher dispacher = new YYPushMsgDispacher();

        private Holder() {
        }
    }

    public static YYPushMsgDispacher getInstance() {
        return Holder.dispacher;
    }

    /**
     * Replaces any intercept of the same runtime class, then appends. For example, adding a new
     * TokenIntercept to the default chain removes the old one and puts the new one last, after
     * NotificationArrivedIntercept. Subclasses have a different class and are not replaced.
     */
    public void add(IChainIntercept en) {
        try {
            for (IChainIntercept item : list) {
                if (item.getClass().equals(en.getClass())) {
                    list.remove(item);
                    // The break is needed: continuing the for-each after remove() would fail on
                    // the modified list.
                    break;
                }
            }

            // contains() uses equals(), so the same object is never stored twice.
            if (!list.contains(en)) {
                list.add(en);
            }
        } catch (Throwable ex) {
            PushLog.inst().log("YYPushMsgDispacher,add(),erro=" + ex);
        }

    }

    /**
     * Same replacement rule as add(), but the intercept goes to the head, so it sees each intent
     * before the built-in ones.
     */
    public void addFirst(IChainIntercept en) {
        try {
            for (IChainIntercept item : list) {
                if (item.getClass().equals(en.getClass())) {
                    list.remove(item);
                    break;
                }
            }

            if (!list.contains(en)) {
                list.addFirst(en);
            }
        } catch (Throwable ex) {
            PushLog.inst().log("YYPushMsgDispacher,addFirst(),erro=" + ex);
        }
    }

    /**
     * An exception from any intercept ends the walk; the remaining intercepts never see that
     * intent, and the error is only logged.
     */
    public final void dispatch(Context context, Intent intent) {
        try {
            for (IChainIntercept item : list) {
                boolean result = item.intercept(intent, context);
                PushLog.inst().log("YYPushMsgDispacher,dispatch()," + item.getClass().getName() + ",result = " + result);
                // true means the intent was consumed, so later intercepts are skipped.
                if (result) {
                    break;
                }
            }
        } catch (Throwable ex) {
            PushLog.inst().log("YYPushMsgDispacher,dispatch,erro=" + ex);
        }
    }

    public void onAppBindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppBindRes,account=" + account);
        YYPushCallBackManager.getInstance().getPushCallback().onAppBindRes(result, account, context);
    }

    public void onAppUnbindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppUnbindRes,account=" + account);
        YYPushCallBackManager.getInstance().getPushCallback().onAppUnbindRes(result, account, context);
    }

    public void onNotificationArrived(long msgID, long pushId, byte[] msgBody, String source, Context context, int efoxType) {
        PushLog.inst().log(TAG + ",onNotificationArrived,payload=" + new String(msgBody));
        Log.i(TAG, "onNotificationArrived,pushId=" + pushId);
        // pushId is only logged; the callback receives msgID, body, source and efoxType.
        YYPushCallBackManager.getInstance().getPushCallback().onNotificationArrived(msgID, msgBody, source, context, efoxType);
    }

    public void onNotificationClicked(long msgID, long pushId, byte[] payload, String source, Context context, int efoxType) {
        PushLog.inst().log(TAG + ",onNotificationClicked,msgID=" + msgID + ",pushId=" + pushId);
        Log.i(TAG, "onNotificationClicked,pushId=" + pushId);
        YYPushCallBackManager.getInstance().getPushCallback().onNotificationClicked(msgID, payload, source, context, efoxType);
    }

    public void onPushMessageReceived(long msgID, long pushId, byte[] msgBody, String source, Context context, Map<String, String> msgDataMap) {
        PushLog.inst().log(TAG + ",onPushMessageReceived,msgBody=" + new String(msgBody));

        IPushCallback callback = YYPushCallBackManager.getInstance().getPushCallback();
        ITemplateManager templateManager = YYPushCallBackManager.getInstance().getTemplateManager();
        // With optInnerOnShow set and a template manager present, the payload is shown as a
        // default notification and reported to the callback as arrived with efoxType 1. Otherwise
        // the raw message goes to onPushMessageReceived.
        if (AppInfo.instance().getOptConfig().optInnerOnShow && templateManager != null) {
            NotifyInfo msg = new NotifyInfo(pushId, msgID, source, new String(msgBody));
            templateManager.showDefaultNotification(context, msg);
            callback.onNotificationArrived(msgID, msgBody, source, context, 1);
        } else {
            callback.onPushMessageReceived(msgID, msgBody, source, context, msgDataMap);
        }
    }

    public void onTokenReceived(String type, byte[] token, boolean isOtherTokenType, Context context) {
        PushLog.inst().log(TAG + ",onTokenReceived,type=" + type + ",token=" + new String(token));
        YYPushCallBackManager.getInstance().getPushCallback().onTokenReceived(type, token, isOtherTokenType, context);
    }


    /**
     * Default chain order: transfer, token, bind, unbind, click, arrived.
     */
    private YYPushMsgDispacher() {
        list.add(new TransferIntercept());
        list.add(new TokenIntercept());
        list.add(new BindAccountIntercept());
        list.add(new UnBindAccountIntercept());
        list.add(new NotificationClickIntercept());
        list.add(new NotificationArrivedIntercept());
    }

    /**
     * Return true to stop the chain, or false to let the next intercept see the intent.
     */
    public interface IChainIntercept {
        boolean intercept(Intent intent, Context context);
    }

    /**
     * Inner (non-static) classes, so each intercept calls the enclosing dispatcher's on* methods
     * directly.
     */
    public class TransferIntercept implements IChainIntercept {
        private final static String TAG = "TransferIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            // Both the payload and the channel type must be present; otherwise the intent is left
            // for later intercepts.
            if (!intent.hasExtra("payload") || !intent.hasExtra("ChannelType")) {
                return false;
            }
            PushLog.inst().log(TAG + ".intercept intent contens payload.");

            // Missing ids default to 0.
            long msgID = intent.getLongExtra("MsgID", 0);
            long pushId = intent.getLongExtra("PushID", 0);
            byte[] msgBody = intent.getByteArrayExtra("payload");
            String source = intent.getStringExtra("ChannelType");
            Serializable serial = intent.getSerializableExtra("MsgData");
            // MsgData is cast unchecked to a string map; an absent extra passes null on to the
            // callback.
            onPushMessageReceived(msgID, pushId, msgBody, source, context, (Map<String, String>) serial);
            return true;
        }

    }

    public class TokenIntercept implements IChainIntercept {
        private final static String TAG = "TokenIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (!intent.hasExtra("token_key_v1")) {
                return false;
            }
            byte[] token = intent.getByteArrayExtra("token_key_v1");
            String tokenStr = new String(token);
            String tokentype = intent.getStringExtra("RealTokenType");
            // Returning false without a token type lets later intercepts examine the same intent.
            if (tokentype == null) {
                PushLog.inst().log(TAG + ".onReceive invalid token or push type or token type");
                return false;
            }

            PushLog.inst().log(TAG + ".onReceive intent contains token, token=" + tokenStr + ", tokentype = " + tokentype);
            // Any token type other than "yypush" is flagged as another token type; for example
            // "yypush" gives false and anything else gives true.
            onTokenReceived(tokentype, token, !tokentype.equals("yypush"), context);
            return true;
        }
    }

    public class BindAccountIntercept implements IChainIntercept {
        private final static String TAG = "BindAccountIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (!intent.hasExtra("RegPushAppRes")) {
                return false;
            }
            PushLog.inst().log(TAG + ".onReceive intent contains reg push app res.");
            // -1 is the default when no int value is stored under the key.
            int result = intent.getIntExtra("RegPushAppRes", -1);
            String account = intent.getStringExtra("account");
            onAppBindRes(result, account, context);
            return true;
        }

    }

    public class UnBindAccountIntercept implements IChainIntercept {
        private final static String TAG = "UnBindAccountIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (!intent.hasExtra("UnregPushAppRes")) {
                return false;
            }
            PushLog.inst().log(TAG + ".onReceive intent contains unreg push app res.");
            int result = intent.getIntExtra("UnregPushAppRes", -1);

            String account = intent.getStringExtra("account");
            onAppUnbindRes(result, account, context);
            return true;
        }

    }

    public class NotificationClickIntercept implements IChainIntercept {
        private final static String TAG = "NotificationClickInterc";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (intent == null) {
                return false;
            }
            String type = intent.getStringExtra("PushBroadcastType");
            if (type == null || !type.equals("NotificationClicked")) {
                return false;
            }

            long msgID = intent.getLongExtra("MsgID", 0);
            long pushId = intent.getLongExtra("PushID", 0);
            byte[] msgBody = intent.getByteArrayExtra("NotificationPayload");
            String source = intent.getStringExtra("ChannelType");
            // efoxType is 0 when the extra is missing.
            int efoxType = intent.getIntExtra("YY_EFOX_TYPE", 0);

            PushLog.inst().log(TAG + ".onReceive notification is clicked=" + msgID);
            onNotificationClicked(msgID, pushId, msgBody, source, context, efoxType);
            return true;

        }

    }

    public class NotificationArrivedIntercept implements IChainIntercept {
        private final static String TAG = "NotificationArrivedInte";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (intent == null) {
                return false;
            }

            String type = intent.getStringExtra("PushBroadcastType");
            if (type == null || !type.equals("NotificationArrived")) {
                return false;
            }

            long msgID = intent.getLongExtra("MsgID", 0);
            long pushId = intent.getLongExtra("PushID", 0);
            byte[] msgBody = intent.getByteArrayExtra("NotificationPayload");
            String source = intent.getStringExtra("ChannelType");
            PushLog.inst().log(TAG + ".onReceive notification is arrived=" + msgID);
            // Arrived notifications always report efoxType 0, unlike the optInnerOnShow path,
            // which reports 1.
            onNotificationArrived(msgID, pushId, msgBody, source, context, 0);
            // Returns false even after handling, so any intercepts placed after this one by add()
            // still receive the intent.
            return false;

        }

    }

}
