package com.yy.pushsvc.register;

import android.content.Context;

/** A push channel's registration: true when a registration was started. */
public interface IRegister {
    boolean register(Context context, Object... args);
}
