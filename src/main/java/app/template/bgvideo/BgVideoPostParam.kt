/*
 * Mutable holder for the values posted with a background video; every field has a default, so
 * callers can set any subset.
 */
package app.template.bgvideo

data class BgVideoPostParam constructor(
    var config: String = "",
    var bgVideoId: Int = 0,
    var minVersion: String? = null,
    var bgVideoLocalPath: String? = null,
    var bgVideoLocalCover: String? = null,
    var effectResultVideoPath: String? = null
)
