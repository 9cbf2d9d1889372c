package app.wallpaper.core

import android.content.Context
import app.fly.wallpaper.common.WallpaperConfig

/**
 * Start-up of the video wallpaper module: opens its settings store once.
 */
object FaceEngine {
    @JvmStatic
    fun init(context: Context) {
        WallpaperConfig.init(context)
    }
}
