/*
 * Shows a filter thumbnail in an ImageView and can be called from Java as a static method. Filter
 * types 3001 and 3002 swap in their own placeholder drawable. A null or empty URL shows only the
 * placeholder, or just logs when that is 0. Any other URL goes to the Axis image service.
 */
package app.filter.binding

import android.widget.ImageView
import app.log.Logger
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.R
import tv.athena.core.axis.Axis

object FilterImageViewBindingAdapter {

    @JvmStatic
    fun loadFilterImage(
            imageView: ImageView, imageUrl: String?, placeholder: Int?,
            cornerRadius: Int?, filterType: Int?
    ) {
        var placeholder = placeholder ?: 0

        if (filterType == 3001) {
            placeholder = R.drawable.icon_filter_original
        } else if (filterType == 3002) {
            placeholder = R.drawable.icon_filter_bright
        }

        if (imageUrl.isNullOrEmpty()) {
            Logger.warn(TAG, "loadGlideImageWithUrl imageUrl is null or empty")
            if (placeholder == 0) {
                Logger.warn(TAG, "loadGlideImageWithUrl placeholder is null or 0")
            } else {
                imageView.setImageResource(placeholder)
            }
        } else {
            // If no image service is registered, it returns without setting anything, not even the
            // placeholder.
            val imgSrv = Axis.getService(IImageService::class.java) ?: return
            // The corner radius falls back to 2 when null.
            imgSrv.loadUrl(
                    imageUrl, imageView, placeholder, false,
                    cornerRadius ?: 2
            )
        }
    }

    private const val TAG = "FilterImageViewBindingAdapter"
}
