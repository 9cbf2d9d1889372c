/*
 * Routes push SDK callbacks to a business handler chosen from the payload. When no handler
 * matches, it falls back to the processor config from PushDelegate. Intents go through
 * payloadResolver. Notification arrival, notification clicks and pass-through messages decode the
 * body bytes as a String and ask payloadProcessor for a handler; a null body skips both the
 * handler and the fallback. Tokens are handled on a background coroutine: the vendor token is
 * cleaned, third-party tokens are persisted and reported, and then the config is notified.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent

import app.push.style.DefaultPushCallback
import app.push.style.PushIntentHandler
import push.payload.IntentPayloadResolver
import push.payload.PayloadStringProcessor
import app.push.sdk.report.PushTokenReporter
import app.push.report2.VendorTokenCleaner
import app.push.manager.PushDelegate
import app.common.util.PrefsUtil
import app.log.Logger
import tv.athena.util.coroutines.CoroutinesHelper

import tv.athena.util.taskexecutor.CoroutinesTask

class PushMsgProcessorDispatcher : DefaultPushCallback() {
    private val tag = "PushMsgrDispatcher"

    private val tokenReporter = PushTokenReporter()

    private val payloadProcessor = PayloadStringProcessor()
    private val payloadResolver = IntentPayloadResolver()

    /**
     * Returns the handler's result when the resolver finds one; otherwise returns the config's
     * parseNotification result, or false when PushDelegate has no config.
     */
    override fun handleIntent(intent: Intent): Boolean {
        //step1. 解析拿到业务消息处理器
        val handler: PushIntentHandler? = payloadResolver.getHandler(intent)
        //step2. 交给业务消息处理器处理
        if (handler != null) {
            return handler.handleIntent(intent)
        } else {
            PushDelegate.getProcessorConfig()?.let {
                return it.parseNotification(intent)
            }
            return false
        }
    }

    /**
     * Only logs: the body is decoded with the platform default charset, a null body logs as null,
     * and each msgData entry is logged at info level.
     */
    private fun logPushMessage(
        msgId: Long,
        channelType: String?,
        msgBody: ByteArray?,
        msgData: MutableMap<String, String>?
    ) {
        Logger.debug(
            tag,
            "onPushMessageReceived got msg in demopushtest: msgid=$msgId,channelType = $channelType, msgbody = ${msgBody?.let {
                "${
                    String(
                        it
                    )
                }, thread name = ${Thread.currentThread().name}"
            }}"
        )
        Logger.debug(
            tag,
            "onPushMessageReceived//非自定义样式消息/透传/前台时的通知，通知栏显示业务端自行处理"
        )
        msgData?.entries?.forEach { entry ->
            Logger.info(
                tag,
                "onPushMessageReceived msgData: key = ${entry.key},value = ${entry.value}"
            )
        }
    }

    /**
     * Stores the token under the key pushToken only while PushDelegate has a context. bizType is
     * not part of the key, so a later token of any type replaces the stored one.
     */
    private fun saveToken(bizType: String?, token: ByteArray) {
        val tokenStr = String(token)
        //持久化token
        PushDelegate.getContext()?.let { ctx ->
            PrefsUtil.putString("pushToken", tokenStr)
        }
    }

    override fun onNotificationArrived(
        id: Long,
        msgBodyByte: ByteArray?,
        channelType: String?,
        context: Context?,
        pushType: Int
    ) {
        // With a null body nothing is dispatched, not even to the config fallback.
        msgBodyByte?.let {
            payloadProcessor.getHandler(String(it))?.onNotificationArrived(
                id,
                it,
                channelType,
                context,
                pushType
            ) ?: run {
                // Fallback used when payloadProcessor finds no handler for the decoded body
                // string.
                PushDelegate.getProcessorConfig()?.onNotificationArrived(
                    id,
                    msgBodyByte,
                    channelType,
                    context,
                    pushType
                )
            }
        }
    }

    override fun onNotificationClicked(
        id: Long,
        msgBodyByte: ByteArray?,
        channelType: String?,
        context: Context?,
        pushType: Int
    ) {
        // The body is logged with channelType appended directly, with no separator between them.
        Logger.info(
            tag,
            "${msgBodyByte?.let { String(it) }}channelType:$channelType"
        )
        msgBodyByte?.let {
            payloadProcessor.getHandler(String(it))?.onNotificationClicked(
                id,
                it,
                channelType,
                context,
                pushType
            ) ?: run {
                PushDelegate.getProcessorConfig()?.onNotificationClicked(
                    id,
                    msgBodyByte,
                    channelType,
                    context,
                    pushType
                )
            }
        }
    }

    override fun onPushMessageReceived(
        id: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        msgData: MutableMap<String, String>?
    ) {
        // Logging happens before the null check, so messages with a null body still appear in the
        // log.
        logPushMessage(id, channelType, msgBody, msgData)
        msgBody?.let {
            payloadProcessor.getHandler(String(it))?.onPushMessageReceived(
                id,
                it,
                channelType,
                context,
                msgData
            ) ?: run {
                PushDelegate.getProcessorConfig()
                    ?.onPushMessageReceived(id, msgBody, channelType, context, msgData)
            }
        }
    }

    override fun onTokenReceived(
        type: String?,
        token: ByteArray?,
        isThirdPartyToken: Boolean,
        ctx: Context?
    ) {
        Logger.info(
            tag,
            "type:$type token:${token?.let { String(it) }} isThirdParty:$isThirdPartyToken"
        )
        // The work runs on the background dispatcher, so this callback returns before cleaning,
        // saving and reporting finish.
        CoroutinesHelper.launch {
            token?.let {
                val tk = String(it)
                // Cleaning runs for every non-null token, whether or not it is third-party.
                VendorTokenCleaner.clean(type, tk)
                if (isThirdPartyToken) {
                    //保存 token
                    saveToken(type, it)
                    tokenReporter.report(type, tk)
                }
                // The config is notified for both token kinds, after saving and reporting when
                // those apply.
                PushDelegate.getProcessorConfig()?.onTokenReceived(type, it, isThirdPartyToken, ctx)
            }
        }.dispatcher(CoroutinesTask.BACKGROUND).start()
    }
}
