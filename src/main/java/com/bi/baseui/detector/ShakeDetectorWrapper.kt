/*
 * Runs a shake detector only while the owning screen is resumed and invokes the callback on each
 * shake.
 */
package com.bi.baseui.detector

import android.content.Context
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.ui.shake.ShakeDetector
import app.ui.shake.ShakeDetector.ShakeListener

class ShakeDetectorWrapper(context: Context, callback: () -> Unit) : LifecycleObserver {

    private val sensorManager: SensorManager
    private val shakeDetector: ShakeDetector

    /**
     * Lifecycle binding happens only when the context is a LifecycleOwner; for any other context
     * this class never starts or stops the detector.
     */
    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector = ShakeDetector(object : ShakeListener { override fun onShake() = callback() })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        shakeDetector.start(sensorManager)
    }

    /**
     * Runs on ON_PAUSE, the counterpart of ON_RESUME, so the detector stops whenever the screen
     * leaves the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onStop() {
        shakeDetector.stop()
    }
}
