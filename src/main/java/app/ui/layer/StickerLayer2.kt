package app.ui.layer

import android.content.Context

/**
 * The template maker's layer of a text effect: moved, scaled and turned as a whole.
 */
open class StickerLayer2(context: Context) : TransformLayer(context)
