/*
 * Builds and posts Android notifications for push messages, either a plain title-and-text
 * notification or one of three custom RemoteViews layouts picked by the message style. Every path
 * starts from buildBuilder, which attaches a click PendingIntent carrying the message extras and
 * picks priority and channel from stickyPush. Posting then uses an id from createNotificationId,
 * and messages are grouped by pushId when pushGroup is -1. The channel id is cached in this object
 * after it is first created. loadBitmap fetches images synchronously through Glide, so the
 * multi-style paths block their calling thread for up to 10 seconds per image.
 */
package app.push.report2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.DensityUtil2
import app.push.manager.PushDelegate
import com.bumptech.glide.Glide
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import app.log.Logger
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.TimeUnit

object NotificationBuilder {
	private fun isOngoing(message: PushMessage?): Boolean {
		return message != null && message.ongoing == 1
	}

	/**
	 * Null until ensureChannel first runs on API 26 or later; once it is set, ensureChannel
	 * returns it without creating the channel again.
	 */
	private var channelId: String? = null

	@JvmStatic
	fun sendDefaultNotification(message: PushMessage) {
		// A message without a title is logged and dropped, so nothing is posted.
		if (TextUtils.isEmpty(message.title)) {
			Logger.errorFormat("whs","sendDefaultNotification fail: title empty. channel=%s id=%s",message.channelType, message.id)
			return
		}
		// PushDelegate.getContext() must be set before this call, or !! throws.
		val pushAppContext = PushDelegate.getContext()!!
		// notificationIcon() is read on each call: first is the small icon resource, second the
		// large icon resource.
		val builder = buildBuilder(
			pushAppContext,
			message,
			DefaultNotificationClickActivity::class.java,
			PushManager.notificationIcon().first,
			PushManager.notificationIcon().second
		)
		builder.setContentTitle(message.title)
		if (!TextUtils.isEmpty(message.desc)) {
			builder.setContentText(message.desc)
		}
		val pushContext = PushDelegate.getContext()!!
		val nm: NotificationManagerCompat = NotificationManagerCompat.from(pushContext)
		// NotificationManager replaces a notification that is still showing when notify is called
		// again with the same id.
		val notifyId: Int = message.createNotificationId()
		Logger.debug("Notification", "sendDefaultNotification notifyId=$notifyId")
		// 收纳到一个group去
		if (message.pushGroup == -1) {
			// The group key is the pushId as a string, so notifications sharing a pushId stack
			// together; any other pushGroup value leaves the notification ungrouped.
			builder.setGroup(message.pushId.toString() + "")


		}
		nm.notify(notifyId, builder.build())

	}

