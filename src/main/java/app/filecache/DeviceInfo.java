package app.filecache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.log.Logger2;
import app.common.util.PrefsUtil;
import app.device.DeviceIdUtils;

import com.ai.fly.base.R;
import com.bi.basesdk.AppService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.TelephonyUtils;
import com.yy.mobile.util.VersionUtil;

import java.util.Locale;

import app.log.Logger;
import tv.athena.core.axis.Axis;

/**
 * Static helpers that cache device and app details in public fields. Each field is filled on first
 * use.
 */
public class DeviceInfo {
    /**
     * Order of preference: the in-memory server country, then the stored preference, then the SIM
     * country, then the system locale country.
     */
    public static String getCountry() {
        if (!TextUtils.isEmpty(serverCountry)) {
            return serverCountry;
        }

        String country = PrefsUtil.getString(R.string.pre_key_server_country, "");
        if (!TextUtils.isEmpty(country)) {
            // The raw stored value is cached, so later calls return it as stored, not uppercased.
            serverCountry = country;
            return serverCountry.toUpperCase();
        }

        // The SIM and system results are not cached in serverCountry.
        String sim = TelephonyUtils.getSimCountry(RuntimeContext.getApplicationContext());
        if (!TextUtils.isEmpty(sim)) {
            return sim.toUpperCase();
        } else {
            return getSysCountry();
        }
    }


    public static String getDeviceId() {
        String localDevId = DeviceIdUtils.getDeviceId(RuntimeContext.getApplicationContext());
        // Never returns null. A missing id becomes "".
        return localDevId == null ? "" : localDevId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return getSysLanguage();
    }

    public static String getScreenResolution() {
        DisplayMetrics displayMetrics = RuntimeContext.getApplicationContext().getResources().getDisplayMetrics();
        return String.valueOf(displayMetrics.widthPixels) + "x"
                + String.valueOf(displayMetrics.heightPixels);
    }

    public static String sysCountry;

    /**
     * 获取系统国家/区域.对应的api为Locale.getCountry(),一般来说是国家/区域的two-letter ISO 3166-1 alpha-2 country code
     * 取决于该国家/区域在手机语言设置中的排列顺序
     *
     * @return Locale.getCountry()
     */
    public static String getSysCountry() {
        // getSysCountry and getSysLanguage both fill sysCountry and sysLanguage, so a call to
        // either one warms both caches.
        if (sysCountry != null) {
            return sysCountry;
        }
        try {
            Locale mLocale;
            // From API 24 this takes the first locale in the user's list. Older versions have a
            // single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLocale = RuntimeContext.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                mLocale = RuntimeContext.getApplicationContext().getResources().getConfiguration().locale;
            }
            sysCountry = mLocale.getCountry();
            sysLanguage = mLocale.getLanguage();
            Logger2.debug("CommonUtils", "sSysCountry=" + sysCountry);
            return sysCountry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the cache stays null, so the next call tries again.
        return "";
    }

    public static String sysLanguage;

    public static String getSysLanguage() {
        if (sysLanguage != null) {
            return sysLanguage;
        }
        try {
            Locale mlocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mlocale = RuntimeContext.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                mlocale = RuntimeContext.getApplicationContext().getResources().getConfiguration().locale;
            }
            sysCountry = mlocale.getCountry();
            sysLanguage = mlocale.getLanguage();
            return sysLanguage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getOsSdkInt() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String userAgent;

    /**
     * Format is flavor&version-code&adr, plus &channel when present. For example:
     * "nz&1.0.0-10&adr". On any exception "" is cached and never rebuilt.
     */
    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        try {
            PackageManager pm = RuntimeContext.getApplicationContext().getPackageManager();
            StringBuilder sb = new StringBuilder();
            // Also fills the static appVersion and versionCode as a side effect.
            appVersion = getAppVersion();
            versionCode = getVersionCode();
            sb.append(getPackageFlavor())
                    .append('&')
                    .append(appVersion)
                    .append('-')
                    .append(versionCode)
                    .append('&')
                    .append("adr");
            ApplicationInfo appInfo = pm.getApplicationInfo(RuntimeContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = appInfo.metaData;
            if (b != null) {
                // The channel is appended only when the meta-data bundle exists and the value is
                // non-empty.
                String channel = b.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    sb.append('&').append(channel);
                }
            }
            userAgent = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            userAgent = "";
        }
        return userAgent;
    }

