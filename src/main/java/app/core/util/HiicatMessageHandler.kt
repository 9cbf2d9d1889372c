package app.core.util

import android.os.Handler
import android.os.Message
import com.bi.utils.HiicatReporter

class HiicatMessageHandler : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            99 -> HiicatReporter.flushReporter()
            1 -> {
                val cacheSize = 50
                // The queue is capped at 50 entries; later messages are dropped.
                if (HiicatReporter.mLogQueue.size < cacheSize) {
                    HiicatReporter.mLogQueue.add(msg.obj as String)
                }
            }
            50 -> {
                HiicatReporter.mLogQueue.clear()
            }
        }
    }
}
