/*
 * Base fragment whose string lookups go through the application context and whose LiveData helper
 * binds observers to the view lifecycle.
 */
package com.ai.material.pro.ui

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ai.material.videoeditor3.ui.VEBaseFragment
import tv.athena.util.RuntimeInfo

abstract class ProBaseFragment : VEBaseFragment() {

    fun getStringRes(@StringRes id: Int): String {
        return RuntimeInfo.getAppContext().getString(id)
    }

    fun getStringRes(@StringRes id: Int, vararg formatArgs: Any): String {
        return RuntimeInfo.getAppContext().getString(id, *formatArgs)
    }

    /**
     * Must be called while the view exists, because viewLifecycleOwner throws otherwise; observers
     * are removed when the view is destroyed.
     */
    fun <T> observeBy(liveData: LiveData<T>, listener: Observer<T>) {
        liveData.observe(viewLifecycleOwner, listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