    public static int versionCode = -1;

    //如果获取失败，默认1
    public static int getVersionCode() {
        // -1 means not yet fetched, and any positive value is cached. The fallback 1 is positive,
        // so a failure is cached too.
        if (versionCode > 0) {
            return versionCode;
        }
        try {
            PackageManager pm = RuntimeContext.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(RuntimeContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 1;
        }
        return versionCode;
    }

    public static String versionCodeStr;

    public static String getVersionCodeStr() {
        // Built once. A later change to versionCode does not reach this string.
        if (null == versionCodeStr) {
            versionCodeStr = String.valueOf(getVersionCode());
        }
        return versionCodeStr;
    }

    public static String appVersion;

    public static String getAppVersion() {
        if (appVersion != null) {
            return appVersion;
        }

        try {
            appVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionNameWithoutSnapshot();
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "";
        }
        // The version ends up in a header value. A name with control or non-ASCII characters is
        // replaced by "0.0.0".
        if (!isValidHeaderValue(appVersion)) {
            appVersion = "0.0.0";
        }
        return appVersion;
    }

    public static String getPackageFlavor() {
        // Falls back to "Bfly" when the service is missing or no check matches. Checks run in
        // order and the first match wins.
        AppService appService = Axis.Companion.getService(AppService.class);
        String ret = "Bfly";
        if (appService != null) {
            if (appService.isNoizzPkg()) {
                ret = "nz";
            } else if (appService.isVFlyPkg()) {
                // vfly包
                ret = "Bfly";
            } else if (appService.isIFlyPkg()) {
                ret = "ifly";
            } else if (appService.isMvBitPkg()) {
                ret = "vmaster";
            }
        }

        return ret;
    }

    /**
     * Starts as "" rather than null, so the isEmpty checks cover both cases.
     */
    public static String serverCountry = "";

    public static void setServerCountry(String country) {
        // null or empty input is ignored and the previous value is kept. Otherwise the value is
        // updated both in memory and in preferences.
        if (TextUtils.isEmpty(country)) {
            return;
        }
        serverCountry = country;

        PrefsUtil.putString(R.string.pre_key_server_country, country);
    }

    /**
     * Checks if is valid header value.
     *
     * @param name the name
     * @return true, if is valid header value
     */
    public static boolean isValidHeaderValue(String name) {
        // Allows tab and printable ASCII from 0x20 to 0x7E. Other control characters, 0x7F and
        // every non-ASCII character are rejected, so "1.2é" fails at index 3. A null argument
        // throws.
        int len = name.length();
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (c <= 0x1F && c != 0x09 || c >= 0x7F) {
                Logger.log("Header", okhttp3.internal.Util.format("Unexpected char %#04x at %d value: %s", (int) c, i, name));
                return false;
            }
        }
        return true;
    }

    public static boolean isRtlLocale() {
        return androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    /**
     * Expects "left,top,right,bottom" as floats, each truncated toward zero: "1.9,2,3.5,4" gives
     * (1,2,3,4). All four values are parsed before set is called, so bad input leaves an all-zero
     * Rect.
     */
    public static Rect parseRect(String parseStr) {
        Rect rect = new Rect();
        try {
            String[] array = parseStr.split(",");
            rect.set((int) Float.parseFloat(array[0]),
                    (int) Float.parseFloat(array[1]),
                    (int) Float.parseFloat(array[2]),
                    (int) Float.parseFloat(array[3]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }
}
