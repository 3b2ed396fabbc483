/*
 * Keeps a time window: after activate(), shouldSkip() stays true for interval milliseconds of
 * wall-clock time, or until reset() is called.
 */
package io.gallero.sdk.barcode

internal class SuccessFrameDebouncer(
        var interval: Long = 0
) {
    private var skipTill = 0L
    fun activate() {
        skipTill = System.currentTimeMillis() + interval
    }

    fun reset() {
        skipTill = 0L
    }

    fun shouldSkip(): Boolean {
        return System.currentTimeMillis() < skipTill
    }
}
