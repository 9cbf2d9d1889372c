// Stand-in for the maker's push SDK unread-message dispatcher (com.yy.pushsvc.model.NotificationDispatcher),
// which no registry serves: the offline messages pulled from the push server (each {"msgId", "pushId",
// "payload"}) are handed to the app one by one as pushed messages, then the whole pull is acknowledged
// to the app's push callback.
package com.yy.pushsvc.model;

import android.content.Context;

import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class NotificationDispatcher {
    public static void dispacthUnreadMsg(Context context, String type, JSONArray msgs) {
        IPushCallback callback = YYPushCallBackManager.getInstance().getPushCallback();
        if (callback == null) {
            return;
        }
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            if (msg == null || !msg.has("payload")) {
                continue;
            }
            byte[] payload = msg.optString("payload").getBytes(StandardCharsets.UTF_8);
            YYPushMsgDispacher.getInstance().onPushMessageReceived(msg.optLong("msgId"), msg.optLong("pushId"),
                    payload, type, context, new HashMap<String, String>());
        }
        callback.onPushUnreadMsgReceived(context, type, msgs);
    }
}
