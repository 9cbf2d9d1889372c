/*
 * Persists and reads which server environment the app talks to. Builds that are not debuggable
 * always get Env.Product. Debuggable builds read a saved ordinal that defaults to Env.Dev.
 * setUriSetting saves the choice, re-initialises the URI provider service and notifies environment
 * listeners, in that order.
 */
package com.bi.basesdk;

import com.bi.baseapi.uriprovider.Env;
import com.bi.baseapi.uriprovider.IUriProviderCore;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.pref.CommonPref;

import app.base.api.env.UriEnvNotifier;

import app.log.Logger;

import tv.athena.core.axis.Axis;

@DontProguardClass
public class EnvUriSetting {


    private static final String KEY_URI_SETTING = "PREF_URI_SETTING";
    private static final String TAG = "Env";

    public static Env getUriSetting() {
        int ordinal = Env.Product.ordinal();

        if (BasicConfig.getInstance().isDebuggable()) {
            // The saved value is an ordinal, so reordering the Env constants changes which
            // environment an existing saved value selects.
            ordinal = CommonPref.instance().getInt(KEY_URI_SETTING, Env.Dev.ordinal());
            Logger.info(TAG, "getUriSetting ordinal=" + ordinal);
        }
        return Env.values()[ordinal];
    }

    public static boolean isTest() {
        return getUriSetting() == Env.Dev;
    }

    public static void setUriSetting(Env uri) {
        Logger.info(TAG, "setUriSetting uri=" + uri);
        // A null env is not saved, but it is still passed to the provider and the notifier below.
        if (uri != null) {
            CommonPref.instance().putInt(KEY_URI_SETTING, uri.ordinal());
        }
        Axis.Companion.getService(IUriProviderCore.class).uriProviderInit(uri);
        UriEnvNotifier.notifyEnvChanged(uri);
    }
}
