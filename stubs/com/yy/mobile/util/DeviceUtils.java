// Stand-in for com.yy.mobile.util.DeviceUtils of the maker's "yymobile" utility SDK (not served by any
// registry): facts about the device, read from android.os.Build and the default Locale.
package com.yy.mobile.util;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    /** The device model, e.g. "Pixel 6". */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** The Android release, e.g. "12". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The system language code, e.g. "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The locale as a web language tag, e.g. "en-US". */
    public static String getLocaleStringForWeb() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
