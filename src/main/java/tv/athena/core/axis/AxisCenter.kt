/*
 * Caches one service object per interface class and creates it on first request through a binder
 * class loaded by name. getAxisPoint builds, initialises and stores the object; removeAxisPoint
 * drops it and calls its unInit.
 */
package tv.athena.core.axis

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * 缓存AxisPoint对象，首次获取时通过 $$AxisBinder 类创建
 */
internal class AxisCenter {

    companion object {

        private const val TAG: String = "AxisCenter"
        private val mCenter =
            ConcurrentHashMap<Class<*>, Any?>()

        @Suppress("UNCHECKED_CAST")
        fun <T> getAxisPoint(clazz: Class<T>): T? {
            var axisPoint = mCenter[clazz]
            if (axisPoint != null) {
                return axisPoint as? T
            } else {
                // Locking on the class and reading the cache again stops two racing threads from
                // each building an instance.
                synchronized(clazz) {
                    axisPoint = mCenter[clazz]

                    if (axisPoint == null) {
                        try {
                            // Any failure while loading, building or storing is logged and returns
                            // null with nothing cached, so the next call tries again.
                            val provider =
                                (Class.forName("${clazz.canonicalName}\$\$AxisBinder").newInstance())
                                        as? AxisProvider<T>
                            axisPoint = provider?.buildAxisPoint(clazz)
                            (axisPoint as? AxisLifecycle)?.init()
                            mCenter[clazz] = axisPoint
                        } catch (e: Exception) {
                            Log.e(TAG, "newInstance Axis Service fail, $e")
                            return null
                        }
                    }

                    return axisPoint as? T
                }
            }
        }

        fun <T> removeAxisPoint(clazz: Class<T>) {
            // Removing a class that is not cached returns null, so nothing is uninitialised.
            val axisPoint: Any? = mCenter.remove(clazz)
            (axisPoint as? AxisLifecycle)?.unInit()
        }
    }
}
