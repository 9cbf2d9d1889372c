package com.bi.minivideo.ofdebug

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.debug.DebugClient
import app.debug.OfDebugEvent
import com.yy.mobile.util.log.MLog

object OfDebugCmdLiveData : MutableLiveData<OfDebugEvent>() {

    private val TAG = "OfDebugCmdLiveData"

    private val mainHandler = Handler(Looper.getMainLooper())

    // DebugClient calls back on its socket threads; each event is set on the main thread, in order.
    private val cmdReceive: (cmd: OfDebugEvent) -> Unit = {
        MLog.info(TAG, "receive OfDebugEvent")
        mainHandler.post { value = it }
    }

    /**
     * Registers on first access to this object; each DebugEvent from DebugClient replaces the
     * current value.
     */
    init {
        DebugClient.setOnStateListener(cmdReceive)
    }

    override fun onActive() {

    }

    override fun onInactive() {

    }
}
