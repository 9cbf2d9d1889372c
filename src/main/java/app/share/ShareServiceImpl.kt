/*
 * Keeps the user's order of share targets and relays WhatsApp share results to registered
 * listeners. On construction it restores the saved order from preferences, stored as a JSON list
 * of strings, and appends any entries from the share_ary resource that are missing. saveShareList
 * moves a chosen target to the front and persists the list. getShareList returns a filtered copy.
 * onActivityResult turns request code 2020, sent by shareUriToWhatsApp, into a stats event and a
 * success or failure callback for each listener.
 */
package app.share

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.gson.GsonUtil
import com.ai.fly.base.R
import com.ai.fly.base.bean.WhatsAppShareListener
import com.ai.fly.base.service.ShareService
import com.google.gson.reflect.TypeToken
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.log.Logger
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = ShareService::class)
class ShareServiceImpl : ShareService {

    /**
     * The subclass captures ArrayList<String> as a generic type, so Gson can rebuild the saved
     * list.
     */
    private class ShareListTypeToken : TypeToken<ArrayList<String>>() {}

    private var shareList = mutableListOf<String>()

    private val whatsAppShareListeners: MutableList<WhatsAppShareListener> = mutableListOf()

    init {
        val saveStr =
            PrefsUtil.getString(R.string.pre_key_share_button_list, "")
        if (!TextUtils.isEmpty(saveStr)) {
            val typeToken = ShareListTypeToken().type
            shareList = GsonUtil.fromJson(saveStr, typeToken)
        }
        val shareAry = RuntimeInfo.getAppContext().resources.getStringArray(R.array.share_ary)
        // Merging runs when the list is empty or its size differs from the resource array. Saved
        // entries keep their position, missing resource entries go to the end, and saved entries
        // absent from the resource are kept.
        if (shareList.isNullOrEmpty() || (shareList!!.size != shareAry!!.size)) { //新加
            shareAry.forEach {
                if (!shareList!!.contains(it)) shareList!!.add(it)
            }
        }

    }

    override fun getShareList(noShowList: List<String>?): List<String> {
        // Returns a new list in saved order without the entries in noShowList; a null noShowList
        // keeps them all.
        return ArrayList(shareList).filter {
            noShowList?.contains(it) != true
        }.toList()
    }

    override fun saveShareList(shareText: String?) {
        if (!TextUtils.isEmpty(shareText)) {
            // Nothing is written when the target is already first. Otherwise it moves to index 0,
            // or is inserted there if unknown; for example, saving C turns [A, B, C] into [C, A,
            // B].
            if (shareList!!.indexOf(shareText) != 0) {
                shareList!!.remove(shareText)
                shareList!!.add(0, shareText!!)
                val str = GsonUtil.toJson(shareList)
                PrefsUtil.putString(R.string.pre_key_share_button_list, str)
            }
        }
    }

    override fun registerWhatsAppShareListener(listener: WhatsAppShareListener?) {
        listener ?: return
        if (!whatsAppShareListeners.contains(listener)) {
            whatsAppShareListeners.add(listener)
        }
    }

    override fun unRegisterWhatsAppShareListener(listener: WhatsAppShareListener?) {
        listener ?: return
        whatsAppShareListeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // WhatsApp 分享时使用的 requestCode
            2020 -> {
                if (resultCode == Activity.RESULT_OK) {
                    Logger.info("ShareServiceImpl", "whatsapp share success")
                    StatsReporter.getInstance().onEvent("ShareWhatsAppSuccess")

                    // Iterates over a snapshot, so a listener may unregister during its callback
                    // without disturbing the loop.
                    val listeners = ArrayList<WhatsAppShareListener>()
                    listeners.addAll(whatsAppShareListeners)
                    for (listener in listeners) {
                        // Each listener receives its own hashCode as the first argument and "WA"
                        // as the second.
                        listener.onShareSuccess(listener.hashCode(), "WA")
                    }

                } else {
                    Logger.info("ShareServiceImpl", "whatsapp share fail")
                    StatsReporter.getInstance().onEvent("ShareWhatsAppFail")

                    val listeners = ArrayList<WhatsAppShareListener>()
                    listeners.addAll(whatsAppShareListeners)
                    for (listener in listeners) {
                        listener.onShareFail(listener.hashCode(), "WA")
                    }

                }
            }
            else -> {
            }
        }
    }

}
