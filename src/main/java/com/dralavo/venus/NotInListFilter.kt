/*
 * Accepts only file names that are absent from the given list; a null name is rejected.
 */
package com.dralavo.venus

import java.io.File
import java.io.FilenameFilter

class NotInListFilter(private val names: List<String>) : FilenameFilter {
    override fun accept(dir: File?, name: String?): Boolean {
        return name?.let { !names.contains(it) } ?: false
    }
}
