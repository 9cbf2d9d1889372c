/*
 * Collects app identity strings for requests: locale country and language, version name and code,
 * package flavor and install channel. Each getter caches its result in a static field on first
 * success, with no locking, so concurrent first calls may both compute it. getCountry and
 * getLanguage read the same locale and fill both caches. getFullInfo and getRequestParams are
 * built from the other getters. getVersionName falls back to "0.0.0" when its value holds a
 * character that isValidHeaderValue rejects.
 */
package app.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bi.basesdk.AppService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.util.VersionUtil;

import java.util.Locale;

import okhttp3.internal.Util;

import app.log.Logger;

import tv.athena.core.axis.Axis;

import app.core.naming.ClickUtils;
import app.util3.DeviceInfoUtil;

/**
 * 获取app信息，版本号，版本名称，渠道等
 */
public class AppInfo2 {
  /**
   * -1 means not yet read; getVersionCode treats only values above 0 as cached.
   */
  private static int versionCode = -1;
  private static String appVersion;
  private static String country;
  private static String language;
  private static String fullInfo;
  private static String requestParams;

  /**
   * The values getPackageFlavor may return.
   */
  public @interface Flag {
    String NZ = "nz";
    String BFLY = "Bfly";
    String IFLY = "ifly";
  }

  public static String getAppTag() {
      return getPackageFlavor();
  }

  /**
   * 获取设备信息
   */
  public static String getDeviceInfo() {
    return DeviceInfoUtil.getDeviceInfo(RuntimeContext.getContext());
  }

    /**
     * request params
     */
    public static String getRequestParams() {
        // Caches only a non-empty result; flavor Bfly and language en give "&Bfly&en".
        if (TextUtils.isEmpty(requestParams)) {
            requestParams = "&" + getAppTag() + "&" + getLanguage();
        }
        return requestParams;
    }


  /**
   * 获取国家信息 US CN .etc
   *
   * @return 返回国家
   */
  public static String getCountry() {
    if (country != null) {
      return country;
    }

    try {
      Locale locale;
      // API 24 and later expose a locale list, and its first entry is the primary locale.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        locale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
      } else{
        //noinspection deprecation
        locale = RuntimeContext.getContext().getResources().getConfiguration().locale;
      }
      // Fills the language cache as well, so a later getLanguage call returns without reading the
      // configuration again.
      country = locale.getCountry();
      language = locale.getLanguage();
      Logger.info("CommonUtils", "sSysCountry=" + country);
      return country;
    } catch (Exception e) {
      e.printStackTrace();
      // Both caches stay null on failure, so the next call tries again.
      return "";
    }
  }

  /**
   * 获取系统语言信息 en、zh .etc
   *
   * @return 返回语言
   */
  public static String getLanguage() {
    if (language != null) {
      return language;
    }

    try {
      Locale locale;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        locale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
      } else{
        //noinspection deprecation
        locale = RuntimeContext.getContext().getResources().getConfiguration().locale;
      }
      country = locale.getCountry();
      language = locale.getLanguage();
      return language;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 获取平台，版本名称，版本号，渠道信息的组合
   *
   * @return 返回信息
   */
  public static String getFullInfo() {
    if (fullInfo != null) {
      return fullInfo;
    }

    try {
      PackageManager pm = RuntimeContext.getContext().getPackageManager();
      final StringBuilder sb = new StringBuilder();
      appVersion = getVersionName();
      versionCode = getVersionCode();
      final String packageFlavor = getPackageFlavor();

      sb.append(packageFlavor);
      sb.append("&");
      // With flavor Bfly, version 1.2.3, code 45 and channel abc the result is
      // "Bfly&1.2.3-45&adr&abc"; with no channel the last part is left off.
      sb.append(appVersion).append('-').append(versionCode);
      sb.append('&');
      sb.append("adr");
        // A failure here, after the builder is filled, still goes to the catch and caches an empty
        // string.
        Bundle bundle = pm.getApplicationInfo(RuntimeContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (bundle != null) {
            final String channelCode = bundle.getString("UMENG_CHANNEL");
            if (!TextUtils.isEmpty(channelCode)) {
                sb.append('&').append(channelCode);
            }
        }

      fullInfo = sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
      // An empty string is not null, so a failed build stays cached and is not retried.
      fullInfo = "";
    }

    return fullInfo;
  }

  public static int getVersionCode() {
    // A code of 0 or less does not count as cached and is read again on each call.
    if (versionCode > 0) {
      return versionCode;
    }

    try {
      PackageManager pm = RuntimeContext.getContext().getPackageManager();
      PackageInfo pkgInfo = pm.getPackageInfo(RuntimeContext.getPackageName(), 0);
      versionCode = pkgInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
      // 1 is cached on failure, so the package manager is not queried again.
      versionCode = 1;
    }

    return versionCode;
  }

  /** The app's version name (same as getVersionName). */
  public static String getVersion() {
    return getVersionName();
  }

  public static String getVersionName() {
    if (appVersion != null) {
      return appVersion;
    }

    try {
      appVersion = VersionUtil.getLocalVer(RuntimeContext.getContext()).getVersionNameWithoutSnapshot();
    } catch (Exception e) {
      e.printStackTrace();
      appVersion = "";
    }

    // Only a name with a rejected character becomes "0.0.0"; an empty name passes the check and
    // stays empty.
    if (!isValidHeaderValue(appVersion)) {
      appVersion = "0.0.0";
    }

    return appVersion;
  }

  public static @AppInfo2.Flag
  String getPackageFlavor() {
    // Checks run in the order NZ, BFLY, IFLY, and the first match wins; BFLY is also returned when
    // no AppService is registered or none match.
    final Axis.Companion axis = Axis.Companion;
      final AppService service = axis.getService(AppService.class);
      if (service != null) {
          if (service.isNoizzPkg()) return AppInfo2.Flag.NZ;
          if (service.isVFlyPkg()) return AppInfo2.Flag.BFLY;
          if (service.isIFlyPkg()) return AppInfo2.Flag.IFLY;
      }
    return AppInfo2.Flag.BFLY;
  }

  private static boolean isValidHeaderValue(String str) {
    for (int i = 0, length = str.length(); i < length; i++) {
      char c = str.charAt(i);
      // Rejects control characters other than tab, DEL and every non-ASCII character, so the value
      // can be sent as an HTTP header.
      if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
        Logger.warn("Header", Util.format("Unexpected char %#04x at %d value: %s", (int) c, i, str));
        return false;
      }
    }
    return true;
  }
}
