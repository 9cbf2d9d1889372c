package app.ui.shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Detects a shake of the device from the accelerometer: when at least three quarters of the samples
 * of the last half second are accelerating harder than [ACCELERATION_THRESHOLD] (m/s², gravity
 * included), [listener] hears one [ShakeListener.onShake], and the window starts over.
 */
class ShakeDetector(private val listener: ShakeListener) : SensorEventListener {

    interface ShakeListener {
        fun onShake()
    }

    private val samples = ArrayDeque<Pair<Long, Boolean>>()
    private var sensorManager: SensorManager? = null

    /** Starts listening; false when the device has no accelerometer. */
    fun start(sensorManager: SensorManager): Boolean {
        if (this.sensorManager != null) return true
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        this.sensorManager = sensorManager
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        return true
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        samples.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val v = event.values
        onSample(event.timestamp, v[0], v[1], v[2])
    }

    /** Feeds one accelerometer sample (time in ns); public so a recorded sequence can be replayed. */
    fun onSample(timestampNs: Long, x: Float, y: Float, z: Float) {
        val accelerating = sqrt((x * x + y * y + z * z).toDouble()) > ACCELERATION_THRESHOLD
        samples.addLast(timestampNs to accelerating)
        while (samples.isNotEmpty() && timestampNs - samples.first().first > WINDOW_NS) {
            samples.removeFirst()
        }
        val span = timestampNs - samples.first().first
        if (samples.size >= MIN_SAMPLES && span >= WINDOW_NS / 2) {
            val accelerated = samples.count { it.second }
            if (accelerated * 4 >= samples.size * 3) {
                samples.clear()
                listener.onShake()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        const val ACCELERATION_THRESHOLD = 13.0
        private const val WINDOW_NS = 500_000_000L
        private const val MIN_SAMPLES = 4
    }
}
