package com.bi.minivideo.data.http

/**
 * The outer envelope of an iSoda answer: code 0 is success, message explains a failure and
 * data carries the payload.
 */
class ResultRoot<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null

    fun isSuccess(): Boolean = code == 0

    override fun toString(): String = "ResultRoot(code=$code, message=$message, data=$data)"
}
