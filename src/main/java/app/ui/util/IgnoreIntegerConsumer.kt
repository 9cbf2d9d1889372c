package app.ui.util

import h.b.v0.g_2

/**
 * Drops every value it receives, null included.
 */
class IgnoreIntegerConsumer<T> : g_2<Int> {
    override fun accept(t: Int?) {}
}
