package com.ai.material.pro.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * 仅在Activity处于Resume时接收事件的Observer
 */
public abstract class LiveDataResumedObserver<T>(private val owner: LifecycleOwner) : Observer<T> {
    override fun onChanged(value: T) {
        // Changes that arrive while the owner is below RESUMED are dropped, not queued, so they
        // are not delivered later on resume.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            onResumeChanged(value)
        }
    }

    /**
     * Called when the data is changed and [owner] is resumed.
     *
     * @param value The new data
     */
    abstract fun onResumeChanged(value: T?)
}
