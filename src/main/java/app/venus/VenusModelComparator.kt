package app.venus

import app.venus.model.VenusModelBean
import com.ai.material.pro.util.Version

/**
 * Orders models newest first by version, so index 0 of a sorted list is the latest model. A blank
 * version counts as 1.0.
 */
class VenusModelComparator : Comparator<VenusModelBean> {
    override fun compare(o1: VenusModelBean, o2: VenusModelBean): Int {
        return Version(o2.version.ifEmpty { "1.0" }).compareTo(Version(o1.version.ifEmpty { "1.0" }))
    }
}
