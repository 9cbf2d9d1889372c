package com.ai.fly.launch;

import android.app.Activity;
import android.app.KeyguardManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyguardManager;

/**
 * The host's lock screen (a Robolectric shadow named in robolectric.properties): as on a phone, an
 * activity may ask to dismiss the lock screen without a callback; Robolectric's shadow called back on
 * a null one.
 */
@Implements(KeyguardManager.class)
public class HostKeyguard extends ShadowKeyguardManager {

    @Implementation
    @Override
    protected void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
        super.requestDismissKeyguard(activity, callback != null ? callback : new KeyguardManager.KeyguardDismissCallback() {});
    }
}
