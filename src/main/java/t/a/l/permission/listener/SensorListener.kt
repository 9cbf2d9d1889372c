/*
 * Receives sensor accuracy and reading callbacks and ignores both, so registering it changes no
 * state.
 */
package t.a.l.permission.listener

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class SensorListener : SensorEventListener {
  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

  override fun onSensorChanged(event: SensorEvent) {}
}
