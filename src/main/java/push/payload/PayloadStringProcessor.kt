/*
 * Resolves a raw payload string to a handler from PushConfig's shared map. The checks run in this
 * order: the literal "vfly", bizPlatform "vfly", a screenPush object, yypushskiplink, then
 * biz_type. The first match wins, and unknown payloads fall back to customKey.
 */
package push.payload

import app.push.style.PushIntentHandler
import com.google.gson.JsonObject
import app.log.Logger

class PayloadStringProcessor : PushConfig() {

    private fun resolveType(payload: String): String? {
        if ("vfly" == payload) {
            //若有key，value为string，不解析直接使用
            return firebaseStyleKey
        }

        //不是上述情况，需要将value转成json解析
        var payloadJson: JsonObject? = null
        // A parse failure or non-object JSON leaves payloadJson null, so every later check is
        // skipped and the result is customKey.
        try {
            payloadJson = jsonParser.parse(payload).asJsonObject
        } catch (e: Exception) {
        }


        val bizPlatform = payloadJson?.get("bizPlatform")?.asString
        if ("vfly" == bizPlatform) {
            return vflyKey
        }

        // A screenPush value that is not a JSON object throws here, outside the try, and the
        // exception propagates out of getHandler.
        val screenPushStr =
            payloadJson?.get("screenPush")?.asJsonObject
        Logger.info(logTag, "whs screenPushStr = $screenPushStr")
        if (screenPushStr != null) {
            return lockScreenKey
        }

        if (payloadJson != null) {
            if (payloadJson.has("yypushskiplink")) {
                return efoxStyleKey
            }
        }


        // A biz_type equal to one of these four keys is returned as is. For example,
        // "profile_push" selects MaterialProfileStyle, while a missing or unknown biz_type gives
        // customKey.
        return when (payloadJson?.get("biz_type")?.asString) {
            picKey -> picKey
            profileKey -> profileKey
            nicknameKey -> nicknameKey
            logStyleKey -> logStyleKey
            else -> customKey
        }
    }

    val logTag = "PayloadProcessor"

    fun getHandler(payload: String) : PushIntentHandler? {
        return handlers[resolveType(payload)]
    }
}
