package app.core.router

import android.app.Activity
import android.net.Uri
import app.jump.UrlJumper

/**
 * Carries out a jump named by an outside link or a push: the link's own query parameters are kept,
 * the caller's extra parameters (where the jump came from) are added to them, and the result is
 * opened through [UrlJumper] like every other action URL of the app.
 */
class JumpRouter private constructor() {

    companion object {
        private val INSTANCE = JumpRouter()

        @JvmStatic
        fun instance(): JumpRouter = INSTANCE
    }

    fun jump(activity: Activity?, uri: Uri?, extras: Map<String, String>?) {
        if (activity == null || uri == null) return
        val builder = uri.buildUpon()
        if (!uri.isOpaque) {
            extras?.forEach { (key, value) ->
                if (uri.getQueryParameter(key) == null) builder.appendQueryParameter(key, value)
            }
        }
        UrlJumper.jump(activity, builder.build().toString())
    }
}
