package app.main.deeplink

import h.b.v0.g_2

/**
 * Error consumer that only prints the stack trace and ignores a null throwable.
 */
class ErrorLogger<T> : g_2<Throwable> {
    override fun accept(throwable: Throwable?) {
        throwable?.printStackTrace()
    }

    companion object {
        @JvmField
        val INSTANCE = ErrorLogger<Throwable>()
    }
}
