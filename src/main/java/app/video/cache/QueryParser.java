/*
 * Turns a query string into a key-to-value map by splitting pairs on & and each pair at its first
 * =, keeping values as written, without decoding.
 */
package app.video.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class QueryParser {

    public static class QueryParams {

    }

    private QueryParser() {
        new HashMap<>();
    }

    public static ConcurrentHashMap<String, String> parseQuery(String query) {

        ConcurrentHashMap result = new ConcurrentHashMap();
        if (null != query && query.length() > 0) {

            String[] split = query.split("&");
            for (int i = 0; i < split.length; i++) {
                if (TextUtils.isEmpty(split[i])) {
                    continue;
                }
                // Limit 2 keeps later = signs in the value, so b=x=y gives key b and value x=y; a
                // segment with no = is skipped.
                String[] pair = split[i].split("=", 2);
                if (pair.length == 2) {
                    String key = pair[0];
                    if (null == key) {
                        continue;
                    }
                    // A repeated key keeps the last value seen.
                    result.put(key, pair[1]);
                }
            }
        }
        return result;
    }
}
