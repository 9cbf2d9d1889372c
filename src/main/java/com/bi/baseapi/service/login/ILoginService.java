package com.bi.baseapi.service.login;

import android.app.Activity;

/** Sign-in service of the base layer, looked up through Axis (the app's LoginServiceImpl, through its binder). */
public interface ILoginService {
    /** Shows the sign-in dialog over the given activity; from tells where it was opened from. */
    void showLoginDialog(Activity activity, int from);

    /** Handles a failed sign-in (message and code from the server) on the given activity. */
    void doLoginFail(Activity activity, String message, int code);
}
