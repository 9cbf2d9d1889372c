/*
 * Declares the events the push SDK hands to the app. YYPushCallBackManager holds the one
 * IPushCallback that the SDK's dispatchers reach, so only the callback set last receives these
 * events.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;

import org.json.JSONArray;

import java.util.Map;

/**
 * The events the push SDK delivers to the app: binds, notifications, pass-through messages, offline
 * messages and tokens.
 */
public interface IPushCallback {
    void onAppBindRes(int code, String token, Context context);

    void onAppUnbindRes(int msgId, String msgAck, Context context);

    void onNotificationArrived(long msgId, byte[] payload, String channelInfo, Context context, int code);

    /**
     * Unlike the notification events, a pass-through message also carries its fields as a string
     * map.
     */
    void onPushMessageReceived(long msgId, byte[] payload, String channelInfo, Context context, Map<String, String> msg);

    /**
     * The unread-message event carries no message id or payload, only an ack string and the JSON
     * array of acks.
     */
    void onPushUnreadMsgReceived(Context context, String ackStr, JSONArray ackData);

    void onNotificationClicked(long msgId, byte[] payload, String channelInfo, Context context, int code);

    void onNotificationCancel(long msgId, byte[] payload, String channelInfo, Context context);

    void onTokenReceived(String token, byte[] tokenData, boolean code, Context context);
}
