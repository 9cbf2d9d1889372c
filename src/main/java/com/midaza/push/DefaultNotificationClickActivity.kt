/*
 * Turns a tapped notification into an invisible activity that finishes at once. onCreate makes the
 * window pass touches through, hands the launching intent to handleClickIntent, then calls finish.
 * handleClickIntent rebuilds a PushMessage from the intent extras and reports it as clicked and
 * received only when its pushId is positive. It then passes the message action, run through
 * NotificationBuilder.appendPushTag, to the action config from PushDelegate, if one is set.
 */
package com.midaza.push

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import com.melvirex.vfly.bean.PushMessage

open class DefaultNotificationClickActivity:AppCompatActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val trans = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        window.addFlags(trans)
        intent?.let { handleClickIntent(it) }
        finish()
    }

    fun handleClickIntent(intent: Intent) {
        val message = PushMessage.newBuilder(intent.extras).build()
        val action = message.action
        if (message != null && message.pushId > 0){
            PushReporter2.reportPushClicked(message)
            PushReporter2.reportPushReceived(message)
        }

        val imageLoader = PushDelegate.getActionConfig()
        imageLoader?.onAction(NotificationBuilder.appendPushTag(action))
    }

}
