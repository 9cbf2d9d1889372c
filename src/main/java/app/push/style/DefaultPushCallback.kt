/*
 * Gives every PushIntentHandler callback an empty body, with handleIntent returning false, so
 * subclasses override only the events they handle.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import org.json.JSONArray

public open class DefaultPushCallback :PushIntentHandler{


    override fun handleIntent(intent: Intent): Boolean {
        // False signals the intent was not consumed, the same result subclasses give when they
        // find no action to dispatch.
        return false;
    }

    override fun onAppBindRes(code: Int, token: String?, context: Context?) {

    }

    override fun onAppUnbindRes(msgId: Int, msgAck: String?, context: Context?) {

    }


    override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {


    }


    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {

    }


    override fun onPushUnreadMsgReceived(context: Context?, ackStr: String?, ackData: JSONArray?) {

    }

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
    }



    override fun onNotificationCancel(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?) {

    }


    override fun onTokenReceived(token: String?, tokenData: ByteArray?, code: Boolean, context: Context?) {

    }

}
