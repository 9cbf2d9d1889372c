package com.bi.baseapi.image

/**
 * An image kept on the CDN: its path and the domains that serve it. Each domain can cut
 * thumbnails of the widths in [Domain.size], reached as scheme://host/path/append/width.
 * A data class, so Glide (which loads it as a model) caches equal resources under one key.
 */
data class ImageResource(val path: String, val domains: List<Domain>?) {

    data class Domain(
        val host: String,
        val append: String,
        /** Thumbnail widths this domain can cut; ImageResourceParser sorts it in place. */
        val size: MutableList<Int>?,
        val schemes: List<String>? = null,
    ) {
        /** https when the domain offers it or names no scheme, else the first one it names. */
        fun findValidScheme(): String =
            if (schemes.isNullOrEmpty() || schemes.contains("https")) "https" else schemes[0]
    }

    /** The first domain with a host, or null when none has one. */
    fun findValidDomain(domains: List<Domain>?): Domain? =
        domains?.firstOrNull { it.host.isNotBlank() }
}
