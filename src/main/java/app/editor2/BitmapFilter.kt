/*
 * Declares a bitmap transform, with and without an intensity argument.
 */
package app.editor2

import android.graphics.Bitmap

interface BitmapFilter {
    fun process(source: Bitmap): Bitmap?

    fun process(source: Bitmap, intensity01: Int): Bitmap?
}
