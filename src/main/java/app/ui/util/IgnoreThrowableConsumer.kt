package app.ui.util

import h.b.v0.g_2

/**
 * Swallows every error passed to it without logging.
 */
class IgnoreThrowableConsumer<T> : g_2<Throwable> {
    override fun accept(t: Throwable?) {}
}
