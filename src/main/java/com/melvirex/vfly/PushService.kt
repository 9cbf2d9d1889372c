/*
 * Declares the push operations reached through the axis lookup: setup with an optional config,
 * token and account binding, reading notification intents, and handling screen actions.
 */
package com.melvirex.vfly

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import push.config.PushConfig

@Keep
interface PushService {

    fun initPush(ctx: Context, config: PushConfig?)

    fun clearToken()

    fun bindAccount(uid: String)

    fun unBindAccount(uid: String?)

    fun parseYYPushNotification(intent: Intent): Boolean

    fun getToken(): String?

    fun reportTokenToVFly()

    fun actionHasPushTag(action: String): Boolean

    fun onScreenAction(ctx: Context, action: String)

    companion object PushServiceHolder

}
