package app.http.annotation

/**
 * method get
 * the request url is the base url mapped by [baseUrlMapping] followed by [url]
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Get(
        val baseUrlMapping: String = "",
        val url: String = "",

)
