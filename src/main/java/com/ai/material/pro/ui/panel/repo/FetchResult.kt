/*
 * Holds a paged request result: status, message, page counters, payload, and whether it was
 * freshly fetched rather than cached.
 */
package com.ai.material.pro.ui.panel.repo

import java.io.Serializable

/**
 * 请求结果
 */
data class FetchResult<T>(
    val code: Int = 0,
    val message: String? = null,
    val isFromNet: Boolean = true, // 是否是本次网络请求获取，而非缓存取
    var page: Int,
    var totalPageCount: Int,
    var data: T? = null
) : Serializable {

    /**
     * Shallow copy: data keeps the same reference.
     */
    constructor(target: FetchResult<T>) : this(
        target.code,
        target.message,
        target.isFromNet,
        target.page,
        target.totalPageCount,
        target.data
    )
}
