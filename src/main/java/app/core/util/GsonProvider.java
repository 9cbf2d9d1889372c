package app.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The one Gson instance the app shares (Retrofit's converter, GsonUtil, engine events).
 */
public final class GsonProvider {

    public static final Gson gson = new Gson();

    private GsonProvider() {
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
