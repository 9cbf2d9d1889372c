/*
 * Gives the editor bitmap masks from the VenusService found through Axis: a segmentation mask, or
 * a head alpha mask at a level; null when the service is absent.
 */
package app.bridge

import android.graphics.Bitmap
import app.editor2.BitmapFilter
import com.dralavo.venus.VenusService
import tv.athena.core.axis.Axis

class VenusSegmenter : BitmapFilter {
    override fun process(src: Bitmap): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchSegmentMask(src, false)
    }
    override fun process(src: Bitmap, level: Int): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchHeadForAlphaMask(src, level)
    }
}
