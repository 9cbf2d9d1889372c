package com.bi.minivideo.data.bean

/**
 * The inner result of an iSoda answer: result 0 is success, msg explains a failure and data
 * carries what the call returns.
 */
class ResponseResult<T> {
    var result: Int = 0
    var msg: String? = null
    var data: T? = null

    override fun toString(): String = "ResponseResult(result=$result, msg=$msg, data=$data)"
}
