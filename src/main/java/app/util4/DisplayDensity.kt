/*
 * Reads the app's display density once on first access, discarding it.
 */
package app.util4

import tv.athena.util.RuntimeInfo

object DisplayDensity {
    init {
        RuntimeInfo.getAppContext().resources.displayMetrics.density
    }
}
