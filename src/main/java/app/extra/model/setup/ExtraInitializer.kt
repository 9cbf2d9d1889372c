package app.extra.model.setup

import android.content.Context
import com.dralavo.commonutil.util.AppCacheFileUtil

/**
 * Main-process set-up of the extra (downloaded) model files: makes sure their cache directory exists.
 */
object ExtraInitializer {
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun init(context: Context) {
        AppCacheFileUtil.getCacheDir("extra_model").mkdirs()
        isInitialized = true
    }
}
