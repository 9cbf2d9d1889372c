package app.davinci.editor.provider.segment

import android.graphics.Color

/** How a cut-out mask is tinted on screen; [color] is the tint laid over the kept area. */
enum class SegmentLevel(val color: Int) {
    DEFAULT(Color.rgb(0x3D, 0x7B, 0xFF))
}
