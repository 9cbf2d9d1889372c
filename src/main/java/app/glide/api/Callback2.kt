/*
 * Memberless generic interface; its type parameter must be non-null.
 */
package app.glide.api

interface Callback2<T : Any>
