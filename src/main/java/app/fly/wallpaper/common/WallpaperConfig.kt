package app.fly.wallpaper.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The video wallpaper's settings (video path, volume, loop), kept in SharedPreferences so that
 * the wallpaper service process reads what the app last set.
 */
object WallpaperConfig {
    private const val PREFS = "video_wallpaper_config"
    private const val KEY_PATH = "path"
    private const val KEY_VOLUME = "volume"
    private const val KEY_LOOP = "loop"
    const val DEFAULT_VOLUME = 0f

    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun getPath(): String? = prefs?.getString(KEY_PATH, null)

    @JvmStatic
    fun getVolume(): Float = prefs?.getFloat(KEY_VOLUME, DEFAULT_VOLUME) ?: DEFAULT_VOLUME

    @JvmStatic
    fun isLoop(): Boolean = prefs?.getBoolean(KEY_LOOP, false) ?: false

    @JvmStatic
    fun set(path: String, volume: Float) {
        prefs?.edit()?.putString(KEY_PATH, path)?.putFloat(KEY_VOLUME, volume)?.apply()
    }
}
