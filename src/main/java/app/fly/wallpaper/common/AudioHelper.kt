package app.fly.wallpaper.common

import android.content.Context
import android.media.AudioManager

/**
 * The wallpaper's sound: the volume the video plays at comes from WallpaperConfig, which init loads
 * in the wallpaper's own process.
 */
object AudioHelper {
    private var audioManager: AudioManager? = null

    @JvmStatic
    fun init(context: Context) {
        WallpaperConfig.init(context)
        if (audioManager == null) {
            audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
    }
}
