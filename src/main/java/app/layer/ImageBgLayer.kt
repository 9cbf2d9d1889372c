package app.layer

import android.content.Context
import android.graphics.Bitmap

/** The picture background: a bitmap fitted centred into the view (background slot of LayerManager). */
class ImageBgLayer(context: Context, bitmap: Bitmap?, width: Int, height: Int) :
    BitmapLayer(context, bitmap, width, height)
