package tv.athena.util.file

/**
 * Stateless singleton, so every reference shares one instance and invoking it does nothing.
 */
object YYRenameFileBlock : () -> Unit {
    override fun invoke() {
        // No-op default callback.
    }
}
