/*
 * Registers nothing: register always returns false.
 */
package com.yy.pushsvc.register;

import android.content.Context;

public class RegisterJPush implements IRegister {

    private static final String TAG = "RegisterJPush";
    @Override
    public boolean register(Context context, Object... args) {
        return false;
    }
}
