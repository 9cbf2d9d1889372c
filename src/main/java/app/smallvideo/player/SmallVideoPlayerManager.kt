/*
 * Builds player instances from the options held by ChannelManager, with missing options turned
 * into empty strings. The cache directory is created on demand and returned with a trailing slash,
 * or as an empty string when it cannot be made. Players are created for TextureView output, which
 * SmallVideoPlayer relies on when it casts playerView to TextureView.
 */
package app.smallvideo.player

import android.content.Context
import android.util.Log
import com.yy.transvod.yyplayer.YYPlayerProtocol
import f.s.channel.ChannelManager
import java.io.File

internal object SmallVideoPlayerManager {
    private const val TAG = "SmallVideoPlayerManager"

    fun createPlayer(context: Context) : YYPlayerProtocol? {
        val builder = YYPlayerProtocol.PlayerConfig()
        builder.mGslbAppId = ChannelManager.option?.gslbAppId ?: ""
        builder.mDeviceId = ChannelManager.option?.deviceId ?: ""
        builder.mLocalize = ChannelManager.option?.country ?: ""
        builder.mCacheDir  = ensureCacheDir(ChannelManager.option?.cacheDir?:"")
        builder.mIsTextureView = true
        return YYPlayerProtocol.Factory.createYYPlayer(context, null, builder)
    }
    
    /**
     * A path such as cache/video comes back as its absolute form plus "/". When mkdirs fails or an
     * exception is thrown, the result is an empty string.
     */
    private fun ensureCacheDir(cacheDir: String): String{
        try {
            val dirFile = File(cacheDir)

            if (!dirFile.exists()) {
                val result = dirFile.mkdirs()

                if (!result ) {
                    Log.e(TAG, "Can't create video cache dir " + dirFile)
                    return ""
                }
            }

            return dirFile.absolutePath + "/"
        } catch (e:Exception){
            Log.e(TAG, "Set log dir error=" + e)
            return ""
        }
    }
}
