/*
 * Declares a runtime-retained function annotation that holds no values.
 */
package app.http.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Multipart()
