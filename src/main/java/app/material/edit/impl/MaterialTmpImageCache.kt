/*
 * Keeps a small cache of image copies in the ".materialEditImg" cache directory. saveTmpImages
 * copies at most the last three distinct paths under timestamped names. It then prunes the
 * directory to the three newest non-hidden files by modification time, and getCachedFiles lists
 * what remains. Both public functions are @Synchronized on the same file-level lock.
 */
package app.material.edit.impl

import app.log.Logger
import app.media.util.FileUtils
import com.dralavo.commonutil.util.AppCacheFileUtil
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Arrays

@Synchronized
fun getCachedFiles(): List<File>? {
    val files = listCacheFiles()
    // Returns null instead of an empty list when nothing is cached.
    return if (files.isNotEmpty()) listOf(*files) else null
}

private fun listCacheFiles(): Array<File> {
    val directory =  AppCacheFileUtil.getCacheDir(".materialEditImg")
    return directory.listFiles(VisibleFileFilter) ?: emptyArray()
}

private fun distinctPaths(list: List<String>): List<String> {
    // The LinkedHashSet drops duplicates but keeps first-seen order.
    return LinkedHashSet<String>(list.size).apply {
        addAll(list)
    }.toList()
}

@Synchronized
fun saveTmpImages(list: List<String>?) {
    if (list.isNullOrEmpty()) {
        return
    }
    val parentDir = AppCacheFileUtil.getCacheDir(".materialEditImg")
    if (!parentDir.exists()) {
        if (!parentDir.mkdir()) {
            return
        }
    }
    val tmpSet = distinctPaths(list)
    // Keeps the last three distinct paths; for example, five paths keep the third to fifth.
    val retainList = if (tmpSet.size > 3) tmpSet.subList(tmpSet.size - 3, tmpSet.size) else tmpSet
    // An IOException stops copying the remaining paths, but pruning below still runs.
    try {
        for (tmpPath in retainList) {
            // The timestamp prefix separates copies of the same source file made at different
            // times.
            val fileName = System.currentTimeMillis().toString() + "_" + File(tmpPath).name
            Logger.debug("MaterialTmpImg, FileName:$fileName")
            FileUtils.copyFile(File(tmpPath), File(parentDir, fileName))
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    val tmpFiles = listCacheFiles()
    if (tmpFiles.size > 3) {
        // Files are sorted oldest first, so the first size−3 entries are deleted; seven files
        // delete four.
        Arrays.sort(tmpFiles, LastModifiedComparator)
        val deleteSize = tmpFiles.size - 3
        for (index in 0 until deleteSize) {
            FileUtils.deleteFile(tmpFiles[index])
        }
    }
}

private object VisibleFileFilter : FileFilter {
    override fun accept(pathname: File?): Boolean {
        return pathname != null && !pathname.isHidden
    }
}

private object LastModifiedComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        val cal1 = o1.lastModified()
        val cal2 = o2.lastModified()
        return when {
            cal1 < cal2 -> -1
            cal1 == cal2 -> 0
            else -> 1
        }
    }
}
