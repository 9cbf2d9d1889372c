/*
 * Logs how Glide requests end under one tag: failures at error level with the model and exception
 * causes, and successes at debug level with the data source. Both callbacks return false, so Glide
 * still carries out its normal target handling afterwards.
 */
package app.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.log.Logger

class GlideRequestListener : RequestListener<Any> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>?,
        isFirstResource: Boolean
    ): Boolean {
        // e may be null, and then the cause and message are printed as null.
        Logger.error(
            "ImageService-Glide",
            "onLoadFailed->model=" + model + ", cause=" + e?.causes + ", message=" + e?.message
        )
        return false
    }

    override fun onResourceReady(
        resource: Any?,
        model: Any?,
        target: Target<Any>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.debug(
            "ImageService-Glide",
            "onResourceReady->model=" + model + ", dataResource=" + dataSource?.name
        )
        return false
    }

}
