/*
 * Writes one input value into a Gson tree at the paths listed in a replace-key array, changing the
 * tree in place. Each entry holds key (a dot path whose segments may end in [n]), replace_value (a
 * tag) and, for string inputs, start_index and end_index that pick a substring. A string with an
 * empty tag overwrites the target primitive; otherwise the tag inside the target's text is
 * replaced. The text before the first replacement is stored in the root object itself, so later
 * calls substitute into that original and not into earlier output. applyStringReplacements passes
 * the same root through and returns it.
 */
package app.velrenix.helper;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import androidx.annotation.NonNull;

/**
 * JsonReplacer class. 使用Gson实现Java版的replace_value
 */
public class JsonReplacer {

    /**
     * 执行json文件替换操作
     *
     * @param inputObject {@link String} 或 {@link Float} 或 {@link Integer} 类型
     * @param replaceKeys 替换字段
     */
    public static JsonElement applyReplacements(JsonElement originalInfo, Object inputObject,
                                                JsonArray replaceKeys) {

        // 空校验
        if (inputObject == null || replaceKeys == null || replaceKeys.isJsonNull() || replaceKeys.size() <= 0) {
            // Nothing to apply: a null input or a null, JSON-null or empty key array returns the
            // root unchanged.
            return originalInfo;
        }

        boolean isInputString = inputObject instanceof String;
        // Only String, Float and Integer inputs are handled; a Double or Long, for example, leaves
        // the tree untouched.
        if (!isInputString && !(inputObject instanceof Float) && !(inputObject instanceof Integer)) {
            return originalInfo;
        }

        for (JsonElement replaceKeyElement : replaceKeys) {

            // Reset for each entry so that one entry's substring does not carry into the next.
            Object replaceValue = inputObject;

            if (isInputString) {
                String replaceValueStr = (String) replaceValue;
                // 进行字符串拆分
                int startIndex =
                    replaceKeyElement.getAsJsonObject().getAsJsonPrimitive("start_index").getAsInt();
                int endIndex =
                    replaceKeyElement.getAsJsonObject().getAsJsonPrimitive("end_index").getAsInt();

                // 寻找文字起始位置
                if (startIndex < endIndex && startIndex < replaceValueStr.length()
                    && endIndex < replaceValueStr.length() + 1) {//控制在输入的字符长度范围之内
                    // The range must satisfy start < end, start < length and end <= length: for
                    // "HelloWorld", 0..5 gives "Hello", while 0..20 falls back to the whole
                    // string.
                    replaceValue = replaceValueStr.substring(startIndex, endIndex);
                } else {
                    replaceValue = replaceValueStr;
                }
            }

            String replaceKey =
                replaceKeyElement.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
            // An empty tag means overwrite the whole primitive; a non-empty tag is searched for
            // inside the existing text.
            String originValueTag =
                replaceKeyElement.getAsJsonObject().getAsJsonPrimitive("replace_value").getAsString();

            if (replaceKey == null) {
                continue;
            }

            String[] keys = replaceKey.split("\\.");
            if (keys.length <= 0) {
                continue;
            }

            // 提取数据
            JsonElement localInfoElement = originalInfo;
            // Each segment moves localInfoElement one level down; a missing child or null array
            // element ends the walk for this entry, and the next entry is still processed.
            for (String keyStr : keys) {

                String infoKey = keyStr;
                int arrIndex = -1;

                // For a segment "b[2]", the part before "[" is the array name and 2 is the index;
                // without both brackets in order, arrIndex stays -1 and the whole segment is used
                // as an object key.
                int start = keyStr.indexOf("[");
                int end = keyStr.indexOf("]");

                //因为要判断json中是否含有[,],才去获取其间的字符串。
                String arrIndexStr = null;
                if (start != -1 && end != -1 && start < end) {
                    arrIndexStr = keyStr.substring(start + 1, end);
                }

                if (arrIndexStr != null) { 
                    try {
                        arrIndex = Integer.parseInt(arrIndexStr);
                    } catch (NumberFormatException e) {
                        // A non-numeric index is printed and leaves arrIndex at -1, so the segment
                        // falls back to a plain key lookup.
                        e.printStackTrace();
                    }
                }

                if (arrIndex != -1) {
                    String infoKeyString = keyStr.substring(0, start);
                    // 包含目标元素的数组
                    JsonElement parent = localInfoElement;
                    JsonElement array = null;

                    // A segment such as "[3]" has an empty name, meaning the current element is
                    // itself the array, and parent stays that element so that set() writes into
                    // it.
                    if (!TextUtils.isEmpty(infoKeyString)) {
                        parent = localInfoElement.getAsJsonObject().getAsJsonArray(infoKeyString);
                        array = (parent != null) ? parent.getAsJsonArray().get(arrIndex) : null;
                    } else {
                        array = localInfoElement.getAsJsonArray().get(arrIndex);
                    }

                    localInfoElement = array;
                    if (localInfoElement != null) {
                        // An element that is not a primitive becomes the current element, and the
                        // next segment continues from it.
                        if (localInfoElement.isJsonPrimitive()) {
                            if (replaceValue instanceof String) {
                                if (originValueTag.equals("")) {
                                    parent.getAsJsonArray()
                                        .set(arrIndex, new JsonPrimitive((String) replaceValue));
                                    break;
                                } else {
                                    //优先使用originalInfo内保存的原值进行匹配。
                                    //如果没有则使用localInfo的值，并保存到originalInfo
                                    if (originalInfo.getAsJsonObject().has(replaceKey)) {
                                        // The original text is stored under the full key path;
                                        // substitution happens only if it contains the tag. For
                                        // example, with "Hi {name}" stored and tag "{name}", input
                                        // "Bob" gives "Hi Bob", even if the element now reads "Hi
                                        // Ann".
                                        String value = originalInfo.getAsJsonObject()
                                            .getAsJsonPrimitive(replaceKey).getAsString();
                                        if (!TextUtils.isEmpty(value) && value.contains(originValueTag)) {
                                            parent.getAsJsonArray().set(arrIndex,
                                                new JsonPrimitive(value.replace(originValueTag,
                                                    (String) replaceValue)));
                                        }
                                        break;
                                    } else {
                                        // First replacement at this path: the untouched text is
                                        // saved in the root before it is changed, so the root must
                                        // be a JsonObject whenever the tag is non-empty.
                                        originalInfo.getAsJsonObject()
                                            .add(replaceKey, new JsonPrimitive(localInfoElement.getAsString()));
                                        parent.getAsJsonArray().set(arrIndex, new JsonPrimitive(
                                            localInfoElement.getAsString().replace(originValueTag,
                                                (String) replaceValue)));
                                        break;
                                    }
                                }
                            } else if (replaceValue instanceof Integer) {
                                // Numeric inputs overwrite the element whatever the tag is.
                                parent.getAsJsonArray().set(arrIndex, new JsonPrimitive((Integer) replaceValue));
                                break;
                            } else if (replaceValue instanceof Float) {
                                parent.getAsJsonArray().set(arrIndex, new JsonPrimitive((Float) replaceValue));
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                } else {
                    // A segment without an index requires the current element to be a JsonObject.
                    JsonObject infoObject = localInfoElement.getAsJsonObject();
                    JsonElement childElement = infoObject.get(infoKey);

                    if (childElement != null) {

                        if (childElement.isJsonPrimitive()) {
                            if (replaceValue instanceof String) {
                                if (originValueTag.equals("")) {
                                    infoObject.add(infoKey, new JsonPrimitive((String) replaceValue));
                                } else {
                                    // A top-level field keeps its original under a separate name,
                                    // so that the field itself is not taken for the original.
                                    String originKey = infoKey.equals(replaceKey) ? replaceKey + "." : replaceKey;
                                    //优先使用originalInfo内保存的原值进行匹配。
                                    //如果没有则使用localInfo的值，并保存到originalInfo
                                    if (originalInfo.getAsJsonObject().has(originKey)) {
                                        // An empty stored original, or one without the tag, leaves
                                        // the field as it is.
                                        String value = originalInfo.getAsJsonObject()
                                            .getAsJsonPrimitive(originKey).getAsString();
                                        if (!TextUtils.isEmpty(value)) {
                                            if (value.contains(originValueTag)) {
                                                infoObject.add(infoKey, new JsonPrimitive(value.replace(originValueTag,
                                                    (String) replaceValue)));
                                            }
                                        }
                                    } else {
                                        // First replacement for this field: the current text is
                                        // saved under originKey, then the tag in it is replaced.
                                        originalInfo.getAsJsonObject()
                                            .add(originKey, new JsonPrimitive(childElement.getAsString()));
                                        infoObject.add(infoKey,
                                            new JsonPrimitive(childElement.getAsString()
                                                .replace(originValueTag, (String) replaceValue)));
                                    }
                                }
                            } else if (replaceValue instanceof Integer) {
                                // Numeric inputs overwrite the field whatever the tag is.
                                infoObject.add(infoKey, new JsonPrimitive((Integer) replaceValue));
                            } else if (replaceValue instanceof Float) {
                                infoObject.add(infoKey, new JsonPrimitive((Float) replaceValue));
                            }
                        } else {
                            // A nested object or array becomes the current element for the next
                            // segment.
                            localInfoElement = childElement;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        // Every return path gives back the same root object, now possibly holding extra keys with
        // saved original values.
        return originalInfo;
    }

    /**
     * 执行json文件替换操作
     */
    public static JsonElement applyStringReplacements(String inputString, @NonNull
        JsonElement originalInfo, @NonNull
        JsonArray replaceKeys) {
        // The return value is not needed, because applyReplacements changes originalInfo in place
        // and returns that same object.
        applyReplacements(originalInfo, inputString, replaceKeys);
        return originalInfo;
    }

}
