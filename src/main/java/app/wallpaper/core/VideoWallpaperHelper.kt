package app.wallpaper.core

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.fly.wallpaper.common.WallpaperConfig
import app.log.Logger
import com.ai.wallpaper.EBSetWallpaperAgain
import org.greenrobot.eventbus.EventBus

/**
 * Sets a local video as the live wallpaper: stores path and volume for VideoWallpaperService, then
 * either tells the running wallpaper to play again or opens the system live-wallpaper preview.
 */
object VideoWallpaperHelper {
    const val SERVICE_CLASS = "com.ai.wallpaper.service.VideoWallpaperService"

    @JvmStatic
    fun getVolume(): Float = WallpaperConfig.getVolume()

    @JvmStatic
    fun setVideoWallpaper(context: Context, videoLocalPath: String, volume: Float) {
        WallpaperConfig.init(context)
        WallpaperConfig.set(videoLocalPath, volume)
        val component = ComponentName(context.packageName, SERVICE_CLASS)
        val current = try {
            WallpaperManager.getInstance(context).wallpaperInfo?.component
        } catch (e: Throwable) {
            // The current wallpaper is unknown (no wallpaper service on this host): open the preview.
            null
        }
        if (current == component) {
            EventBus.getDefault().post(EBSetWallpaperAgain())
            return
        }
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.error("VideoWallpaperHelper", "no live wallpaper picker: $e")
        }
    }
}
