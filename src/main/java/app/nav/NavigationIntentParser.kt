package app.nav

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.core.router.JumpRouter
import app.gson.GsonUtil
import com.bi.minivideo.data.bean.PushPayloadData
import com.yy.mobile.util.log.MLog

/**
 * 解析启动 / 唤醒应用的外部 Intent，提取其中声明的跳转业务，
 * 解析出的跳转统一转交给 [JumpRouter] 执行。
 */
object NavigationIntentParser {

    private const val TAG = "NavigationIntentParser"

    /**
     * 处理外链路由场景：
     * 由本方法完成"Uri 校验 + 构造参数 + 触发跳转"。
     * @param activity 触发跳转的 Activity
     * @param intent   需要解析的 Intent
     */
    fun handleBrowsableEvent(activity: Activity, intent: Intent) {
        val uri: Uri? = intent.data
        MLog.info(TAG, "handleBrowsableJumpEvent uri = ${uri} ")
        // Only URIs whose scheme is exactly "ibiugomobile" are routed. Anything else, or an intent
        // with no data, ends without a jump.
        if (uri == null || !isIbiugoScheme(uri)) {
            return
        }
        // "3" marks a browsable-link jump, and push jumps use "1". Both send source_from "99".
        val mapData = hashMapOf("jump_command_from" to "3")
        mapData["source_from"] = "99"
        JumpRouter.instance().jump(activity, uri, mapData)
    }

    /**
     * 处理推送消息场景：
     * 依据 [PushPayloadData] 中携带的 skiplink 触发跳转；没有 skiplink 时按外链场景处理。
     * @param activity 触发跳转的 Activity
     * @param intent   需要解析的 Intent
     */
    fun handlePushEvent(activity: Activity, intent: Intent) {
        val payloadData = parsePushPayload(intent)
        // A push with no payload or an empty skiplink falls back to the intent's own data URI.
        if (payloadData == null || TextUtils.isEmpty(payloadData.skiplink)) {
            handleBrowsableEvent(activity, intent)
            return
        }
        val uri = Uri.parse(payloadData.skiplink)
        MLog.info(TAG, "handlePushNotificationEvent uri = ${uri} ")
        if (uri != null && isIbiugoScheme(uri)) {
            val mapData = hashMapOf("jump_command_from" to "1")
            mapData["source_from"] = "99"
            JumpRouter.instance().jump(activity, uri, mapData)
        }
    }

    /** 是否是自有 scheme（`ibiugomobile://...`） */
    fun isIbiugoScheme(uri: Uri?): Boolean {
        // The comparison is case-sensitive. A null uri or a null scheme gives false.
        return uri?.scheme?.let { "ibiugomobile" == it } ?: false
    }

    /**
     * 从 Intent 的 "payload" 字段解析推送透传数据；
     * Intent 为空或透传字段缺失时返回 null。
     */
    fun parsePushPayload(intent: Intent?): PushPayloadData? {
        intent ?: return null
        val payload = intent.getStringExtra("payload")
        // This covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(payload)) {
            return null
        }
        return GsonUtil.fromJson(payload, PushPayloadData::class.java)
    }
}
