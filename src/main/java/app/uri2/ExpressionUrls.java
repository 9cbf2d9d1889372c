package app.uri2;

import com.bi.baseapi.uriprovider.Env;
import com.yy.mobile.util.log.MLog;

/**
 * Holds the expression API address as a format string; the %s receives the version before use.
 */
public class ExpressionUrls {
    public static String url = "http://emoji-api.example/expression/common?channel=CHANNEL_ID&os=2&version=%s";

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
        url = "https://emoji-api-test.example/expression/common?channel=TEST_CHANNEL_ID&os=2&version=%s";
    }

    public static void useProductUrl() {
        url = "http://emoji-api.example/expression/common?channel=CHANNEL_ID&os=2&version=%s";
    }
}
