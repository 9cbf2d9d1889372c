/*
 * Writes a String, float or int into a Gson JSON tree, following an array of rule objects. Each
 * rule has a dotted key path with optional [n] array indexes and a replace_value. For string
 * input, each rule may also give start_index and end_index to take a substring. For each rule the
 * code walks objects and arrays from the root and writes at the first primitive it reaches. For a
 * string with a non-empty replace_value, the original text is first stored on the root under the
 * full key, so later calls replace the placeholder in that original. The tree is changed in place
 * and the same root is returned.
 */
package com.ai.material.pro.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import androidx.annotation.NonNull;

public class TmEffectTextHandler {
    /**
     * All three overloads box the value to String, Float or Integer and forward it to replaceJSON.
     */
    public static JsonElement replaceJSONData(String value, @NonNull JsonElement json, @NonNull JsonArray jsonArray) {
        return replaceJSON(json, value, jsonArray);
    }

    public static JsonElement replaceJSONData(float value, @NonNull JsonElement json, @NonNull JsonArray jsonArray) {
        return replaceJSON(json, value, jsonArray);
    }

    public static JsonElement replaceJSONData(int value, @NonNull JsonElement json, @NonNull JsonArray jsonArray) {
        return replaceJSON(json, value, jsonArray);
    }

    private static JsonElement replaceJSON(JsonElement json, Object text, JsonArray jsonArray){
        // A null value or an empty rule array leaves the tree untouched.
        if (text == null || jsonArray == null || jsonArray.isJsonNull() || jsonArray.size() <= 0){
            return json;
        }
        // Only the three boxed types the overloads produce are handled; anything else returns the
        // tree as is.
        if (!(text instanceof String) && !(text instanceof Float)
                && !(text instanceof Integer)) {
            return json;
        }

        for (JsonElement jsonElement : jsonArray) {
            Object tempText = text;
            if(text instanceof String){
                String textStr = (String) text;
                tempText = textStr;
                // String input needs each rule object to carry integer start_index and end_index
                // fields.
                int startIndex = jsonElement.getAsJsonObject().getAsJsonPrimitive("start_index").getAsInt();
                int endIndex = jsonElement.getAsJsonObject().getAsJsonPrimitive("end_index").getAsInt();
                // For text "Hello", start 1 and end 4 give "ell"; end 5 is allowed because
                // endIndex may equal the length; an out-of-range pair keeps the whole text.
                if (startIndex < endIndex && startIndex < textStr.length() && endIndex < textStr.length() + 1){
                    tempText = textStr.substring(startIndex, endIndex);
                }
            }
            String key = jsonElement.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
            String replaceValue = jsonElement.getAsJsonObject().getAsJsonPrimitive("replace_value").getAsString();

            if (key == null){
                continue;
            }
            // Key "a.b[2].c" splits into "a", "b[2]" and "c"; a key made only of dots splits into
            // no segments and the rule is skipped.
            String[] keyPath = key.split("\\.");
            if (keyPath.length <= 0){
                continue;
            }

            JsonElement childElement = json;
            for(String path : keyPath){
                int bIndex = -1;
                int eIndex = -1;

                bIndex = path.indexOf("[");
                eIndex = path.indexOf("]");
                String arrayIndexStr = null;
                // "b[2]" yields "2"; a non-numeric or "-1" index leaves arrayIndex at -1, so the
                // segment, brackets included, is looked up as a plain object field.
                if (bIndex != -1 && eIndex != -1 && bIndex < eIndex){
                    arrayIndexStr = path.substring(bIndex + 1,  eIndex);
                }

                int arrayIndex = -1;
                if (arrayIndexStr != null) {
                    try {
                        arrayIndex = Integer.parseInt(arrayIndexStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (arrayIndex != -1){
                    //是json数组
                    path = path.substring(0, bIndex);
                    JsonElement arrayElement = childElement;
                    JsonElement tempChildElement = null;
                    if (!TextUtils.isEmpty(path)){
                        arrayElement = arrayElement.getAsJsonObject().getAsJsonArray(path);
                        if (arrayElement != null){
                            tempChildElement = arrayElement.getAsJsonArray().get(arrayIndex);
                        }
                    } else {
                        tempChildElement = arrayElement.getAsJsonArray().get(arrayIndex);
                    }
                    childElement = tempChildElement;
                    // A missing array field ends the walk for this rule.
                    if (childElement == null){
                        break;
                    }
                    // A primitive slot is overwritten and the walk stops; an object or array slot
                    // becomes the new current element, and the next segment continues from it.
                    if (childElement.isJsonPrimitive()){
                        if(tempText instanceof String){
                            // An empty replace_value replaces the whole slot with the text.
                            if (replaceValue.equals("")){
                                arrayElement.getAsJsonArray().set(arrayIndex, new JsonPrimitive((String)tempText));
                            } else {
                                // The original text is kept on the root as a literal property
                                // named by the full key. For example, "Hi {name}" with
                                // replace_value "{name}" and text "Bob" gives "Hi Bob" and stores
                                // "Hi {name}". A later call with "Ann" then rebuilds "Hi Ann" from
                                // the stored original.
                                if (json.getAsJsonObject().has(key)){
                                    String replaceDefaultValue = json.getAsJsonObject().getAsJsonPrimitive(key).getAsString();
                                    if (!TextUtils.isEmpty(replaceDefaultValue)){
                                        if (replaceDefaultValue.contains(replaceValue)) {
                                            arrayElement.getAsJsonArray().set(arrayIndex, new JsonPrimitive(replaceDefaultValue.replace(replaceValue, (String)tempText)));
                                        }
                                    }
                                } else {
                                    //将默认值添加到需要替换值的属性中
                                    json.getAsJsonObject().add(key, new JsonPrimitive(childElement.getAsString()));
                                    arrayElement.getAsJsonArray().set(arrayIndex, new JsonPrimitive(childElement.getAsString().replace(replaceValue, (String)tempText)));
                                }
                            }
                        } else if(tempText instanceof Integer){
                            // Numbers overwrite the slot whatever the replace_value.
                            arrayElement.getAsJsonArray().set(arrayIndex, new JsonPrimitive((int) tempText));
                        } else if(tempText instanceof Float){
                            arrayElement.getAsJsonArray().set(arrayIndex, new JsonPrimitive((float) tempText));
                        }

                        // Writing ends the rule even if path segments remain.
                        break;
                    }
                } else {
                    //非json数组
                    JsonElement temp = childElement.getAsJsonObject().get(path);
                    if (temp == null){
                        break;
                    } else {
                        if (temp.isJsonPrimitive()){
                            if (tempText instanceof String){
                                if (replaceValue.equals("")){
                                    childElement.getAsJsonObject().add(path, new JsonPrimitive((String)tempText));
                                } else {
                                    // The same original-text store is used as in the array branch,
                                    // keyed by the full dotted key on the root.
                                    if (json.getAsJsonObject().has(key)){
                                        String replaceDefaultValue = json.getAsJsonObject().getAsJsonPrimitive(key).getAsString();
                                        if (!TextUtils.isEmpty(replaceDefaultValue)){
                                            if (replaceDefaultValue.contains(replaceValue)) {
                                                childElement.getAsJsonObject().add(path, new JsonPrimitive(replaceDefaultValue.replace(replaceValue, (String)tempText)));
                                            }
                                        }
                                    } else {
                                        //将默认值添加到需要替换值的属性中
                                        json.getAsJsonObject().add(key, new JsonPrimitive(temp.getAsString()));
                                        childElement.getAsJsonObject().add(path, new JsonPrimitive(temp.getAsString().replace(replaceValue, (String)tempText)));
                                    }
                                }
                            } else if (tempText instanceof Integer){
                                childElement.getAsJsonObject().add(path, new JsonPrimitive((int) tempText));
                            } else if (tempText instanceof Float){
                                childElement.getAsJsonObject().add(path, new JsonPrimitive((float) tempText));
                            }
                        } else {
                            // Non-primitive fields are descended into for the next segment.
                            childElement = temp;
                        }
                    }
                }
            }
        }
        // Returns the same root instance that was passed in, now changed.
        return json;
    }
}