	/**
	 * 创建通知Builder，点击通知时打开clickActivityClass
	 */
	@JvmStatic
	fun buildBuilder(
		context: Context,
		message: PushMessage,
		clickActivityClass: Class<out DefaultNotificationClickActivity>,
		smallIcon: Int,
		largeIcon: Int
	): NotificationCompat.Builder {
		val intent = Intent(context, clickActivityClass)
		intent.putExtras(message.toBundle())
		// CLEAR_TOP with SINGLE_TOP makes an existing instance of the click activity on top
		// receive the intent instead of a new instance being started.
		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
		// The click activity receives importance 3 for sticky pushes (stickyPush == 1) and 1 for
		// everything else.
		intent.putExtra("importance", if (message.stickyPush == 1) 3 else 1)
		// Android matches PendingIntents by request code and component, not extras. Messages with
		// the same request code therefore share one PendingIntent, and FLAG_UPDATE_CURRENT
		// overwrites its extras with the newest message. Every message with pushId <= 0 uses
		// request code 10086.
		val pendingIntent = PendingIntent.getActivity(
			context,
			getNotificationId(message),
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT
		)
		val stickyPush = message.stickyPush
		// stickyPush == 1 selects PRIORITY_MAX and the max channel resource; any other value
		// selects PRIORITY_HIGH and the default channel resource.
		val priority = if (stickyPush == 1) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH
		val channelId = if (stickyPush == 1) {
			context.getString(R.string.max_notification_channel_id)
		} else {
			context.getString(R.string.default_notification_channel_id)
		}
		// ensureChannel still runs, creating "push_message" on API 26+ or returning "" below it.
		// The setChannelId call at the end replaces that constructor channel, so the notification
		// is posted on the resource channel chosen above.
		return NotificationCompat.Builder(context, ensureChannel(context))
			.setSmallIcon(smallIcon)
			.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true)
			.setPriority(priority)
			.setOngoing(isOngoing(message))
			.setChannelId(channelId)
	}


	/**
	 * 支持多样式消息
	 *
	 * @param message
	 */
	@JvmStatic
	fun showMultiStyle(message: PushMessage?): Boolean {
		// Returns true only when one of the style methods posted a notification; a null message or
		// empty title returns false at once.
		if (message == null || TextUtils.isEmpty(
				message.title
			)
		) {
			return false
		}
		var succ = false
		try {
			// Only styles 1, 2 and 3 post anything; any other style returns false. An exception
			// from a style method, such as a RemoteViews or Glide failure, is logged and also
			// yields false.
			when (message.style) {
				MULTI_STYLE_SMALL_PIC -> succ = showSmallPic(message)
				MULTI_STYLE_SMALL_PIC_BTN -> succ =
					showSmallPicBtn(message)
				MULTI_STYLE_BIG_PIC -> succ =
					showMultiPicNotification(message)
				else -> {}
			}
		} catch (e: Exception) {
			Logger.error("whs", "处理多样式推送消息异常")
		}
		return succ
	}

	private fun showSmallPic(message: PushMessage): Boolean {
		val msg = message
		// Uses the RuntimeInfo app context, whereas sendDefaultNotification uses PushDelegate's
		// context.
		val ctx =  RuntimeInfo.getAppContext()
		val icons = PushManager.notificationIcon()
		val builder = buildBuilder(
			ctx,
			msg,
			DefaultNotificationClickActivity::class.java,
			icons.first,
			icons.second
		)
		val views = RemoteViews(
			ctx.packageName,
			R.layout.multi_style_push_message_small_pic
		)
		views.setTextViewText(R.id.title_tv, msg.title)
		if (!TextUtils.isEmpty(msg.desc)) {
			views.setTextViewText(R.id.desc_tv, msg.desc)
		}
		// If multiStyle exists but its pic is empty, nothing is posted. If multiStyle is null,
		// posting goes ahead and loadBitmap(null) returns null, so the default drawable is shown.
		if (msg.multiStyle != null) {
			if (TextUtils.isEmpty(msg.multiStyle!!.pic)) {
				return false
			}
		}
		// The target is 84x64 dp. A failed or timed-out load falls back to the default background
		// drawable, and the method still returns true.
		val bitmap = loadBitmap(msg.multiStyle?.pic,84,64)
		if (bitmap != null) {
			views.setImageViewBitmap(R.id.pic_iv, bitmap)
		} else {
			views.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
		}
		builder.setCustomContentView(views)
		sendNotify(msg, builder)
		return true
	}

	private fun showSmallPicBtn(message: PushMessage): Boolean {
		val msg = message
		val ctx = RuntimeInfo.getAppContext()
		val icons = PushManager.notificationIcon()
		val builder = buildBuilder(
			ctx,
			msg,
			DefaultNotificationClickActivity::class.java,
			icons.first,
			icons.second
		)
		val views = RemoteViews(
			ctx.packageName,
			R.layout.multi_style_push_message_small_pic_btn
		)
		views.setTextViewText(R.id.title_tv, msg.title)
		if (!TextUtils.isEmpty(msg.desc)) {
			views.setTextViewText(R.id.desc_tv, msg.desc)
		}
		if (msg.multiStyle != null) {
			if (TextUtils.isEmpty(msg.multiStyle!!.pic)) {
				return false
			}
		}
		val bitmap = loadBitmap(msg.multiStyle?.pic,84,64)
		if (bitmap != null) {
			views.setImageViewBitmap(R.id.pic_iv, bitmap)
		} else {
			views.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
		}
		// The button text is replaced only when btnText is non-empty; otherwise the layout's own
		// text stays.
		if (msg.multiStyle != null
			&& !TextUtils.isEmpty(msg.multiStyle!!.btnText)
		) {
			views.setTextViewText(R.id.make_btn, message.multiStyle!!.btnText)
		}
		builder.setCustomContentView(views)
		sendNotify(msg, builder)
		return true
	}

	private fun showMultiPicNotification(message: PushMessage): Boolean {
		val msg = message
		val ctx =  RuntimeInfo.getAppContext()
		val icons = PushManager.notificationIcon()
		val builder = buildBuilder(
			ctx,
			msg,
			DefaultNotificationClickActivity::class.java,
			icons.first,
			icons.second
		)
		// The collapsed view reuses the small-pic layout; the big-pic layout below becomes the
		// expanded view.
		var views = RemoteViews(
			ctx.packageName,
			R.layout.multi_style_push_message_small_pic
		)

		views.setTextViewText(R.id.title_tv, message.title)
		if (!TextUtils.isEmpty(message.desc)) {
			views.setTextViewText(R.id.desc_tv, message.desc)
		}
		// The collapsed image prefers pic and falls back to bigPic. For example, pic "" with
		// bigPic "b.jpg" uses b.jpg; if both are empty, the method returns false without posting.
		var pushPic: String? = null
		if (message.multiStyle != null) pushPic = message.multiStyle!!.pic
		if (TextUtils.isEmpty(pushPic)) {
			if (message.multiStyle != null) pushPic = message.multiStyle!!.bigPic
		}
		if (TextUtils.isEmpty(pushPic)) return false
		var bitmap = loadBitmap(pushPic,84,64)
		if (bitmap != null) {
			views.setImageViewBitmap(R.id.pic_iv, bitmap)
		} else {
			views.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
		}
		builder.setCustomContentView(views)
		// The builder already holds the first RemoteViews, so reassigning this variable only
		// affects the expanded content.
		views = RemoteViews(
			ctx.packageName,
			R.layout.multi_style_push_message_big_pic
		)
		views.setTextViewText(R.id.title_tv, message.title)
		views.setImageViewResource(R.id.pushLogoIv, PushDelegate.getAppIcon())
		if (!TextUtils.isEmpty(message.desc)) {
			views.setTextViewText(R.id.desc_tv, message.desc)
		}
		// The expanded image uses the reverse order: bigPic first, then pic.
		var bigPushPic: String? =  null
		if (message.multiStyle != null) bigPushPic = message.multiStyle!!.bigPic
		if (TextUtils.isEmpty(bigPushPic)) {
			if (message.multiStyle != null) bigPushPic = message.multiStyle!!.pic
		}
		if (TextUtils.isEmpty(bigPushPic)) return false
		// A width of -1 means full screen width; the height is 157 dp.
		bitmap = loadBitmap(bigPushPic,-1,157)
		if (bitmap != null) {
			views.setImageViewBitmap(R.id.big_pic_iv, bitmap)
		} else {
			views.setImageViewResource(R.id.big_pic_iv, R.drawable.default_multi_style_push_bg)
		}
		builder.setCustomBigContentView(views)
		sendNotify(message, builder)
		return true
	}

	/**
	 * This is the posting step shared by the three style methods, with the same grouping rule as
	 * sendDefaultNotification.
	 */
	private fun sendNotify(message: PushMessage, builder: NotificationCompat.Builder) {
		val nm: NotificationManagerCompat = NotificationManagerCompat.from(RuntimeInfo.getAppContext())
		val notifyId: Int = message.createNotificationId()
		Logger.debug("Notification", "sendNotify notifyId=$notifyId")
		if (message.pushGroup == -1) {
			builder.setGroup(message.pushId.toString())
		}
		nm.notify(notifyId, builder.build())
	}


	/**
	 * 在action地址后面中增加通知点击事件类型判断参数
	 * @param action
	 */
	@JvmStatic
    fun appendPushTag(action: String?): String {
		val base = action.orEmpty()
		return base + (if (base.contains("?")) "&" else "?") + "action_tag=push"
	}

	/**
	 * Check notification action is PushTag
	 */
	@JvmStatic
    fun isPushAction(action: String): Boolean {
		// Returns true only when the action_tag query value is exactly "push", as added by
		// appendPushTag.
		val uri = Uri.parse(action)
		val actionTag = uri.getQueryParameter("action_tag")
		Logger.debug("whs","action tag = $actionTag")
		return "push" == actionTag
	}

	/**
	 * 渠道一定，不能变
	 * @param ctx
	 * @return
	 */
	@JvmStatic
    private fun ensureChannel(ctx: Context): String {
		// Below API 26 this returns "" and caches nothing. On later versions the first call
		// creates the "push_message" channel with high importance and vibration, then caches its
		// id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (channelId != null) {
				return channelId!!
			}
			val id = "push_message"
			val name: CharSequence = "PushMessage"
			val importance = NotificationManager.IMPORTANCE_HIGH
			val mChannel =
				NotificationChannel(id, name, importance)
			mChannel.setDescription("PushMessage")
			mChannel.enableVibration(true)
			val notificationManager =
				ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.createNotificationChannel(mChannel)
			channelId = id
		} else {
			return ""
		}
		return channelId!!
	}


	/**
	 * These are compared against message.style in showMultiStyle.
	 */
	private const val MULTI_STYLE_SMALL_PIC = 1
	private const val MULTI_STYLE_SMALL_PIC_BTN = 2
	private const val MULTI_STYLE_BIG_PIC = 3


	@JvmStatic
	fun loadBitmap(imgPath : String?,targetWidth : Int, targetHeight : Int): Bitmap? {
		// A null or empty path returns null without calling Glide.
		if (TextUtils.isEmpty(imgPath)) return null
		try {
			// -1 requests the screen width in pixels; any other value is treated as dp and
			// converted.
			val width = if (targetWidth == -1) {
				DensityUtil2.getScreenWidth()
			} else {
				DensityUtil2.dp2px(targetWidth)
			}
			val height = DensityUtil2.dp2px(targetHeight)
			imgPath?.run {
				// Paths starting with "http" (which includes https) load as URLs; anything else is
				// opened as a local file.
				var futureTarget = if(startsWith("http")) {
					Glide.with(RuntimeInfo.getAppContext())
						.asBitmap()
						.load(this)
						.submit(width, height)
				} else {
					Glide.with(RuntimeInfo.getAppContext())
						.asBitmap()
						.load(File(this))
						.submit(width, height)
				}
				try {
					// This blocks for up to 10 seconds. A timeout or load error throws into the
					// outer catch and the method returns null. Glide's get also throws when called
					// on the main thread, so this must run off it to return an image.
					val loaded = futureTarget.get(10, TimeUnit.SECONDS)
					// The bitmap is copied before clear, because clear hands the loaded bitmap
					// back to Glide. The copy is immutable and uses ARGB_8888 when the config is
					// null.
					return loaded.copy(loaded.config ?: Bitmap.Config.ARGB_8888, false)
				} finally {
					// Runs on success and on failure, so the request is always released.
					Glide.with(RuntimeInfo.getAppContext()).clear(futureTarget)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			Logger.error("whs", "loadPictureAsBitmap fail")
		}
		return null
	}

	/**
	 * 解析推送消息的内容
	 *
	 * @return
	 */
	@JvmStatic
	fun parsePayloadMap(json: JsonObject): HashMap<String, String> {
		// Every key is always present in the result: pushId and id default to "-1" and the rest to
		// "". For example, {"pushId":12} gives pushId "12", id "-1" and empty strings elsewhere. A
		// present value that is non-numeric (for the ids) or JSON null throws out of this method,
		// since nothing here catches it.
		val payloadJsonMap: HashMap<String, String> =
			HashMap()
		var pushId: String? = "-1"
		val pushIdEle: JsonElement? =  json.get("pushId")
		if (pushIdEle != null) {
			pushId = pushIdEle.getAsLong().toString() + ""
		}
		payloadJsonMap["pushId"] = pushId ?: "-1"
		var id: String? = "-1"
		val idEle = json.get("id")
		if (idEle != null) {
			id = idEle.getAsLong().toString() + ""
		}
		payloadJsonMap["id"] = id ?: "-1"
		var action: String? = ""
		val actionEle = json.get("action")
		if (actionEle != null) {
			action = actionEle!!.getAsString()
		}
		payloadJsonMap["action"] = action ?: ""
		var title: String? = ""
		val titleEle = json.get("title")
		if (titleEle != null) {
			title = titleEle!!.getAsString()
		}
		payloadJsonMap["title"] = title ?: ""
		var desc: String? = ""
		val descEle = json.get("desc")
		if (descEle != null) {
			desc = descEle!!.getAsString()
		}
		payloadJsonMap["desc"] = desc ?: ""
		var yypushskiplink: String? = ""
		val yypushskiplinkEle = json.get("yypushskiplink")
		if (yypushskiplinkEle != null) {
			yypushskiplink = yypushskiplinkEle!!.getAsString()
		}
		payloadJsonMap["yypushskiplink"] = yypushskiplink ?: ""
		var pushChannelType: String? = ""
		val pushChannelTypeEle = json.get("channelType")
		if (pushChannelTypeEle != null) {
			pushChannelType = pushChannelTypeEle!!.getAsString()
		}
		payloadJsonMap["channelType"] = pushChannelType ?: ""
		return payloadJsonMap
	}

	/**
	 * 获取该推送的通知栏id
	 * @return notificationId
	 */
	private fun getNotificationId(message: PushMessage?): Int {
		// A message with a positive pushId uses its own notification id; null or non-positive
		// pushId falls back to the fixed code 10086.
		return if (message != null && message.pushId > 0) {
			message.createNotificationId()
		} else 10086
	}
}
