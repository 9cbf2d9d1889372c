/*
 * Registered implementation of WallpaperService that initialises FaceEngine and hands video
 * wallpaper setup to VideoWallpaperHelper. getVideoOptionWH shrinks the given screen size to 90%
 * per side, falling back to a fixed 554x960 when either result is not positive. Each
 * setVideoWallpaper overload calls FaceEngine.init before applying the wallpaper.
 */
package app.wallpaper

import android.content.Context
import app.log.Logger
import app.wallpaper.core.FaceEngine
import app.wallpaper.core.VideoWallpaperHelper
import com.ai.wallpaper.WallpaperService
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = WallpaperService::class)
class WallpaperServiceImpl : WallpaperService {

    /* 人脸识别初始化 */
    override fun init(context: Context) {
        FaceEngine.init(context)
    }

    /* 获取视频壁纸最佳屏幕宽高*/
    override fun getVideoOptionWH(actualWidth: Int, actualHeight: Int): Array<Int> {
        Logger.info(" setWallpaper crop real w = $actualWidth, h = $actualHeight")

        var cropWidth = actualWidth
        var cropHeight = actualHeight
        if (cropWidth > 0) {
            // Truncates toward zero: 1080 becomes 972, 1920 becomes 1728.
            cropWidth = (cropWidth * 0.9).toInt()
        }
        if (cropHeight > 0) {
            cropHeight = (cropHeight * 0.9).toInt()
        }
        // 默认适合大多数手机的宽高
        if (cropWidth <= 0 || cropHeight <= 0) {
            // Both sides are replaced together: 1080 by 0 yields 554 by 960, and a width of 1
            // truncates to 0 and also falls back.
            cropWidth = 554
            cropHeight = 960
        }

        Logger.info(" setWallpaper crop final w = $cropWidth, h = $cropHeight")

        return arrayOf(cropWidth, cropHeight)
    }

    /* 设置视频壁纸，使用默认音量 */
    override fun setVideoWallpaper(context: Context, videoLocalPath: String) {
        FaceEngine.init(context)
        setVideoWallpaper(context, videoLocalPath, VideoWallpaperHelper.getVolume())
    }

    /* 设置视频壁纸及音量 */
    override fun setVideoWallpaper(context: Context, videoLocalPath: String, volumeValue: Float) {
        FaceEngine.init(context)
        VideoWallpaperHelper.setVideoWallpaper(context, videoLocalPath, volumeValue)
    }
}
