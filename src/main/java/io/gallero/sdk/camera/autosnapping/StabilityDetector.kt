package io.gallero.sdk.camera.autosnapping

import android.os.SystemClock

/**
 * Satisfied once the good frames have lasted the countdown, which is shorter the higher the
 * sensitivity (0..1): 3 s at 0, none at 1. The listener hears when a countdown starts and when a
 * running one is cancelled by [reset].
 */
class StabilityDetector : SnapPredicate<Long> {

    private var listener: AutoSnapper.AutoSnappingListener = AutoSnapper.AutoSnappingListener.noOpListener()
    private var countdownMs: Long = countdownFor(DEFAULT_SENSITIVITY)
    private var startedAt: Long = NOT_STARTED

    fun setListener(listener: AutoSnapper.AutoSnappingListener) {
        this.listener = listener
    }

    fun setSensitivity(sensitivity: Float) {
        countdownMs = countdownFor(sensitivity)
    }

    override fun isSatisfied(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (startedAt == NOT_STARTED) {
            startedAt = now
            listener.onAutoSnappingIn(countdownMs)
        }
        val satisfied = now - startedAt >= countdownMs
        if (satisfied) {
            startedAt = NOT_STARTED
            listener.onAutoSnappingFinished()
        }
        return satisfied
    }

    override fun reset() {
        if (startedAt != NOT_STARTED) {
            startedAt = NOT_STARTED
            listener.onAutoSnappingCanceled()
        }
    }

    private companion object {
        const val NOT_STARTED = -1L
        const val DEFAULT_SENSITIVITY = 0.66f
        const val MAX_COUNTDOWN_MS = 3000L

        fun countdownFor(sensitivity: Float): Long =
            ((1f - sensitivity.coerceIn(0f, 1f)) * MAX_COUNTDOWN_MS).toLong()
    }
}
