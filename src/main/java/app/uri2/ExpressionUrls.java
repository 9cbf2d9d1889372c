package app.uri2;

import com.bi.baseapi.uriprovider.Env;
import com.yy.mobile.util.log.MLog;

/**
 * Holds the expression API address as a format string; the %s receives the version before use.
 */
public class ExpressionUrls {
    public static String url = orLocalServer("http://emoji-api.example/expression/common?channel=CHANNEL_ID&os=2&version=%s");

    public static void init(Env env) {
        MLog.info("UriProvider", "init Env=" + env);
        // Only Dev and Product switch the address; any other Env leaves the current value.
        if (env == Env.Dev) {
            useTestUrl();
        } else if (env == Env.Product) {
            useProductUrl();
        }
    }

    public static void useTestUrl() {
        url = orLocalServer("https://emoji-api-test.example/expression/common?channel=TEST_CHANNEL_ID&os=2&version=%s");
    }

    public static void useProductUrl() {
        url = orLocalServer("http://emoji-api.example/expression/common?channel=CHANNEL_ID&os=2&version=%s");
    }

    /**
     * The setting "vfly.server.url" (the local stand-in server of tests and the start command) points
     * the sticker list at that server, which answers it as its route expression/common.
     */
    private static String orLocalServer(String url) {
        String serverUrl = System.getProperty("vfly.server.url");
        if (serverUrl == null || serverUrl.isEmpty()) {
            return url;
        }
        return serverUrl + "/index.php?r=expression/common&channel=CHANNEL_ID&os=2&version=%s";
    }
}
