package app.editor.util

import android.content.Context
import java.io.File

/**
 * Cache folders of the image editor (davinci): the editor cache root, the cut-out (segment) cache and
 * the exported picture path.
 */
object CachePaths {
    @JvmStatic
    fun resolveCacheDir(context: Context): String {
        val root = context.externalCacheDir ?: context.cacheDir
        return File(root, "davinci").apply { mkdirs() }.absolutePath
    }

    @JvmStatic
    fun createSegmentCachePath(context: Context): String =
        File(resolveCacheDir(context), "segment").apply { mkdirs() }.absolutePath

    @JvmStatic
    fun createResultPath(context: Context): String {
        val dir = File(resolveCacheDir(context), "result").apply { mkdirs() }
        return File(dir, "davinci_${System.currentTimeMillis()}.png").absolutePath
    }
}
