/*
 * Builds and discards a SparseArrayCompat once, when the object initializes.
 */
package app.util4

object Preloader {
    init {
        androidx.collection.SparseArrayCompat<Any>()
    }
}
