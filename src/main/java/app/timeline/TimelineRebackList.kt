/*
 * Keeps an undo/redo history for a timeline. Each entry pairs the timeline's JSON with a copy of
 * the resource directory, saved in a numbered folder under a sibling cache directory. attach must
 * run first: it sets the paths, clears old folders and saves the starting snapshot, moving the
 * cursor from -1 to 0. moveTo, moveForward and moveBack change the cursor, then executeUndo copies
 * that entry's folder back over the resource path and loads its JSON. saveSnapshot drops every
 * entry after the cursor before appending, so saving after an undo discards the redo entries.
 */
package app.timeline

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.media.util.FileUtils
import java.io.File
import app.log.Logger

/** 快照*/
class TimelineRebackList {

    /** 快照本体*/
    private var snapshots: MutableList<String> = mutableListOf()

    /** 每一个快照都会有对应文件夹，所以当执行关键帧切换需要撤销文件时，都会通过该文件夹处理*/
    private var folders: MutableList<String> = mutableListOf()

    /** Number used for the next snapshot folder name; it only grows. */
    private var folderCounter = 0

    /**
     * Index of the current entry, -1 before attach. snapshots and folders are always added to and
     * cut together, so both stay the same length and share this index.
     */
    val cursor = MutableLiveData(-1)

    /** 当前资源的文件路径*/
    private lateinit var resPath: String

    /** 保存快照文件夹的缓存目录*/
    private lateinit var cacheFolder: String

    val snapshotCount: Int
        get() = snapshots.size

    lateinit var timeline: TimelineController

    fun attach(timelineController: TimelineController) {
        timeline = timelineController
        resPath = timelineController.inputResPath
        // For example, resPath /data/x/res gives /data/x/res_rebackio. The cache sits beside the
        // resource directory, not inside it, so copying the resource does not copy the cache.
        cacheFolder = "${File(resPath).absolutePath}_rebackio"
        // Empties the cache directory of folders left from before, but keeps the directory itself.
        deleteRecursively(File(cacheFolder))
        // 初始化，从空状态切到有状态，需要保存一次快照
        saveSnapshot(timeline.timeline.saveToJson())
    }

    fun copyDirectory(sourceDir: String, targetDir: String): Boolean {
        if (TextUtils.isEmpty(sourceDir) || TextUtils.isEmpty(targetDir)) {
            return false
        }
        var sourceDir = sourceDir
        var targetDir = targetDir
        // Trailing separators let child names be joined below by plain concatenation.
        if (!sourceDir.endsWith(File.separator)) {
            sourceDir += File.separator
        }
        if (!targetDir.endsWith(File.separator)) {
            targetDir += File.separator
        }
        // 复制文件
        val dir1 = File(sourceDir)
        if (!dir1.isDirectory) {
            return false
        }
        val dir2 = File(targetDir)
        if (!dir2.exists()) {
            dir2.mkdirs()
        }
        // Catches both a failed mkdirs and a target path that is an existing file.
        if (!dir2.isDirectory) {
            return false
        }
        val files = dir1.list()
        for (i in files!!.indices) {
            val tempFile = File(sourceDir + files[i])
            if (tempFile.isFile) {
                // A failed file copy is printed and the method returns false.
                try {
                    FileUtils.copyFile(sourceDir + files[i],
                            targetDir + files[i])
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
            // Subdirectories recurse, and a false from any level stops the whole copy; files
            // already copied stay in place.
            if (tempFile.isDirectory) {
                if (!copyDirectory(
                        (sourceDir + files[i]), (targetDir + files[i]))) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 移动到某个快照
     */
    fun moveTo(index: Int) {
        // Choosing the current index again does nothing. An out-of-range index is still stored,
        // and executeUndo then logs it and restores nothing.
        if (cursor.value != index) {
            cursor.value = index
            executeUndo()
        }
    }

    /**
     * 当前位置向前移动一位，相当于重做
     */
    fun moveForward() {
        // With 3 snapshots and cursor 1, 1 < 2 holds, so the cursor becomes 2 and that entry is
        // restored.
        if (canMoveForward()) {
            cursor.value = cursor.value!! + 1
            executeUndo()
        }
    }

    /**
     * 当前位置向后移动一位，相当于撤销操作
     */
    fun moveBack() {
        // Stops at index 0, the snapshot taken by attach, so undo cannot go past the starting
        // state.
        if (canMoveBack()) {
            cursor.value = cursor.value!! - 1
            executeUndo()
        }
    }

    /**
     * 递归删除
     *
     * @param file 将要删除的文件目录
     */
    fun deleteRecursively(file: File) {
        // listFiles returns null for a plain file or an unreadable path, and then nothing happens.
        // Only the contents are deleted; the directory passed in is kept.
        val listFiles = file.listFiles()
        if (listFiles != null) {
            for (item in listFiles) {
                when {
                    item.isDirectory -> {
                        deleteRecursively(item)
                        try {
                            item.delete()
                        } catch (e: Exception) {
                        }
                    }
                    // For a non-directory, the recursive call finds no children, so only delete
                    // runs. Its false result on failure is ignored.
                    item.exists() -> {
                        deleteRecursively(item)
                        try {
                            item.delete()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 执行Undo操作
     */
    fun executeUndo() {
        val value = cursor.value ?: return
        // Rejects a cursor outside the history, such as -1 before attach or an index passed to
        // moveTo past the end.
        if (value < 0 || value >= folders.size) {
            Logger.error(TAG,
                "cursorLiveData($value) is out of range(0, ${folders.size})")
            return
        }
        val prevFolder = folders[value]
        // Copying only adds or overwrites, so files in resPath that the snapshot folder lacks stay
        // there. The files are restored before the JSON is loaded.
        copyDirectory(prevFolder, resPath)
        val prevSnapshot = snapshots[value]
        timeline.timeline.loadFromJson(prevSnapshot)
    }

    /** 当前位置是否可以向前移动一位*/
    fun canMoveForward(): Boolean {
        // Compares against the last index: with 3 snapshots and cursor 2, 2 < 2 is false.
        return cursor.value!! < snapshots.size - 1
    }

    /**  当前位置是否可以向后移动一位*/
    fun canMoveBack(): Boolean {
        return cursor.value!! > 0
    }

    /** 存储快照*/
    fun saveSnapshot(snapshot: String) {
        // Named from a counter that only grows, so after an undo the folder number can exceed the
        // index and never repeats. For example, with 4 snapshots and cursor 1, the new snapshot is
        // index 2 but its folder is "4".
        val crtFolder = "$cacheFolder${File.separator}${folderCounter++}"
        // During attach the cursor is -1, so nothing is cut.
        if (cursor.value != null && cursor.value!! >= 0) {
            // With 5 entries and cursor 2, the contents of the folders at indices 3 and 4 are
            // deleted and both lists are cut to indices 0..2. The new entry then becomes index 3.
            for (i in cursor.value!! + 1 until folders.size) {
                deleteRecursively(File(folders[i]))
            }
            // subList is a view, so toMutableList makes an independent list before the add.
            snapshots = snapshots.subList(0, cursor.value!! + 1).toMutableList()
            folders = folders.subList(0, cursor.value!! + 1).toMutableList()
        }
        snapshots.add(snapshot)
        folders.add(crtFolder)
        // Points the cursor at the new entry, for example from -1 to 0 on the first save.
        cursor.value = cursor.value?.plus(1)
        // copyDirectory creates the new folder with mkdirs before copying the resource files into
        // it.
        copyDirectory(resPath, crtFolder)
    }

    companion object {
        const val TAG = "TimelineRebackList"
    }
}
