/*
 * Sealed type holding either a Left or a Right value.
 */
package app.util4

sealed class Either<out L, out R> {
    data class Left<A>(var a: A) : Either<A, Nothing>()

    data class Right<B>(val b: B) : Either<Nothing, B>()


    fun <R> toRight(value: R): Right<R> = Right(value)

}
