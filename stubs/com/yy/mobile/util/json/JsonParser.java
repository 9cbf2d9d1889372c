// Stand-in for com.yy.mobile.util.json.JsonParser of the maker's "yy" mobile SDK (no registry serves
// it): turns a Gson JSON array (or its text) into a list of beans, and a bean into JSON text, handing the work to Gson.
package com.yy.mobile.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /** Each element of the array as a T; a null array gives an empty list. */
    public static <T> List<T> parseJsonList(JsonArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }

    /** Each element of the JSON array text as a T. */
    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        return parseJsonList(com.google.gson.JsonParser.parseString(json).getAsJsonArray(), clazz);
    }

    /** The bean as JSON text ("null" for null). */
    public static String toJson(Object bean) {
        return GSON.toJson(bean);
    }
}
