package app.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * The base layer shown while no picture background or mask is set: a grey and white checkerboard
 * of contentWidth x contentHeight, fitted into the view like any BitmapLayer.
 */
class TransparentBgLayer(context: Context, width: Int, height: Int, contentWidth: Int, contentHeight: Int) :
    BitmapLayer(context, checkerboard(context, contentWidth, contentHeight), width, height) {

    companion object {
        private fun checkerboard(context: Context, w: Int, h: Int): Bitmap? {
            if (w <= 0 || h <= 0) return null
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            canvas.drawColor(Color.WHITE)
            val cell = (8 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
            val paint = Paint().apply { color = Color.rgb(0xDD, 0xDD, 0xDD) }
            var y = 0
            while (y < h) {
                var x = if ((y / cell) % 2 == 0) 0 else cell
                while (x < w) {
                    canvas.drawRect(x.toFloat(), y.toFloat(), (x + cell).toFloat(), (y + cell).toFloat(), paint)
                    x += cell * 2
                }
                y += cell
            }
            return bmp
        }
    }
}
