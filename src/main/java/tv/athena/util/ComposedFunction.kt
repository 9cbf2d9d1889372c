/*
 * Chains two untyped functions so that the result of first is passed to next.
 */
package tv.athena.util

/**
 * @suppress
 */
internal class ComposedFunction(
        private val first: (Any?) -> Any?,
        private val next: (Any?) -> Any?
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return next(first(input))
    }
}
