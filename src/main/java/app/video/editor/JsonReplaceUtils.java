/*
 * Writes a value into a Gson tree at paths listed in a rule array, editing the given tree in place
 * and returning the same element. replaceJsonValues walks each rule's dotted key through objects
 * and indexed arrays until it reaches a primitive. It then replaces that primitive with the
 * keyword, a slice of it, or a stored template with one placeholder replaced.
 * replaceJsonValuesFromString is the String-keyword entry point and only reorders the arguments.
 */
package app.video.editor;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import androidx.annotation.NonNull;

public class JsonReplaceUtils {

    /**
     * 把 JsonObject 中某个字段的值，替换成欲替换的值
     *
     * @param jsonObject   要替换的json对象
     * @param replaceVales 替换值的数组对象 JsonArray
     */
    public static JsonElement replaceJsonValues(JsonElement jsonObject, Object keyword, JsonArray replaceVales) {

        // The input is returned unchanged when the keyword or rule array is null or empty, or when
        // the keyword is not a String, Float or Integer.
        if (keyword == null || replaceVales == null || replaceVales.isJsonNull() || replaceVales.size() <= 0) return jsonObject;

        if (!(keyword instanceof String) && !(keyword instanceof Float) && !(keyword instanceof Integer)) {
            return jsonObject;
        }

        boolean hasKeyword = (keyword instanceof String);

        //处理配置
        for (JsonElement jsonElement : replaceVales) {
            // Each rule is an object with key (the dotted path), replace_value (a placeholder,
            // where "" means replace the whole value) and, for String keywords, start_index and
            // end_index. A missing field makes getAsJsonPrimitive return null, so the call throws.
            Object valueToReplace = keyword;

            if (hasKeyword) {
                //sub
                String text = (String) keyword;
                int startIndex = jsonElement.getAsJsonObject().getAsJsonPrimitive("start_index").getAsInt();
                int endIndex = jsonElement.getAsJsonObject().getAsJsonPrimitive("end_index").getAsInt();
                // The slice is used only for a valid range inside the text; otherwise the whole
                // keyword is written. For "HelloWorld", 0..5 gives "Hello", while 5..20 fails the
                // end check and keeps "HelloWorld".
                if (startIndex < endIndex && startIndex < text.length() && endIndex < text.length() + 1) {
                    valueToReplace = text.substring(startIndex, endIndex);
                }
            }

            String jsonPath = jsonElement.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
            String oldValue = jsonElement.getAsJsonObject().getAsJsonPrimitive("replace_value").getAsString();

            if (jsonPath != null) {
                // A segment is a plain key, name[i] for element i of array name, or [i] when the
                // current element is itself an array. For example, "layers[2].text" selects field
                // text of the third element of layers.
                String[] keys = jsonPath.split("\\.");
                if (keys.length > 0) {
                    JsonElement currentObject = jsonObject;
                    for (String key : keys) {
                        // for get index of json array which has tag: ${key}[${index}]
                        int indexStart = key.indexOf("[");
                        int indexEnd = key.indexOf("]");
                        String index = null;
                        if (indexStart != -1 && indexEnd != -1 && indexStart < indexEnd) {
                            index = key.substring(indexStart + 1, indexEnd);
                        }

                        int realIndex = -1;
                        if (index != null) {
                            try {
                                // A non-numeric index is logged and leaves realIndex at -1, so the
                                // segment, brackets included, is then looked up as a plain key.
                                realIndex = Integer.parseInt(index);
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (realIndex != -1) {
                            String orgKey = key.substring(0, indexStart);
                            JsonElement arrayObject = currentObject;
                            JsonElement tempObject = null;
                            if (!TextUtils.isEmpty(orgKey)) {
                                arrayObject = currentObject.getAsJsonObject().getAsJsonArray(orgKey);
                                // getAsJsonArray returns null for a missing name, which ends this
                                // rule at the null check below; an index past the end throws from
                                // JsonArray.get.
                                tempObject = arrayObject != null ? arrayObject.getAsJsonArray().get(realIndex) : null;
                            } else {
                                tempObject = currentObject.getAsJsonArray().get(realIndex);
                            }
                            // 数组元素作为下一个层级
                            currentObject = tempObject;

                            if (tempObject == null) {
                                break;
                            }

                            // A primitive element is replaced inside its array and the walk stops.
                            // An object or array element becomes the level used by the next
                            // segment.
                            if (tempObject.isJsonPrimitive()) {
                                if (keyword instanceof String) {
                                    if (oldValue.equals("")) {
                                        arrayObject.getAsJsonArray().set(realIndex, new JsonPrimitive((String) valueToReplace));
                                    } else {
                                        // In template mode, the first time a path is seen its
                                        // original text is stored on the root object, using the
                                        // whole path string as the key, and later calls rebuild
                                        // from that stored text. With path "a.b", value "Hi
                                        // {name}", replace_value "{name}" and keyword "Ann", the
                                        // root gains "a.b": "Hi {name}" and the value becomes "Hi
                                        // Ann". A second call with "Bob" then gives "Hi Bob".
                                        if (jsonObject.getAsJsonObject().has(jsonPath)) {
                                            String keepTemplate = jsonObject.getAsJsonObject().getAsJsonPrimitive(jsonPath).getAsString();
                                            if (!TextUtils.isEmpty(keepTemplate) && keepTemplate.contains(oldValue)) {
                                                arrayObject.getAsJsonArray().set(realIndex, new JsonPrimitive(keepTemplate.replace(oldValue, (String) valueToReplace)));
                                            }
                                        } else {
                                            jsonObject.getAsJsonObject().add(jsonPath, new JsonPrimitive(tempObject.getAsString()));
                                            arrayObject.getAsJsonArray().set(realIndex, new JsonPrimitive(tempObject.getAsString().replace(oldValue, (String) valueToReplace)));
                                        }
                                    }

                                } else if (keyword instanceof Integer) {
                                    // Numeric keywords are never sliced, so the whole Integer or
                                    // Float replaces the value.
                                    arrayObject.getAsJsonArray().set(realIndex, new JsonPrimitive((Integer) valueToReplace));
                                } else if (keyword instanceof Float) {
                                    arrayObject.getAsJsonArray().set(realIndex, new JsonPrimitive((Float) valueToReplace));
                                }
                                break;
                            }

                        } else {
                            // 获取当前层级的对象
                            JsonElement tempObject = currentObject.getAsJsonObject().get(key);
                            // A missing key ends this rule without changes; later rules still run.
                            if (tempObject == null) {
                                break;
                            }
                            // Reaching a primitive replaces it here; only objects and arrays move
                            // currentObject down a level.
                            if (tempObject.isJsonPrimitive()) {
                                if (keyword instanceof String) {
                                    if (oldValue.equals("")) {
                                        currentObject.getAsJsonObject().add(key, new JsonPrimitive((String) valueToReplace));
                                    } else {
                                        // Same template handling as the array branch: the stored
                                        // original text is used, and if it lacks the placeholder
                                        // the value stays as it is.
                                        if (jsonObject.getAsJsonObject().has(jsonPath)) {
                                            String keepTemplate = jsonObject.getAsJsonObject().getAsJsonPrimitive(jsonPath).getAsString();
                                            if (!TextUtils.isEmpty(keepTemplate) && keepTemplate.contains(oldValue)) {
                                                currentObject.getAsJsonObject().add(key, new JsonPrimitive(keepTemplate.replace(oldValue, (String) valueToReplace)));
                                            }
                                        } else {
                                            jsonObject.getAsJsonObject().add(jsonPath, new JsonPrimitive(tempObject.getAsString()));
                                            currentObject.getAsJsonObject().add(key, new JsonPrimitive(tempObject.getAsString().replace(oldValue, (String) valueToReplace)));
                                        }
                                    }
                                } else if (keyword instanceof Integer) {
                                    currentObject.getAsJsonObject().add(key, new JsonPrimitive((Integer) valueToReplace));
                                } else if (keyword instanceof Float) {
                                    currentObject.getAsJsonObject().add(key, new JsonPrimitive((Float) valueToReplace));
                                }
                            } else {
                                // 更新currentObject指向下一个层级，以便下一次迭代使用
                                currentObject = tempObject;
                            }
                        }
                    }
                }
            }
        }

        return jsonObject;
    }

    /**
     * 把 JsonObject 中某个字段的值，替换成欲替换的值
     *
     * @param keyword      文本内容
     * @param jsonObject   要替换的json对象
     * @param replaceVales 替换值的数组对象 JsonArray
     */
    public static JsonElement replaceJsonValuesFromString(String keyword, @NonNull JsonElement jsonObject, @NonNull JsonArray replaceVales) {

        // A null keyword makes the delegate return the tree unchanged.
        return replaceJsonValues(jsonObject, keyword, replaceVales);
    }
}
