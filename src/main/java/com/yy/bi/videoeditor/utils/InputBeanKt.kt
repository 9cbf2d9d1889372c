/*
 * Reads the random-text file named by an InputBean into a list of strings, and tells whether a
 * bean names such a file at all. The path lookup and the presence check use the same order: the
 * first dropdown entry's randomTextFromFile wins over the bean's own, and either one is resolved
 * against resPath.
 */
package com.yy.bi.videoeditor.utils

import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

fun InputBean.getRandomTextList(resPath: String?): ArrayList<String> {
    val path = resolveRandomTextPath(this, resPath)
    val randomList = ArrayList<String>()
    try {
        // When no path resolves, path!! throws here and the catch turns that into an empty list.
        var file = File(path!!)
        if (file.isFile && file.exists()) {
            var i = 0
            file.forEachLine {
                if (it.isNotEmpty() && it.isNotEmpty()) {
                    // For example "hello+world" yields "hello", and a line with no plus is kept
                    // whole.
                    val finalStr =
                        it.split(regex = "\\+".toRegex())[0] // 只保留 + 之前的部分
                    randomList.add(i, finalStr)
                    i++
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return randomList
}

fun resolveRandomTextPath(bean: InputBean?, resPath: String?): String? {
    if (bean == null) {
        return null
    }
    // Only the first dropdown entry is checked; an empty value there falls through to the bean's
    // own field.
    if (!bean.dropdown.isNullOrEmpty()) {
        val dropdowns = bean.dropdown
        val randomPath = dropdowns!![0].randomTextFromFile
        if (!randomPath.isNullOrEmpty()) {
            return VideoEditOptions.getResAbsolutePath(resPath, randomPath)
        }
    }
    val randomPath = bean.randomTextFromFile
    if (!randomPath.isNullOrEmpty()) {
        return VideoEditOptions.getResAbsolutePath(resPath, randomPath)
    }
    return null
}

/**
 * Checks the same fields in the same order as resolveRandomTextPath but builds no path, so it
 * stays true whenever that function would return a path.
 */
fun hasRandomText(bean: InputBean?): Boolean {
    if (bean == null) {
        return false
    }
    if (!bean.dropdown.isNullOrEmpty()) {
        val dropdowns = bean.dropdown
        val randomPath = dropdowns!![0].randomTextFromFile
        if (!randomPath.isNullOrEmpty()) {
            return true
        }
    }
    val randomPath = bean.randomTextFromFile
    return !randomPath.isNullOrEmpty()
}
