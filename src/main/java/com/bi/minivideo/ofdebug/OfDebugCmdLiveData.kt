package com.bi.minivideo.ofdebug

import androidx.lifecycle.MutableLiveData
import app.debug.DebugClient
import app.debug.DebugEvent
import com.yy.mobile.util.log.MLog

object OfDebugCmdLiveData : MutableLiveData<DebugEvent>() {

    private val TAG = "OfDebugCmdLiveData"

    private val cmdReceive: (cmd: DebugEvent) -> Unit = {
        MLog.info(TAG, "receive OfDebugEvent")
        value = it
    }

    /**
     * Registers on first access to this object; each DebugEvent from DebugClient replaces the
     * current value.
     */
    init {
        DebugClient.setListener(cmdReceive)
    }

    override fun onActive() {

    }

    override fun onInactive() {

    }
}
