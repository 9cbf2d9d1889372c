/*
 * Fills values into a JSON template in place. Each replacer object names a dotted path with
 * optional [index] steps, a placeholder and, for text, a character range. The code walks that path
 * from the root and rewrites the primitive it reaches. For text, the first call saves the
 * template's original string in an extra top-level member, so later calls substitute into that
 * original rather than into earlier output. replaceText delegates to replaceValues, and every path
 * returns the instance that was passed in.
 */
package app.lyric.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JsonTemplateReplacer {

    /**
     * Passes the text as the value, so each replacer can cut its own range out of it.
     */
    public static JsonElement replaceText(String text,
                                          @NonNull JsonElement input, @NonNull JsonArray replacers) {
        return replaceValues(input, text, replacers);
    }

    public static JsonElement replaceValues(JsonElement input, Object replaceValue, JsonArray replacers) {
        // Having no value, or an empty or JSON-null replacer array, leaves input untouched; value
        // types other than String, Float and Integer are returned unchanged just below.
        if (replaceValue != null && replacers != null && !replacers.isJsonNull() && replacers.size() > 0) {
            if (!(replaceValue instanceof String || replaceValue instanceof Float || replaceValue instanceof Integer)) {
                return input;
            }
            // Each replacer must be a JSON object with string members key and replace_value;
            // start_index and end_index are read only for text values.
            for (JsonElement replacer : replacers) {
                Object value = replaceValue;
                boolean isString = replaceValue instanceof String;
                if (isString) {
                    String blockText = (String) replaceValue;
                    value = blockText;
                    int startIndex = replacer.getAsJsonObject().getAsJsonPrimitive("start_index").getAsInt();
                    int endIndex = replacer.getAsJsonObject().getAsJsonPrimitive("end_index").getAsInt();
                    // Uses the half-open range [start_index, end_index) only when start is below
                    // end and below the length, and end is at most the length; otherwise the whole
                    // text is used. Example with "Hello world" (length 11): 0 and 5 give "Hello",
                    // while 6 and 20 fail the end check (20 >= 12) and keep "Hello world".
                    if (startIndex >= endIndex || startIndex >= blockText.length() || endIndex >= blockText.length() + 1) {
                        value = replaceValue;
                    } else {
                        value = blockText.substring(startIndex, endIndex);
                    }
                }

                String jsonKey = replacer.getAsJsonObject().getAsJsonPrimitive("key").getAsString();
                String replaceKey = replacer.getAsJsonObject().getAsJsonPrimitive("replace_value").getAsString();
                if (jsonKey != null) {
                    // Splits the path into steps such as "items", "lines[2]" or "[0]"; each step
                    // either descends into an object or array or, on reaching a primitive,
                    // replaces it.
                    String[] keys = jsonKey.split("\\.");
                    if (keys.length > 0) {
                        int keyLength = keys.length;
                        JsonElement node = input;
                        for (int i = 0; i < keyLength; i++) {
                            String k = keys[i];
                            int m = k.indexOf("[");
                            int n = k.indexOf("]");
                            String array_text = null;
                            // Only a bracket pair in order marks an array step; a step like "a[x]"
                            // whose index does not parse keeps index -1 and is looked up as the
                            // plain member name "a[x]".
                            if (m != -1 && n != -1 && m < n) {
                                array_text = k.substring(m + 1, n);
                            }

                            int index = -1;
                            if (array_text != null) {
                                try {
                                    index = Integer.parseInt(array_text);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Array step: "name[i]" reads element i of member name, while "[i]"
                            // reads element i of the current node, which must then be an array;
                            // parentNode is kept so the element can be replaced by index.
                            if (index != -1) {
                                String arrayKey = k.substring(0, m);
                                JsonArray array = null;
                                JsonElement parentNode = node;
                                JsonElement subNode = null;
                                if (!TextUtils.isEmpty(arrayKey)) {
                                    array = node.getAsJsonObject().getAsJsonArray(arrayKey);
                                    parentNode = array;
                                    if (array != null && index < array.size()) {
                                        subNode = array.getAsJsonArray().get(index);
                                    }
                                } else if (index < node.getAsJsonArray().size()) {
                                    subNode = node.getAsJsonArray().get(index);
                                }

                                node = subNode;
                                // A missing member or an index at or past the array size ends the
                                // walk for this replacer without changing anything.
                                if (subNode == null) {
                                    break;
                                }
                                // Replacing an array element always ends the walk, because every
                                // value type left after the filter breaks below; a non-primitive
                                // element has already become the next node.
                                if (subNode.isJsonPrimitive()) {
                                    //modify the field value
                                    if (value instanceof String) {
                                        // An empty replace_value swaps the whole element for the
                                        // value instead of substituting a placeholder.
                                        if (replaceKey.equals("")) {
                                            parentNode.getAsJsonArray().set(index, new JsonPrimitive((String) value));
                                        } else {
                                            // The original element is saved at the top level under
                                            // the full path string, which needs input to be a JSON
                                            // object; on later calls that saved original, not the
                                            // current element, is the source, so an already filled
                                            // placeholder can be filled again.
                                            if (!input.getAsJsonObject().has(jsonKey)) {
                                                String oldValue = subNode.getAsString();
                                                input.getAsJsonObject().add(jsonKey, new JsonPrimitive(oldValue));
                                                parentNode.getAsJsonArray().set(index,
                                                        new JsonPrimitive(oldValue.replace(replaceKey, (String) value)));
                                            } else {
                                                String oldValue = input.getAsJsonObject().getAsJsonPrimitive(jsonKey).getAsString();
                                                // Nothing changes when the saved original is empty
                                                // or lacks the placeholder.
                                                if (!TextUtils.isEmpty(oldValue)) {
                                                    if (oldValue.contains(replaceKey)) {
                                                        parentNode.getAsJsonArray().set(index,
                                                                new JsonPrimitive(oldValue.replace(replaceKey, (String) value)));
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    } else if (value instanceof Integer) {
                                        // Numbers overwrite the element outright; replace_value
                                        // plays no part for them.
                                        parentNode.getAsJsonArray().set(index, new JsonPrimitive((Integer) value));
                                        break;
                                    } else if (value instanceof Float) {
                                        parentNode.getAsJsonArray().set(index, new JsonPrimitive((Float) value));
                                        break;
                                    }
                                }
                            } else {
                                // Object step: a missing member ends the walk, and an object or
                                // array member becomes the next node.
                                JsonElement subNode = node.getAsJsonObject().get(k);
                                if (subNode == null) {
                                    break;
                                }
                                // A primitive member is replaced in its object; the walk does not
                                // stop here, so a following step would be looked up in this same
                                // object.
                                if (subNode.isJsonPrimitive()) {
                                    //modify the field value
                                    if (value instanceof String) {
                                        if (replaceKey.equals("")) {
                                            node.getAsJsonObject().add(k, new JsonPrimitive((String) value));
                                        } else {
                                            // A path that is the member itself keeps its original
                                            // under "." + the path, a name no path walk reaches.
                                            String originKey = k.equals(jsonKey) ? "." + jsonKey : jsonKey;
                                            // Example: with input {"title":"Hi {name}"}, key
                                            // "title", replace_value "{name}" and text "Bob", this
                                            // stores ".title":"Hi {name}" and sets title to "Hi
                                            // Bob"; a later call with "Ann" reads ".title" and
                                            // sets "Hi Ann".
                                            if (!input.getAsJsonObject().has(originKey)) {
                                                String oldValue = subNode.getAsString();
                                                input.getAsJsonObject().add(originKey, new JsonPrimitive(oldValue));
                                                node.getAsJsonObject().add(k,
                                                        new JsonPrimitive(oldValue.replace(replaceKey, (String) value)));
                                            } else {
                                                String oldValue = input.getAsJsonObject().getAsJsonPrimitive(originKey).getAsString();
                                                if (!TextUtils.isEmpty(oldValue)) {
                                                    if (oldValue.contains(replaceKey)) {
                                                        node.getAsJsonObject().add(k,
                                                                new JsonPrimitive(oldValue.replace(replaceKey, (String) value)));
                                                    }
                                                }
                                            }
                                        }
                                    } else if (value instanceof Integer) {
                                        // Integer and Float values overwrite the member with a
                                        // JSON number, whatever its old primitive type.
                                        node.getAsJsonObject().add(k, new JsonPrimitive((Integer) value));
                                    } else if (value instanceof Float) {
                                        node.getAsJsonObject().add(k, new JsonPrimitive((Float) value));
                                    }
                                } else {
                                    node = subNode;
                                }
                            }
                        }
                    }
                }

            }
        }
        return input;
    }
}
