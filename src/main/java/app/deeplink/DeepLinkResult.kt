package app.deeplink

/**
 * Result of a deferred deep-link lookup (Google's install referrer deep link).
 */
class DeepLinkResult {

    /**
     * The deep link's path split into its parts, e.g. ["doMake", "<category>", "<bi_id>"].
     */
    data class ResultData2(val list: List<String>?)
}
