package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;

/**
 * Xiaomi push registration. The Xiaomi push client library is not part of this app, so no
 * registration is attempted for this channel (as for JPush).
 */
public class RegisterMipush implements IRegister {
    @Override
    public boolean register(Context context, Object... args) {
        PushLog.inst().log("RegisterMipush- register: no Xiaomi push client in this app");
        return false;
    }
}
