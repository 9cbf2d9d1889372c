package app.http.annotation

/**
 * method post
 * the request url is the base url mapped by [baseUrlMapping] followed by [url]
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Post(
        val baseUrlMapping: String = "",
        val url: String = "")
