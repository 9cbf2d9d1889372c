/*
 * Thin Gson wrappers that turn JSON text into objects and back, creating a new Gson per call.
 */
package app.util4

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * @desc Json转换的工具类~[Gson]
 */


fun <T> fromJson3(jsonStr: String, clazz: Class<T>): T? {
    return Gson().fromJson(jsonStr, clazz)
}

fun <T> fromJson2(jsonStr: String, type: Type): T? {
    return Gson().fromJson<T>(jsonStr, type)
}

fun toJson2(any: Any): String? {
    return Gson().toJson(any)
}
