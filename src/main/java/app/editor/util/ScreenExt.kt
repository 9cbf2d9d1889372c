package app.editor.util

import android.content.Context

/** dp to px with the context's display density. */
fun dp(context: Context, value: Float): Float = value * context.resources.displayMetrics.density

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
