package app.basic.util;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.pref.CommonPref;

/**
 * Which server environment the app talks to. Release builds always use the production servers;
 * a debuggable build uses the test servers once "PREF_TEST_SERVER" is switched on.
 */
public final class EnvUtil {

    public static final String KEY_TEST_SERVER = "PREF_TEST_SERVER";

    private EnvUtil() {
    }

    public static boolean isDebug() {
        return BasicConfig.getInstance().isDebuggable();
    }

    public static boolean isTestServer() {
        return isDebug() && CommonPref.instance().getBoolean(KEY_TEST_SERVER, false);
    }

    public static boolean isTest() {
        return isTestServer();
    }

    public static boolean isTestEnv() {
        return isTestServer();
    }

    /** Switches a debuggable build between test and production servers. */
    public static void setTestServer(boolean test) {
        CommonPref.instance().putBoolean(KEY_TEST_SERVER, test);
    }
}
