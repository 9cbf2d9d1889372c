/*
 * Handles messages on the thread whose Looper this Handler binds to, forwarding each by its what
 * code to HiicatReporter's flush and log queue.
 */
package app.core.util

import android.os.Handler
import android.os.Message
import com.bi.utils.HiicatReporter

class HiicatMessageHandler : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            99 -> HiicatReporter.flush()
            1 -> {
                val cacheSize = 50
                // Messages that arrive once 50 entries are queued are dropped.
                if (HiicatReporter.logQueue.size < cacheSize) {
                    HiicatReporter.logQueue.add(msg.obj as String)
                }
            }
            50 -> {
                HiicatReporter.logQueue.clear()
            }
        }
    }
}
