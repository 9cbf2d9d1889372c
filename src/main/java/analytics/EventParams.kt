package analytics

import org.json.JSONObject

/**
 * Builds the label of a statistics event from key/value pairs ("v1", id, "v2", type, ...): a JSON
 * object string such as {"v1":"42","v2":"popular"}. A trailing key without a value is dropped; a
 * null value is sent as "".
 */
object EventParams {

    @JvmStatic
    fun build(vararg keyValues: String?): String {
        val json = JSONObject()
        var i = 0
        while (i + 1 < keyValues.size) {
            val key = keyValues[i]
            if (key != null) json.put(key, keyValues[i + 1] ?: "")
            i += 2
        }
        return json.toString()
    }

    @JvmStatic
    fun of(vararg keyValues: String?): String = build(*keyValues)
}
