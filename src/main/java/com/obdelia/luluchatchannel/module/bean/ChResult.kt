package com.obdelia.luluchatchannel.module.bean

/**
 * The channel server's reply envelope: a status code (negative on error, 1 for a good page), an
 * optional message and the payload.
 */
data class ChResult<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null
)
