/*
 * Maps an incoming Intent's "payload" extra to a handler key from PushConfig and returns the
 * handler registered under that key. A missing intent or extra gives vflyKey, the literal "vfly"
 * gives firebaseStyleKey, JSON containing yypushskiplink gives efoxStyleKey, bizPlatform "vfly"
 * gives vflyKey, and anything else gives customKey.
 */
package push.payload

import android.content.Intent
import android.text.TextUtils
import app.push.style.PushIntentHandler
import com.google.gson.JsonObject

class IntentPayloadResolver : PushConfig() {

    private fun resolveType(intent: Intent?): String? {
        //没有intent或没有带payload，认为是vfly发送的
        val payload: String?
        if (intent != null) {
            if (!intent.hasExtra("payload")) {
                return vflyKey
            } else {
                payload = intent.getStringExtra("payload")
                // A present but empty payload resolves to null, so getHandler returns no handler.
                if (TextUtils.isEmpty(payload)) return null
            }
        } else {
            return vflyKey
        }

        if ("vfly" == payload) {
            //若有key，value为string，不解析直接使用
            return firebaseStyleKey
        }

        //不是上述情况，需要将value转成json解析
        var payloadJson: JsonObject? = null
        // A non-JSON or non-object payload leaves payloadJson null, which falls through to
        // customKey.
        try {
            payloadJson = jsonParser.parse(payload).asJsonObject
        } catch (e: Exception) {
        }

        if (payloadJson != null) {
            // Here yypushskiplink is checked before bizPlatform, the reverse of
            // PayloadStringProcessor's order.
            if (payloadJson.has("yypushskiplink")) {
                return efoxStyleKey
            }
        }

        val platform = payloadJson?.get("bizPlatform")?.asString
        if ("vfly" == platform) {
            return vflyKey
        }

        return customKey
    }

    fun getHandler(intent: Intent?): PushIntentHandler? {
        return handlers[resolveType(intent)]
    }
}
