package com.dralavo.davinci.util

import android.graphics.Bitmap

/** Recycles the bitmap if it is not null and not recycled yet. */
fun Bitmap?.safeRecycle() {
    if (this != null && !isRecycled) recycle()
}
