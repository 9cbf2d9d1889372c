package com.ai.material.videoeditor3.ui.collector

import app.editor.modification.Modification
import java.io.File

/**
 * Collect the edited files during editing.
 *
 * 记录编辑过程中产生的文件
 */
class ModificationCollector {

    /**
     * Created on first use. Entries keep insertion order, and duplicates are not rejected.
     */
    private val modificationList by lazy { ArrayList<Modification>() }

    /**
     * Add editing file.
     *
     * 添加编辑后的文件
     */
    fun addFileModification(srcFile: File, dstFile: File) {
        modificationList.add(Modification(srcFile.absolutePath, dstFile.absolutePath))
    }

    /**
     * Add editing file path.
     *
     * 添加编辑后的文件路径
     */
    fun addPathModification(srcPath: String, dstPath: String) {
        modificationList.add(Modification(srcPath, dstPath))
    }

    /**
     * Add edited files.
     *
     * 添加编辑
     */
    fun addModification(modification: Modification) {
        modificationList.add(modification)
    }

    /**
     * Get the new file list.
     *
     * 获取所有编辑后的文件
     */
    fun getModifications(): List<Modification> = modificationList

    /**
     * Find edited files that match the source path.
     *
     * 寻找跟源路径匹配的编辑后的文件
     */
    fun findModification(srcPath: String): Modification? {
        // Returns the first entry whose source path matches exactly, so an earlier entry hides
        // later ones for the same path.
        return modificationList.find { it.srcPath == srcPath }
    }

}
