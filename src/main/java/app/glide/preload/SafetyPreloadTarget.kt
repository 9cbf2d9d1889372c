package app.glide.preload

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.log.Logger
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A preload target: it only warms Glide's caches. Once the resource is ready it clears its own
 * request (posted to the main thread, since a request can't be cleared from inside its own
 * callback), which hands the resource back to the memory cache. Unlike Glide's PreloadTarget, a
 * failure while clearing (e.g. the manager's activity already gone) is logged, not thrown.
 */
class SafetyPreloadTarget<Z : Any> private constructor(
    private val requestManager: RequestManager,
    width: Int,
    height: Int,
) : CustomTarget<Z>(width, height) {

    override fun onResourceReady(resource: Z, transition: Transition<in Z>?) {
        MAIN.post { clearSafely() }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    private fun clearSafely() {
        try {
            requestManager.clear(this)
        } catch (e: RuntimeException) {
            Logger.warn("SafetyPreloadTarget", "clear preload failed: $e")
        }
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())

        @JvmStatic
        fun <Z : Any> create(requestManager: RequestManager, width: Int, height: Int): SafetyPreloadTarget<Z> =
            SafetyPreloadTarget(requestManager, width, height)
    }
}
