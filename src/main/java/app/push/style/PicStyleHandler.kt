package app.push.style

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationManagerCompat
import app.stats.StatsReporter
import app.common.util.thread.ThreadUtils
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import androidx.core.app.NotificationCompat
import app.log.Logger
import tv.athena.util.RuntimeInfo

/**
 * 资料页推送样式
 */
class PicStyleHandler : DefaultPushCallback() {

    private val tag = "MaterialProfileStyle"

    override fun onNotificationClicked(
        msgId: Long,
        body: ByteArray?, channel: String?, context: Context?, type: Int
    ) {
        StatsReporter.getInstance().report("OnNotificationClicked", "UrlNickNameStyle");
    }

    override fun onPushMessageReceived(
        msgId: Long,
        body: ByteArray?, channel: String?, context: Context?, extras: MutableMap<String, String>?
    ) {
        if (null != body) {
            val message = String(body, Charsets.UTF_8)
            Logger.info(tag, "onPushMessageReceived msgBody = " + message);

            var jsonObj: JsonObject? = null

            try {
                val parser = JsonParser()
                val jsonElement = parser.parse(message)
                jsonObj = jsonElement.asJsonObject
            } catch (e: Exception) { }

            if (null == jsonObj){

            } else{
                val picUrl = jsonObj.get("pic_url")?.asString
                val customTitle = jsonObj.get("custom_title")?.asString
                val customDesc = jsonObj.get("custom_desc")?.asString

                var builder = PushMessage.newBuilder(message)
                builder.setMsgId(msgId)
                builder.setChannel(channel)
                val pushMessage = builder.build()
                if (null != pushMessage){
                    PushReporter2.reportPushDismissed(pushMessage)
                    if (null != pushMessage.action){
                        //上报 展示消息
                        if (NotificationManagerCompat.from(RuntimeInfo.getAppContext()).areNotificationsEnabled()){
                            PushReporter2.reportPushShown(pushMessage)
                        }
                        showPicNotification(pushMessage, customTitle, customDesc, picUrl)
                    }
                }
            }
        }
    }

    override fun handleIntent(intent: Intent): Boolean {
        val bundle: Bundle = intent.getExtras() ?: return false
        val params: MutableMap<String, String>? = HashMap()
        for (key in bundle.keySet()) {
            val value = getBundleString(bundle, key)
            if (value != null) {
                params?.set(key, value)
            }
        }
        params?.set("from", "1")
        val message = PushMessage.newBuilder(params).build()
        val action = message.action
        if (!TextUtils.isEmpty(action)) {
            Logger.infoFormat("whs", "onClickNotification channel=%s action=%s", "fcm", action)
            PushReporter2.reportPushReceived(message)
            val handler = PushDelegate.getActionConfig()
            if (handler != null) {
                val fullAction = NotificationBuilder.appendPushTag(action)
                handler.onAction(fullAction)
            }
            return true
        } else {
            Logger.warnFormat("whs", "onClickNotification title=%s 跳转地址为空", "fcm")
        }
        return false
    }

    private fun showPicNotification(message: PushMessage, customTitle:String?, customDesc:String?, picUrl:String?){
        val profile = PushDelegate.getUserProfileConfig()?.getSimpleUserProfile()


        var title = message!!.title

        var desc = message.desc
        if (null != profile){
            if (customTitle != null && customTitle.contains("$\$") && !TextUtils.isEmpty(profile.name)){
                title = profile.name?.let { customTitle.replace("\$\$", it, true) }
            }
            if (customDesc != null && customDesc.contains("$\$") && !TextUtils.isEmpty(profile.name)){
                desc = profile.name?.let { customDesc.replace("\$\$", it, true) }
            }
        }
        var context = RuntimeInfo.getAppContext()


        val pushIdPair = PushManager.getIdPair()

        val builder: NotificationCompat.Builder = NotificationBuilder.buildBuilder(context,
                message,
                DefaultNotificationClickActivity::class.java,
                pushIdPair.first,
                pushIdPair.second
        )
        var remotePushView = RemoteViews(context.packageName,
                R.layout.multi_style_push_message_small_pic)
        remotePushView.setTextViewText(R.id.title_tv, title)
        if (!TextUtils.isEmpty(desc)){
            remotePushView.setTextViewText(R.id.desc_tv, desc)
        }
        ThreadUtils.runInBackground(PicLoadTask(picUrl, remotePushView, builder, message))
    }

    private fun getBundleString(bundle: Bundle, key: String?): String? {
        val value = bundle[key] ?: return null
        return if (value is String) value else value.toString()
    }

    private fun sendNotify(message: PushMessage, builder:NotificationCompat.Builder) {
        var context = RuntimeInfo.getAppContext()
        var notificationManager = NotificationManagerCompat.from(context)
        var notifyId = message.createNotificationId()

        if (message.pushGroup == -1) {
            builder.setGroup(message.pushId.toString())
        }
        Logger.debug("Notification", "profile sendNotify notifyId=$notifyId")
        notificationManager.notify(notifyId, builder.build())
    }

    inner class PicLoadTask(picUrl: String?, views: RemoteViews, builder: NotificationCompat.Builder, message: PushMessage) : Runnable {

        private var picUrl:String?=null
        private var views:RemoteViews? =null
        private var builder: NotificationCompat.Builder? = null
        private var message:PushMessage? = null

        init {
            this.picUrl = picUrl
            this.views = views
            this.builder = builder
            this.message = message
        }

        override fun run() {
            val bitmap: Bitmap? = NotificationBuilder.loadBitmap(picUrl, 84, 64)
            ThreadUtils.runOnMainThread(PicSetTask(bitmap))
        }


        inner class PicSetTask internal constructor(private val bitmap: Bitmap?) : Runnable {
            override fun run() {
                if (bitmap != null) {
                    views!!.setImageViewBitmap(R.id.pic_iv, bitmap)
                } else{
                    views!!.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
                }

                builder!!.setCustomContentView(views)
                sendNotify(message!!, builder!!)
            }
        }
    }

}
