package io.gallero.sdk.camera.autosnapping

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Watches the accelerometer while resumed: a shake calls [onShake], and the predicate is not
 * satisfied until the device has been still for a while after it. Disabled, it is always satisfied.
 */
class ShakeDetector(context: Context, private val onShake: () -> Unit) : SnapPredicate<Float>, SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var enabled = false
    private var resumed = false
    private var lastShakeAt = 0L

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        updateRegistration()
    }

    fun resume() {
        resumed = true
        updateRegistration()
    }

    fun pause() {
        resumed = false
        updateRegistration()
    }

    override fun isSatisfied(): Boolean =
        !enabled || lastShakeAt == 0L || SystemClock.elapsedRealtime() - lastShakeAt >= STILL_AFTER_SHAKE_MS

    override fun reset() {
        lastShakeAt = 0L
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val force = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        if (force > SHAKE_FORCE) {
            lastShakeAt = SystemClock.elapsedRealtime()
            onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun updateRegistration() {
        val manager = sensorManager ?: return
        manager.unregisterListener(this)
        if (enabled && resumed) {
            manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    private companion object {
        const val SHAKE_FORCE = 1.3f
        const val STILL_AFTER_SHAKE_MS = 500L
    }
}
