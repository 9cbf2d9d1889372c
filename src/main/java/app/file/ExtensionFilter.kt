/*
 * Accepts names whose lowercased form contains extension anywhere, not only at the end; extension
 * must be set before accept is called.
 */
package app.file

import java.io.File
import java.io.FilenameFilter
import java.util.Locale

/**
 * Extension based file filter.
 */
class ExtensionFilter : FilenameFilter {
    lateinit var extension: String

    override fun accept(dir: File, name: String): Boolean {
        val currentName = name.lowercase(Locale.getDefault())
        return currentName.indexOf(extension) != -1
    }
}
