// Stand-in for the Facebook Android SDK (facebook-core/facebook-share, not rebuilt here: sharing goes to the
// Facebook app through a plain ACTION_SEND intent), only the members the app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
