package app.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yy.mobile.util.log.MLog;

import app.core.util.GsonProvider;

import java.lang.reflect.Type;

/**
 * 基于Gson解析json字符串到POJO
 */
public class GsonUtil {

    /**
     * Shares the single Gson instance from GsonProvider, so every call here uses the same
     * configuration.
     */
    public static final Gson gson = GsonProvider.gson;

    public GsonUtil() {
    }

    public static <T> T fromJsonWith(Gson gson, String json, Class<T> objectClazz) {
        Object result = null;

        // Only JsonSyntaxException is caught, logged, and turned into a null result; other
        // exceptions still propagate.
        try {
            result = gson.fromJson(json, objectClazz);
        } catch (JsonSyntaxException e) {
            MLog.error("GsonUtil", e);
        }

        return (T) result;
    }

    public static <T> T fromJson(String json, Class<T> objectClazz) {
        return fromJsonWith(gson, json, objectClazz);
    }

    /**
     * For generic types (a TypeToken's type); like fromJson(String, Class), a syntax error is
     * logged and gives null.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            MLog.error("GsonUtil", e);
            return null;
        }
    }

    /**
     * Unlike fromJson, parse errors are not caught here and reach the caller.
     */
    public static <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }


    public static String toJsonWith(Gson gson, Object src) {
        return gson.toJson(src);
    }

    public static String toJson(Object src) {
        return toJsonWith(gson, src);
    }

    /**
     * The JSON text of an event object, as the effect engine takes it.
     */
    public static String jsonObjToString(Object src) {
        return toJsonWith(gson, src);
    }
}
