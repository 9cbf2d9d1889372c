/*
 * Callback pair reporting a share's success or failure, each with a code and message.
 */
package com.ai.fly.base.bean

interface WhatsAppShareListener {

    fun onShareSuccess(code: Int, message: String)

    fun onShareFail(code: Int, message: String)
}
