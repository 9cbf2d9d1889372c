package app.http.annotation

/**
 * String parameter whose value is added as a request header under [key]
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Header(
        /**
         * key of header
         */
        val key: String)
