package app.layer

import android.content.Context
import android.graphics.Bitmap

/**
 * The mask over everything (mask slot of LayerManager), fitted like the background; it dims while an
 * image, text or segment layer is being moved.
 */
class ImageMaskLayer(context: Context, bitmap: Bitmap?, width: Int, height: Int) :
    DimmingBitmapLayer(context, bitmap, width, height)
