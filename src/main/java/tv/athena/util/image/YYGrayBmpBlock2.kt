package tv.athena.util.image

/**
 * Stateless singleton, so every reference shares one instance and invoking it does nothing.
 */
object YYGrayBmpBlock2 : () -> Unit {
    override fun invoke() {
        // No-op default callback.
    }
}
