/*
 * Holds the string keys and one handler map in a companion object, created once and shared by both
 * payload resolvers through inheritance. The resolvers pick a key and this map turns it into a
 * handler instance. The handler class does not always match its key's name: firebaseStyleKey maps
 * to VflyStyleCallback, and vflyKey maps to MultiStyleHandler.
 */
package push.payload

import app.push.style.CustomStyleCallback
import app.push.style.EFoxStyleCallback
import app.push.style.MaterialPicStyle
import app.push.style.MaterialProfileStyle
import app.push.style.MultiStyleHandler
import app.push.style.PicStyleHandler
import app.push.style.PushIntentHandler
import app.push.style.PushLogCallback
import app.push.style.ScreenLockStyle
import app.push.style.VflyStyleCallback
import com.google.gson.JsonParser

open class PushConfig {
    companion object {
        val customKey: String = "efox_custom"
        val picKey: String = "material_pic_push"
        val profileKey: String = "profile_push"
        val nicknameKey: String = "url_nickname"
        val efoxStyleKey: String = "efox_style"
        val firebaseStyleKey: String = "firebase_style"
        val lockScreenKey: String = "lock_screen_style"
        val vflyKey: String = "vfly"
        val logStyleKey: String = "log_style"

        /**
         * One parser instance is shared by every resolver.
         */
        val jsonParser: JsonParser = JsonParser()
        /**
         * Each key holds a single handler instance reused for every message. Looking up any key
         * absent here, including null, gives no handler.
         */
        val handlers: HashMap<String, PushIntentHandler> =
            HashMap<String, PushIntentHandler>()
                .apply {
                    put(customKey, CustomStyleCallback())
                    put(lockScreenKey, ScreenLockStyle())
                    put(picKey, MaterialPicStyle())
                    put(profileKey, MaterialProfileStyle())
                    put(nicknameKey, PicStyleHandler())
                    put(efoxStyleKey, EFoxStyleCallback())
                    put(firebaseStyleKey, VflyStyleCallback())
                    put(vflyKey, MultiStyleHandler())
                    put(logStyleKey, PushLogCallback())
                }

    }
}
