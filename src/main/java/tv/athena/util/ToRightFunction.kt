/*
 * A function object that wraps a value as a Right through the stored Either's toRight.
 */
package tv.athena.util

import app.util4.Either

internal class ToRightFunction<L, R>(private val either: Either<L, *>) : (R) -> Either.Right<R> {
    override fun invoke(value: R): Either.Right<R> {
        return either.toRight(value)
    }
}
