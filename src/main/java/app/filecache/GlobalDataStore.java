/*
 * Process-wide static map; get casts unchecked, so a wrong expected type fails with
 * ClassCastException where the result is used.
 */
package app.filecache;

import java.util.HashMap;

public class GlobalDataStore {
    public static HashMap<String, Object> store = new HashMap<>();

    public static void put(String key, Object value) {
        store.put(key, value);
    }
    public static <T> T get(String key) {
        return (T)store.get(key);
    }
    public static void remove(String key) {
        store.remove(key);
    }
}
