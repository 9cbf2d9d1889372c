package app.basic.util;

/**
 * Which server environment the app talks to: the test environment when the system property
 * "vfly.env" is "test", else production.
 */
public final class EnvUtil {
    private EnvUtil() {
    }

    public static boolean isTestEnv() {
        return "test".equals(System.getProperty("vfly.env"));
    }

    public static boolean isTestServer() {
        return isTestEnv();
    }

    public static boolean isTest() {
        return isTestEnv();
    }

    public static boolean isDebug() {
        return isTestEnv();
    }
}
