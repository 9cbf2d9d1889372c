package com.melvirex.vfly.bean

import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * One push message as the notification code shows and reports it. Built with [newBuilder] from
 * the push's JSON body, from its key/value extras (FCM data, intent extras), then completed by
 * the setters of [Builder] with what the channel knows (message id, channel, push id...).
 *
 * Keys read from a body or extras: "pushId", "id", "title", "desc", "action", "style", "pushGroup",
 * "stickyPush", "channelType", "channelId", "yypushskiplink", "from", "time", "ongoing", and "pic", "big_pic", "btn_text"
 * for the multi-picture style. Numbers may come as numbers or as strings; a bad number reads as 0.
 */
class PushMessage private constructor(builder: Builder) {

    /** The pictures and button text of the rich ("multi") notification styles. */
    data class MultiStyle(val pic: String?, val bigPic: String?, val btnText: String?)

    val id: Long = builder.id
    val pushId: Long = builder.pushId
    val msgId: Long = builder.msgId
    val title: String? = builder.title
    val desc: String? = builder.desc
    val action: String? = builder.action
    val style: Int = builder.style
    val pushGroup: Int = builder.pushGroup
    val stickyPush: Int = builder.stickyPush
    val channelType: String? = builder.channelType
    val channelId: Int = builder.channelId
    val channel: String? = builder.channel
    val yyPushSkipLink: String? = builder.skipLink
    val from: Int = builder.from
    val time: Long = builder.time
    val multiStyle: MultiStyle? = builder.multiStyle
    /** 1 pins the notification (ongoing). */
    val ongoing: Int = builder.ongoing

    /** The message as intent extras, under the keys [newBuilder] reads back. */
    fun toBundle(): Bundle = Bundle().apply {
        putString("id", id.toString())
        putString("pushId", pushId.toString())
        putString("msgId", msgId.toString())
        title?.let { putString("title", it) }
        desc?.let { putString("desc", it) }
        action?.let { putString("action", it) }
        putString("style", style.toString())
        putString("pushGroup", pushGroup.toString())
        putString("stickyPush", stickyPush.toString())
        channelType?.let { putString("channelType", it) }
        putString("channelId", channelId.toString())
        channel?.let { putString("channel", it) }
        yyPushSkipLink?.let { putString("yypushskiplink", it) }
        putString("from", from.toString())
        putString("time", time.toString())
        putString("ongoing", ongoing.toString())
        multiStyle?.let {
            putString("pic", it.pic ?: "")
            putString("big_pic", it.bigPic ?: "")
            putString("btn_text", it.btnText ?: "")
        }
    }

    /**
     * The notification id: the same push (push id, else message id) always gets the same id, so a
     * repeated push replaces its notification.
     */
    fun createNotificationId(): Int {
        val key = if (pushId != 0L) pushId else msgId
        return if (key != 0L) (key xor (key ushr 32)).toInt() and 0x7fffffff else (title + desc).hashCode() and 0x7fffffff
    }

    override fun toString(): String =
        "PushMessage(pushId=$pushId, msgId=$msgId, title=$title, action=$action, style=$style, channelType=$channelType)"

    class Builder internal constructor(values: Map<String, String>) {
        internal var id: Long = values.long("id")
        internal var pushId: Long = values.long("pushId")
        internal var msgId: Long = values.long("msgId")
        internal var title: String? = values["title"]
        internal var desc: String? = values["desc"]
        internal var action: String? = values["action"]
        internal var style: Int = values.long("style").toInt()
        internal var pushGroup: Int = values.long("pushGroup").toInt()
        internal var stickyPush: Int = values.long("stickyPush").toInt()
        internal var channelType: String? = values["channelType"]
        internal var channelId: Int = values.long("channelId").toInt()
        internal var channel: String? = values["channel"]
        internal var skipLink: String? = values["yypushskiplink"]
        internal var from: Int = values.long("from").toInt()
        internal var time: Long = values.long("time")
        internal var ongoing: Int = values.long("ongoing").toInt()
        internal var multiStyle: MultiStyle? =
            if (values.containsKey("pic") || values.containsKey("big_pic") || values.containsKey("btn_text")) {
                MultiStyle(values["pic"] ?: "", values["big_pic"] ?: "", values["btn_text"] ?: "")
            } else null

        fun setPushId(pushId: Long) = apply { this.pushId = pushId }
        fun setMsgId(msgId: Long) = apply { this.msgId = msgId }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setDesc(desc: String?) = apply { this.desc = desc }
        fun setSkipLink(skipLink: String?) = apply { this.skipLink = skipLink }
        fun setChannelType(channelType: String?) = apply { this.channelType = channelType }
        fun setChannel(channel: String?) = apply { this.channel = channel }
        fun setFrom(from: Int) = apply { this.from = from }
        fun setTime(time: Long) = apply { this.time = time }
        fun setGroup(group: Int) = apply { this.pushGroup = group }
        fun setMultiStyle(multiStyle: MultiStyle?) = apply { this.multiStyle = multiStyle }

        fun build(): PushMessage = PushMessage(this)
    }

    companion object {

        /** From the push's JSON body; a body that is not a JSON object gives an empty message. */
        @JvmStatic
        fun newBuilder(body: String?): Builder {
            val values = HashMap<String, String>()
            try {
                val element = if (body.isNullOrEmpty()) null else JsonParser.parseString(body)
                if (element != null && element.isJsonObject) {
                    (element as JsonObject).entrySet().forEach { (key, value) ->
                        if (value.isJsonPrimitive) values[key] = value.asString
                        else if (!value.isJsonNull) values[key] = value.toString()
                    }
                }
            } catch (e: Exception) {
                // not JSON: no fields
            }
            return Builder(values)
        }

        /** From key/value extras (FCM data message, intent extras copied to a map). */
        @JvmStatic
        fun newBuilder(extras: Map<String, String>?): Builder = Builder(extras ?: emptyMap())

        /** From the extras of the intent a notification opened. */
        @JvmStatic
        fun newBuilder(extras: Bundle?): Builder {
            val values = HashMap<String, String>()
            extras?.keySet()?.forEach { key ->
                extras.get(key)?.let { values[key] = it.toString() }
            }
            return Builder(values)
        }

        private fun Map<String, String>.long(key: String): Long =
            this[key]?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0L
    }
}
