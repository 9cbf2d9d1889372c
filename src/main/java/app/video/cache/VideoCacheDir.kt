/*
 * Holds one process-wide video cache directory, null until setCacheDir runs. A null argument
 * selects ".vflyVideo" under the context cache directory, and deleteStaleFiles removes every entry
 * except the preload manager's current file.
 */
package app.video.cache

import android.util.Log
import app.share.manager.PreloadManager
import app.media.util.FileUtils
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

object VideoCacheDir {

    private var cacheDir: File? = null

    fun getCacheDir(): File? = cacheDir

    fun setCacheDir(dir: File?) {
        // without a directory, fall back to the app cache; keep the old value if that is unavailable
        cacheDir = when {
            dir != null -> dir
            else -> RuntimeContext.getContext()?.cacheDir?.let { File(it, ".vflyVideo") } ?: cacheDir
        }

        cacheDir?.let {
            if (!it.exists()) {
                // A failed mkdirs is only logged; cacheDir still points at the missing directory.
                if (!it.mkdirs()) {
                    Log.e("VodVideoCache", "video cache dir error !")
                }
            }
        }
    }

    fun deleteStaleFiles()
    {
        cacheDir?.listFiles()?.forEach {
            if(it.name != PreloadManager.getInstance().getCurrentFileName()){
                FileUtils.deleteFile(it)
            }
        }
    }
}
