package tv.athena.util.file

/**
 * Stateless singleton, so every reference shares one instance and invoking it does nothing.
 */
object YYSaveBitmapBlock : () -> Unit {
    override fun invoke() {
        // No-op default callback.
    }
}
