// Stand-in for the maker's push SDK token store (com.yy.pushsvc.model.TokenStore), which no registry
// serves: keeps the push token of each channel and the bound account for the process, and hands a new
// token or an unbind result to the app through the SDK's dispatcher. Called members only.
package com.yy.pushsvc.model;

import android.content.Context;

import com.yy.pushsvc.bridge.YYPushMsgDispacher;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStore {
    private static final TokenStore INSTANCE = new TokenStore();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile long bindAccount;
    private volatile String jiGuangPushSwitch = "";

    public static TokenStore getInstance() {
        return INSTANCE;
    }

    public long getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(long account) {
        bindAccount = account;
    }

    public void removeBindInfo() {
        bindAccount = 0;
    }

    public void removeDeviceinfo() {
        tokens.remove("yypush");
    }

    public String getTokenID() {
        return token("yypush");
    }

    public String getFcmToken() {
        return token("FCM");
    }

    /** The token of the phone maker's own channel (Huawei, Xiaomi), "" when there is none. */
    public String getSysToken() {
        String hms = token("HMS");
        return hms.isEmpty() ? token("XIAOMI") : hms;
    }

    public String getUMengToken() {
        return token("UMENG");
    }

    /** One bit per channel that has a token: yypush 1, FCM 2, system 4, UMeng 8. */
    public int getTokenMask() {
        return (getTokenID().isEmpty() ? 0 : 1) | (getFcmToken().isEmpty() ? 0 : 2)
                | (getSysToken().isEmpty() ? 0 : 4) | (getUMengToken().isEmpty() ? 0 : 8);
    }

    private String token(String type) {
        String t = tokens.get(type);
        return t == null ? "" : t;
    }

    public void dispatchToken(Context context, String type, String token) {
        if (token == null) {
            return;
        }
        tokens.put(type, token);
        YYPushMsgDispacher.getInstance().onTokenReceived(type, token.getBytes(StandardCharsets.UTF_8),
                !"yypush".equals(type), context);
    }

    public void dispatchUnBindRes(Context context, int appId, String account, int resCode) {
        YYPushMsgDispacher.getInstance().onAppUnbindRes(resCode, account, context);
    }

    public void saveJiGuangPushSwitchToDb(Context context, String value) {
        jiGuangPushSwitch = value;
    }
}
