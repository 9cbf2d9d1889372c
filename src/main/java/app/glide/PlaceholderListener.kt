/*
 * Listens to a Glide drawable request that GlideImageService starts from a drawable resource id
 * when transparent is true. A failure is only logged. When a result qualifies, the listener builds
 * the two-layer drawable and puts it on the view itself.
 */
package app.glide

import android.graphics.drawable.Drawable
import app.glide.drawable.FadeLayerDrawable
import app.log.Logger
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import androidx.core.content.ContextCompat
import tv.athena.util.RuntimeInfo

/**
 * Cross-fades from the placeholder into a freshly loaded, non-animated image.
 */
class PlaceholderListener(protected val placeholderRes: Int) : RequestListener<Drawable> {
    /**
     * Returning false leaves Glide's normal failure handling untouched.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        Logger.error("ImageService-Glide", "onLoadFailed->model=" + model + ", cause=" + e?.causes + ", message=" + e?.message)
        return false
    }

    /**
     * Returning true means the view has already been set, so Glide does not overwrite the fade
     * drawable. Memory-cache hits, animated WebP or GIF results, a zero placeholder or a
     * non-ImageView target all return false, and Glide then shows the image itself.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        Logger.info("ImageService-Glide", "onResourceReady->model=" + model + ", dataResource=" + dataSource?.name)
        if (target is ImageViewTarget<*> && placeholderRes != 0 && dataSource != DataSource.MEMORY_CACHE &&
                        resource !is WebpDrawable &&
                        resource !is GifDrawable) {
            val temp = FadeLayerDrawable(
                    arrayOf(
                            ContextCompat.getDrawable(RuntimeInfo.getAppContext(), placeholderRes),
                            resource
                    ),
                    false
            )
            // The duration is set before the drawable reaches the view, and the transition starts
            // afterwards.
            temp.setCrossFadeDuration(200)
            (target as ImageViewTarget<*>).view.setImageDrawable(temp)
            temp.startTransition(1)
            return true
        }
        return false
    }
}
