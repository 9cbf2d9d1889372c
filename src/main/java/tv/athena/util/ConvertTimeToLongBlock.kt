package tv.athena.util

/**
 * Stateless singleton, so every reference shares one instance and invoking it does nothing.
 */
object ConvertTimeToLongBlock : () -> Unit {
    override fun invoke() {
        // No-op default callback.
    }
}
