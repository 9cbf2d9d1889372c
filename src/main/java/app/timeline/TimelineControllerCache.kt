/*
 * register stores a controller under a key with a count of 1. Each acquire adds one and returns
 * the controller, and each release subtracts one until the last release destroys it and drops the
 * entry. Controllers are held through WeakReference, so an entry can outlive its controller. In
 * that case acquire returns null, and release removes the entry without destroying anything.
 */
package app.timeline

import java.lang.ref.WeakReference

/**
 * 按 key 缓存 TimelineController，并通过引用计数决定何时销毁 controller
 */
object TimelineControllerCache {
    private val cache = hashMapOf<String, CacheItem>()

    class CacheItem(
            val controller: WeakReference<TimelineController>,
            /** 当前引用计数，在 release 最后一个引用的时候销毁资源*/
            var refCount: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) return false

            other as CacheItem

            if (controller != other.controller) return false
            if (refCount != other.refCount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = controller.hashCode()
            result = 31 * result + refCount
            return result
        }

        override fun toString(): String {
            return "CacheItem(timelineController=$controller, count=$refCount)"
        }
    }

    fun register(key: String, controller: TimelineController) {
        // Overwrites any entry under the same key and resets the count to 1, without destroying
        // the controller it replaces.
        cache[key] = CacheItem(WeakReference(controller), 1)
    }

    fun hasController(key: String): Boolean {
        // controller is the WeakReference itself and is never null, so this is true whenever the
        // key is present, even after the referent is collected.
        return cache.containsKey(key) && cache[key]?.controller != null
    }

    fun acquire(key: String): TimelineController? {
        val item = cache[key]
        return item?.run {
            // The count rises even when get() returns null. After register and one acquire the
            // count is 2, so two releases are needed before destroy runs.
            refCount = refCount + 1
            controller.get()
        }
    }

    fun release(key: String) {
        if (!hasController(key)) {
            return
        }
        cache[key]?.let {
            // At count 1 this release is the last one: destroy runs if the controller is still
            // reachable, and the entry is removed either way.
            if (it.refCount == 1) {
                it.controller.get()?.destroy()
                cache.remove(key)
            } else {
                it.refCount = it.refCount - 1
            }
        }
    }
}
