package app.video

/**
 * 判断Url合法性
 */
interface UrlChecker {

    /**
     * Judges a URL using the supplied rate and size values.
     */
    fun isValidUrl(url: String, rate: Int, size: Int): Boolean
}
