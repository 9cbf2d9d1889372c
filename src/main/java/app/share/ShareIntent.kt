/*
 * Shares an image or video file to one target app, chosen by package name. The shareFileTo*
 * functions first insert the file into the media store: insertImage for the plain variants and
 * insertVideo for the AsContent ones. They then pass the resulting Uri to the matching shareUriTo*
 * function. Each shareUriTo* function builds an explicit intent with the Uri as EXTRA_STREAM and
 * returns false, rather than throwing, when the start fails. The WhatsApp path starts for a result
 * with request code 2020, which ShareServiceImpl.onActivityResult handles; the others call
 * startActivity on the given context.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.filecache.MediaStoreHelper
import app.common.util.ActivityUtils
import java.io.File

/**
 * whatsApp 分享图片
 */
fun shareFileToWhatsApp(context: Context?, filePath: String?, message: String?): Boolean {
    // The media-store Uri, not the raw path, is what the receiving app gets.
    val uri = MediaStoreHelper.insertImage(filePath, File(filePath).name, "android_ten_media"
    )
    return shareUriToWhatsApp(context, uri, message)
}

/**
 * instagram 分享图片
 */
fun shareFileToInstagram(context: Context, filePath: String?): Boolean {
    val uri = MediaStoreHelper.insertImage(filePath, File(filePath).name, "android_ten_media")
    return shareUriToInstagram(context, uri)
}

/**
 * Messenger 分享图片
 */
fun shareFileToMessenger(context: Context, filePath: String): Boolean {
    val uri = MediaStoreHelper.insertImage(filePath, File(filePath).name, "android_ten_media")
    return shareUriToMessenger(context, uri)
}


/**
 * whatsApp 分享 uri，结果通过 requestCode 2020 回调到 onActivityResult
 */
fun shareUriToWhatsApp(context: Context?,uri: Uri?, message: String?): Boolean {
    var success: Boolean
    //分享到 whatsapp
    val intent = Intent()
    intent.setPackage("com.whatsapp")
    intent.action = Intent.ACTION_SEND_MULTIPLE

    intent.putExtra("skip_preview",true)

    intent.putExtra(Intent.EXTRA_STREAM, uri)

    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the shared Uri.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(uri, MediaStoreHelper.getMimeType(context, uri))

    if (!TextUtils.isEmpty(message)) {
        intent.putExtra(Intent.EXTRA_TEXT, message)
    }
    // startActivityForResult needs an Activity, so the context is resolved to one. Without a live
    // Activity, nothing is started and false is returned.
    val activity = ActivityUtils.getActivity(context)
    success = if (activity != null && !activity.isDestroyed) {
        try {
            // Request code 2020 must match the case in ShareServiceImpl.onActivityResult, which
            // reports the outcome to the registered listeners.
            activity.startActivityForResult(intent, 2020)
            true
        } catch (e: Exception) {
            false
        }
    } else {
        false
    }
    return success
}

/**
 * instagram 分享 uri
 */
fun shareUriToInstagram(context: Context, uri: Uri?): Boolean {
    val share = Intent()
    share.setPackage("com.instagram.android")
    share.action = Intent.ACTION_SEND

    // FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context.
    share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    share.setDataAndType(uri, MediaStoreHelper.getMimeType(context, uri))
    share.putExtra(Intent.EXTRA_STREAM, uri)
    return try {
        context.startActivity(share)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * Messenger 分享 uri
 */
fun shareUriToMessenger(context: Context, uri: Uri?): Boolean {
    val messengerIntent = Intent()
    messengerIntent.setPackage("com.facebook.orca")
    messengerIntent.action = Intent.ACTION_SEND
    messengerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    //设置要分享的内容
    messengerIntent.putExtra(Intent.EXTRA_STREAM, uri)
    // Only the type is set here, with no data Uri, unlike the other two targets.
    messengerIntent.type = MediaStoreHelper.getMimeType(context, uri)
    var  success: Boolean
    try {
        context.startActivity(messengerIntent)
        success = true
    } catch (e: Exception) {
        success = false
    }
    return success
}

fun shareFileToWhatsAppAsContent(context: Context?, filePath: String?, message: String?): Boolean {
    val uri = MediaStoreHelper.insertVideo(filePath, File(filePath).name, "android_ten_media")
    return shareUriToWhatsApp(context, uri, message)
}

fun shareFileToInstagramAsContent(context: Context, filePath: String): Boolean {
    val uri = MediaStoreHelper.insertVideo(filePath, File(filePath).name, "android_ten_media")
    return shareUriToInstagram(context, uri)
}

fun shareFileToMessengerAsContent(context: Context, filePath: String?): Boolean {
    val uri = MediaStoreHelper.insertVideo(filePath, File(filePath).name, "android_ten_media")
    return shareUriToMessenger(context, uri)
}
