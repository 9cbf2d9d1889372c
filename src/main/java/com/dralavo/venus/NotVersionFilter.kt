/*
 * Accepts only file names that differ from the model's version string; a null name is rejected.
 */
package com.dralavo.venus

import app.venus.model.VenusModelBean
import java.io.File
import java.io.FilenameFilter

class NotVersionFilter(private val modelBean: VenusModelBean) : FilenameFilter {
    override fun accept(dir: File?, name: String?): Boolean {
        return name?.let { it != modelBean.version } ?: false
    }
}
