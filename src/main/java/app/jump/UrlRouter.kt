/*
 * Routes a URL to an in-app screen chosen by its "action" query parameter and reports whether it
 * was handled. The URL must have both a scheme and a host, and the action must appear in
 * routeActions. Each branch looks up a service through Axis and calls that service's navigation
 * method. Any URL that fails these checks returns false.
 */
package app.jump

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.ai.fly.main.MainService
import com.ai.fly.material.edit.MaterialEditService
import app.log.Logger
import tv.athena.core.axis.Axis

/**
 * Actions not in this list are never dispatched, so an unknown action makes routeUrl return false.
 */
val routeActions = arrayListOf("web/innershare" , "moment/promotelist" , "moment/promotevideo" , "main/magicpic")

fun routeUrl(context: Context, url: String) : Boolean{
    val uri: Uri = Uri.parse(url)
    if (!TextUtils.isEmpty(uri.scheme) && !TextUtils.isEmpty(uri.host)) {
        val action = uri.getQueryParameter("action")
        if (action != null && routeActions.contains(action)) {
            when(action) {
                "web/innershare" -> {
                    val mainService = Axis.getService(MainService::class.java)
                    // If the service is missing, control leaves the when block and the function
                    // returns false.
                    if (mainService != null) {
                        mainService.toJssdkWebView(context, url)
                        return true
                    }
                }

                "moment/promotelist" -> {
                    val strVideoId = uri.getQueryParameter("videoId") ?: "0"
                    val title = uri.getQueryParameter("title") ?: ""
                    val mainService = Axis.getService(MainService::class.java)
                    if (mainService != null) {
                        // A missing videoId defaults to "0" and routes with id 0. A non-numeric
                        // one such as "abc" gives null from toLongOrNull and returns false before
                        // any navigation.
                        mainService.toLuLuChatChannelList(context, strVideoId.toLongOrNull() ?: return false, title)
                    }
                    return true
                }

                "moment/promotevideo" -> {
                    val strVideoId = uri.getQueryParameter("videoId") ?: "0"
                    val mainService = Axis.getService(MainService::class.java)
                    if (mainService != null) {
                        mainService.toLuLuChatPlayVideo(context, strVideoId.toLongOrNull() ?: return false)
                    }
                    return true
                }

                "main/magicpic" -> {
                        // This branch returns true whether or not the service exists, and it logs
                        // the full URL.
                        val service = Axis.getService(MaterialEditService::class.java)
                        service?.jumpToMagicPic(context )
                        Logger.info("NoneARouter", "MAGIC_PICT:$url")
                        return true

                }
            }
        }

    }
    return false

}
