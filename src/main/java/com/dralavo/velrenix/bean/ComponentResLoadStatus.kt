package com.dralavo.velrenix.bean

/**
 * The state of a component (template resource) download as observers see it: status 0 success,
 * 1 loading (progress as a fraction 0..1), 2 error, 3 started, 4 cancelled. componentResBean is
 * what the download was for (kept across the states), error the failure of status 2.
 */
class ComponentResLoadStatus(
    val status: Int,
    val componentResBean: Any? = null,
    val progress: Float = 0f,
    val error: Throwable? = null
) {
    companion object {
        @JvmStatic
        fun success(bean: Any?) = ComponentResLoadStatus(0, bean, 1f)

        @JvmStatic
        fun loading(progress: Float) = ComponentResLoadStatus(1, null, progress)

        @JvmStatic
        fun error(error: Throwable?, bean: Any?) = ComponentResLoadStatus(2, bean, 0f, error)

        @JvmStatic
        fun start(bean: Any?) = ComponentResLoadStatus(3, bean)

        @JvmStatic
        fun cancel(bean: Any?) = ComponentResLoadStatus(4, bean)
    }
}
